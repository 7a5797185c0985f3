// Stand-in for the platform's grid Excel exporter: writes the caption, search condition, header row and data rows, as the grid shows them, into the POI sheet it is given.
package kd.bos.mvc.export;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.export.IExporter;
import kd.bos.lang.Lang;
import kd.bos.report.ReportList;
import kd.bos.report.events.MergeColumnRule;

public class GridExcelExporter implements IExporter<AbstractReportColumn> {
    private static final int MAX_CELL_TEXT = 32767;
    private Workbook wb;
    private String caption;
    private String searchCondition;
    private Map<String, Boolean> map = Collections.emptyMap();
    private String sheetName;
    private ReportList reportList;
    private int nextRow;

    @Override
    public void setWb(Workbook wb) {
        this.wb = wb;
    }

    @Override
    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public void setSearchCondition(String searchCondition) {
        this.searchCondition = searchCondition;
    }

    @Override
    public void setMap(Map<String, Boolean> map) {
        this.map = map;
    }

    @Override
    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    /**
     * In this stub, merge rules are ignored and no cells are ever merged.
     */
    @Override
    public void setMergeColumnRules(List<MergeColumnRule> mergeColumnRules) {
    }

    /**
     * In this stub, the size is ignored.
     */
    @Override
    public void setSize(int size) {
    }

    /**
     * In this stub, the loop count is ignored.
     */
    @Override
    public void setLoopTimes(int loopTimes) {
    }

    @Override
    public void setReportList(ReportList reportList) {
        this.reportList = reportList;
    }

    @Override
    public void export(List<AbstractReportColumn> columns, DynamicObjectCollection data,
            NumberFormatProvider numberFormatProvider) {
        List<ReportColumn> leaves = new ArrayList<>();
        collectLeaves(columns, leaves);
        if (leaves.isEmpty()) {
            throw new KDException(BosErrorCode.reportHeadEmpty, "no column to export");
        }
        Sheet sheet = wb.getSheet(sheetName) != null ? wb.getSheet(sheetName) : wb.createSheet(sheetName);
        if (nextRow == 0) {
            if (StringUtils.isNotBlank(caption)) {
                sheet.createRow(nextRow++).createCell(0).setCellValue(caption);
            }
            if (StringUtils.isNotBlank(searchCondition)) {
                sheet.createRow(nextRow++).createCell(0).setCellValue(searchCondition);
            }
            Row header = sheet.createRow(nextRow++);
            for (int i = 0; i < leaves.size(); i++) {
                header.createCell(i).setCellValue(String.valueOf(leaves.get(i).getCaption()));
            }
        }
        // The columns come without their transient field property: it is looked up on the
        // report's entity type, so combo captions and privacy masks are found as in the grid.
        MainEntityType type = reportList == null ? null : reportList.getModel().getDataEntityType();
        List<IDataEntityProperty> props = new ArrayList<>(leaves.size());
        for (ReportColumn col : leaves) {
            IDataEntityProperty prop = type == null ? null : type.getProperty(col.getFieldKey());
            if (prop instanceof DynamicProperty) {
                col.setFieldProperty((DynamicProperty) prop);
            }
            props.add(prop);
        }
        String lang = Lang.get().toString();
        for (DynamicObject dr : data) {
            Row row = sheet.createRow(nextRow++);
            for (int i = 0; i < leaves.size(); i++) {
                Object value = leaves.get(i).getValue(dr, numberFormatProvider);
                if (PrivacyCenterUtils.isDesensitizeField(props.get(i), lang, "LIST", dr)) {
                    value = PrivacyCenterUtils.getDesensitizeValue(props.get(i), lang, "LIST", dr, value);
                }
                setValue(row.createCell(i), value);
            }
        }
    }

    private void collectLeaves(List<AbstractReportColumn> columns, List<ReportColumn> leaves) {
        for (AbstractReportColumn column : columns) {
            if (column instanceof ReportColumnGroup) {
                collectLeaves(((ReportColumnGroup) column).getChildren(), leaves);
            } else if (column instanceof ReportColumn) {
                ReportColumn col = (ReportColumn) column;
                if (!col.isHide() && !Boolean.TRUE.equals(map.get(col.getFieldKey()))
                        && (reportList == null || reportList.hasReadFieldRight(col.getFieldKey()))) {
                    leaves.add(col);
                }
            }
        }
    }

    private void setValue(Cell cell, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else {
            String text = value instanceof DynamicObject ? displayText((DynamicObject) value) : value.toString();
            if (text != null && text.length() > MAX_CELL_TEXT) {
                throw new KDException(BosErrorCode.paramError, "cell text longer than " + MAX_CELL_TEXT);
            }
            cell.setCellValue(text);
        }
    }

    private static String displayText(DynamicObject value) {
        Object name = value.get("name");
        return name != null ? name.toString() : String.valueOf(value.getPkValue());
    }
}
