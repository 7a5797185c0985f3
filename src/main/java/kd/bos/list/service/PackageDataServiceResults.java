/*
 * What a list column service answers to a package-data request: the packed cell value of each row,
 * by the row's primary key.
 */
package kd.bos.list.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What a list column service answers to a package-data request.
 */
public class PackageDataServiceResults implements Serializable {

    private static final long serialVersionUID = 1L;

    private final HashMap<Object, Object> values = new HashMap<>();

    /**
     * The cell value of each row, by its primary key; a row the service packs nothing for has none.
     */
    public Map<Object, Object> getValues() {
        return values;
    }
}
