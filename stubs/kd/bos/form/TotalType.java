// Stand-in for the platform's grid total types: totals of the shown page or of all rows.
package kd.bos.form;

public enum TotalType {
    PAGE("page"), ALL("all");

    private final String value;

    TotalType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static TotalType createTotalType(String value) {
        for (TotalType type : values()) {
            if (type.value.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
