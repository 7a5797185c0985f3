/*
 * The column description of a template-text list column: the template item its cells start with,
 * which FieldFormatHandler passes to the package-data listeners.
 */
package kd.bos.list.column;

import kd.bos.entity.list.column.AbstractColumnDesc;

/**
 * Column description of a template-text list column: the template its cells start with, which
 * package-data listeners replace with one filled for the row.
 */
public class ListTemplateTextColumnDesc extends AbstractColumnDesc {

    private final TemplateTextItem templateTextItem;

    public ListTemplateTextColumnDesc(String key, TemplateTextItem templateTextItem) {
        super(key, null);
        this.templateTextItem = templateTextItem;
    }

    public TemplateTextItem getTemplateTextItem() {
        return templateTextItem;
    }
}
