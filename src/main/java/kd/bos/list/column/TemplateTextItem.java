/*
 * The text of a template-text list cell: a template with #{key} placeholders and the {key, text}
 * entries that FieldFormatHandler fills them from.
 */
package kd.bos.list.column;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The text of a template-text cell: a template with #{key} placeholders and the {key, text}
 * entries that fill them.
 */
public class TemplateTextItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String tem;
    private final List<Map<String, Object>> data;

    public TemplateTextItem(String tem, List<Map<String, Object>> data) {
        this.tem = tem;
        this.data = data;
    }

    public String getTem() {
        return tem;
    }

    public List<Map<String, Object>> getData() {
        return data;
    }
}
