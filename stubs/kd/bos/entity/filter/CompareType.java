// Stand-in for the platform's compare type: one operator a filter row can use (see FilterMetadata).
package kd.bos.entity.filter;

import kd.bos.dataentity.entity.LocaleString;

public class CompareType {
    private final String id;
    private final LocaleString name;
    private final String operate;
    private final String value;
    private final int inputCtlType;
    private final String className;
    private final int groupId;

    public CompareType(String id, String name, String operate, String value, int inputCtlType, String className,
            int groupId) {
        this.id = id;
        this.name = new LocaleString(name);
        this.operate = operate;
        this.value = value;
        this.inputCtlType = inputCtlType;
        this.className = className;
        this.groupId = groupId;
    }

    public String getId() {
        return id;
    }

    public LocaleString getName() {
        return name;
    }

    public String getOperate() {
        return operate;
    }

    public String getValue() {
        return value;
    }

    public int getInputCtlType() {
        return inputCtlType;
    }

    public String getClassName() {
        return className;
    }

    public int getGroupId() {
        return groupId;
    }

    public boolean isMulti() {
        return inputCtlType == 2;
    }

    public boolean isNeedInput() {
        return inputCtlType != 0;
    }
}
