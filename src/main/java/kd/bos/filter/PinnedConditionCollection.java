/*
 * The field names a plugin pins at the front of the common filter, in order.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 固定条件集合
 */
public class PinnedConditionCollection extends ArrayList<String> {

    private static final long serialVersionUID = 1L;

    /**
     * The pinned field names, without repeats, as the client gets them.
     */
    public List<String> createClientData() {
        List<String> clientData = new ArrayList<>(size());
        for (String fieldName : this) {
            if (fieldName != null && !clientData.contains(fieldName)) {
                clientData.add(fieldName);
            }
        }
        return clientData;
    }
}
