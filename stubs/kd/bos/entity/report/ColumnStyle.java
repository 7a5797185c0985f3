// Stand-in for the platform's report column style: the text alignment of a column.
package kd.bos.entity.report;

import java.io.Serializable;

public class ColumnStyle implements Serializable {
    private String textAlign;

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }
}
