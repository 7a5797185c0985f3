// Stand-in for the platform's compare types: each constant is one row of the FilterMetadata table.
package kd.bos.entity.filter;

public enum CompareTypeEnum {
    EQUAL("67", "等于", "=", "{0}", 1, 0),
    NOTEQUAL("83", "不等于", "<>", "{0}", 1, 0),
    GREATER("20", "大于", ">", "{0}", 1, 0),
    GREATEROREQUAL("21", "大于等于", ">=", "{0}", 1, 0),
    LESS("22", "小于", "<", "{0}", 1, 0),
    LESSOREQUAL("23", "小于等于", "<=", "{0}", 1, 0),
    LIKE("59", "包含", "like", "%{0}%", 1, 1),
    NOTLIKE("58", "不包含", "not like", "%{0}%", 1, 1),
    STARTWITH("60", "以...开始", "like", "{0}%", 1, 1),
    ENDWITH("211", "以...结束", "like", "%{0}", 1, 1),
    IN("17", "在列表中", "in", "{0}", 2, 3),
    ISNULL("37", "为空", "is null", "", 0, 4),
    ISNOTNULL("9", "不为空", "is not null", "", 0, 4),
    ORGEQUAL("110", "等于", "=", "{0}", 1, 6),
    ORGNOTEQUAL("114", "不等于", "<>", "{0}", 1, 6),
    ORGIN("111", "在列表中", "in", "{0}", 2, 6),
    ITEMCLASSEQUALS("800", "等于", "=", "{0}", 1, 8),
    ITEMCLASSNOTEQUALS("801", "不等于", "<>", "{0}", 1, 8),
    ITEMCLASSLIKE("802", "包含", "like", "%{0}%", 1, 8),
    ITEMCLASSNOTLIKE("803", "不包含", "not like", "%{0}%", 1, 8),
    ITEMCLASSISNULL("806", "为空", "is null", "", 0, 8),
    ITEMCLASSISNOTNULL("807", "不为空", "is not null", "", 0, 8),
    ITEMCLASSSTARTWITH("808", "以...开始", "like", "{0}%", 1, 8),
    ITEMCLASSENDWITH("809", "以...结束", "like", "%{0}", 1, 8),
    COMBOBOXEQUAL("105", "等于", "=", "{0}", 1, 10),
    COMBOBOXNOTEQUAL("106", "不等于", "<>", "{0}", 1, 10),
    COMBOBOXIN("107", "在列表中", "in", "{0}", 2, 11),
    COMBOBOXISNULL("108", "为空", "is null", "", 0, 11),
    COMBOBOXISNOTNULL("109", "不为空", "is not null", "", 0, 11),
    CHECKBOXEQUAL("112", "等于", "=", "{0}", 1, 12),
    CHECKBOXNOTEQUAL("113", "不等于", "<>", "{0}", 1, 12),
    NUMBERBETWEEN("115", "介于", "between", "{0},{1}", 2, 15),
    OPTIONVALUEFILTER("116", "值过滤", "in", "{0}", 2, 16);

    private final String id;
    private final String name;
    private final String operate;
    private final String value;
    private final int inputCtlType;
    private final int groupId;

    CompareTypeEnum(String id, String name, String operate, String value, int inputCtlType, int groupId) {
        this.id = id;
        this.name = name;
        this.operate = operate;
        this.value = value;
        this.inputCtlType = inputCtlType;
        this.groupId = groupId;
    }

    public String getId() {
        return id;
    }

    CompareType toCompareType() {
        return new CompareType(id, name, operate, value, inputCtlType, null, groupId);
    }
}
