// Stand-in for the platform's client form of a compare type: id, name, input kind and multi flag.
package kd.bos.entity.filter;

public class CompareTypeDto {
    private final String id;
    private final String name;
    private final int inputCtlType;
    private final boolean multi;

    public CompareTypeDto(CompareType compareType) {
        this.id = compareType.getId();
        this.name = compareType.getName() == null ? null : compareType.getName().getLocaleValue();
        this.inputCtlType = compareType.getInputCtlType();
        this.multi = compareType.isMulti();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getInputCtlType() {
        return inputCtlType;
    }

    public boolean isMulti() {
        return multi;
    }
}
