/*
 * One conditional cell style a report plugin adds through setCellStyleRules: the field it applies
 * to, the fore and background colours, the degree and the condition under which it applies.
 * ReportList sends each rule to the client as fieldKey, style {fc, bc, dg} and cond.
 */
package kd.bos.report.events;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * Conditional style of report cells.
 */
@SdkPublic
public class CellStyleRule implements Serializable {

    private static final long serialVersionUID = 5319620437410826315L;
    private String fieldKey;
    private String foreColor;
    private String backgroundColor;
    private int degree;
    private String condition;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
