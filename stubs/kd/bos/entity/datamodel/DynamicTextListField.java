// Stand-in for the platform's dynamic text list field: several fields shown through one format expression.
package kd.bos.entity.datamodel;

import java.util.List;

public class DynamicTextListField extends ListField {
    private final List<ListField> listFields;
    private final String formatExpression;

    public DynamicTextListField(String key, List<ListField> listFields, String formatExpression) {
        super(key);
        this.listFields = listFields;
        this.formatExpression = formatExpression;
    }

    @Override
    public boolean isComplex() {
        return true;
    }

    public List<ListField> getListFields() {
        return listFields;
    }

    public String getFormatExpression() {
        return formatExpression;
    }
}
