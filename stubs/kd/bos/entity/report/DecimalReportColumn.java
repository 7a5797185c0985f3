// Stand-in for the platform's decimal report column: a number column with a scale and a summary mode (1 = sum).
package kd.bos.entity.report;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

public class DecimalReportColumn extends ReportColumn {
    private int scale = 2;
    private int summary;

    public DecimalReportColumn() {
        setFieldType("decimal");
    }

    @Override
    public Map<String, Object> createColumn() {
        Map<String, Object> col = super.createColumn();
        ((Map<String, Object>) col.get("editor")).put("scale", scale);
        col.put("sum", summary);
        return col;
    }

    @Override
    protected String formatNumber(BigDecimal number) {
        return number.setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }
}
