// Stand-in for the platform's result field: a name and a Java type.
package kd.bos.algo;

import java.io.Serializable;

public class Field implements Serializable {
    private final String name;
    private final Class<?> dataType;

    public Field(String name, Class<?> dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return name;
    }

    public Class<?> getDataType() {
        return dataType;
    }
}
