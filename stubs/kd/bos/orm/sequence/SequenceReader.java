// Stand-in for the platform's sequence reader: new unique ids as text.
package kd.bos.orm.sequence;

import kd.bos.db.DB;

public class SequenceReader {
    public static String[] getStringSequence(int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = String.valueOf(DB.genGlobalLongId());
        }
        return ids;
    }
}
