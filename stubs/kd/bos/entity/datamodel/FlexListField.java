// Stand-in for the platform's flex list field: a flex column, split into its dimensions' base properties or not.
package kd.bos.entity.datamodel;

public class FlexListField extends ListField {
    private final boolean expandBaseProp;

    public FlexListField(String key, boolean expandBaseProp) {
        super(key);
        this.expandBaseProp = expandBaseProp;
    }

    public boolean isExpandBaseProp() {
        return expandBaseProp;
    }
}
