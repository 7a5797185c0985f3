// Stand-in for the platform's pinyin helper: without a character table, Latin text spells as itself in lower case.
package kd.bos.util;

public class PinYinUtil {
    public static String getFullSpellByName(String name) {
        return name == null ? "" : name.toLowerCase();
    }
}
