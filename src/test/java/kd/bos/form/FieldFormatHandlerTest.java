/*
 * Formats cells of sample bills column by column through FieldFormatHandler, with an amount and a
 * date column taken from the entity metadata and an operation and a template-text column built by
 * hand. A packageData listener added to the format context acts like a list plugin: it sees each
 * formatted value with its row and may edit or replace it. The handler takes the context at
 * construction and the entity type through a setter, and a field-control rule passed with each
 * call masks fields the user may not read.
 */
package kd.bos.form;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.property.FieldProp;
import kd.bos.example.Page;
import kd.bos.form.field.format.FieldFormatContext;
import kd.bos.form.field.format.FieldFormatHandler;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.column.ListTemplateTextColumnDesc;
import kd.bos.list.column.TemplateTextItem;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRule;

/** FieldFormatHandler formats the cells of the sample bills as the list packs them. */
class FieldFormatHandlerTest {
    /**
     * Loads the bill with the given number; get(0) throws when no bill matches.
     */
    private static DynamicObject bill(String billno) {
        return ORM.create().load("sample_bill", new QFilter[]{new QFilter("billno", "=", billno)}).get(0);
    }

    /**
     * Appends one value per column in column order, so index i of the result belongs to the i-th
     * column passed.
     */
    private static List<Object> cells(FieldFormatHandler handler, DynamicObject row, FieldControlRule rule,
            AbstractColumnDesc... cols) {
        List<Object> out = new ArrayList<>();
        for (AbstractColumnDesc col : cols) {
            handler.formatRow(row, col, rule, out);
        }
        return out;
    }

    /**
     * Key and operation key are the same; the formatted links expose the key as "id", as the later
     * assertion reads it.
     */
    private static OperationColItem item(String key) {
        OperationColItem item = new OperationColItem();
        item.setKey(key);
        item.setOperationKey(key);
        return item;
    }

    @Test
    @SuppressWarnings("unchecked")
    void theCellsOfTheSampleBillsAreFormattedMaskedAndChangedByListeners() throws IOException {
        new Page("list");
        MainEntityType type = EntityMetadataCache.getDataEntityType("sample_bill");
        AbstractColumnDesc amount = ((FieldProp) type.getProperty("amount")).getListColumnDesc(new ListField("amount"));
        AbstractColumnDesc date = ((FieldProp) type.getProperty("billdate")).getListColumnDesc(new ListField("billdate"));
        ListOperationColumnDesc operations = new ListOperationColumnDesc("operations", Arrays.asList(item("view"), item("submit")));
        ListTemplateTextColumnDesc text = new ListTemplateTextColumnDesc("text", new TemplateTextItem("#{no}", null));
        FieldFormatContext context = new FieldFormatContext(type, Arrays.asList(amount, date, operations, text), null);
        // A list plugin's packageData: audited bills lose the submit link, the template gets the row's number.
        context.getPackageDataListeners().add(e -> {
            DynamicObject row = e.getRowData();
            // Identity checks against the column objects decide which column the event is for;
            // removeIf edits the formatted list in place.
            if (e.getSource() == operations && "C".equals(row.getString("billstatus"))) {
                ((List<OperationColItem>) e.getFormatValue()).removeIf(i -> "submit".equals(i.getKey()));
            } else if (e.getSource() == text) {
                Map<String, Object> no = new HashMap<>();
                no.put("key", "no");
                no.put("text", row.getString("billno"));
                // Replaces the template value with one whose data binds the key "no" to this row's
                // bill number.
                e.setFormatValue(new TemplateTextItem("#{no}", Collections.singletonList(no)));
            }
        });
        FieldFormatHandler handler = new FieldFormatHandler(context);
        handler.setEntityType(type);

        // SO-003 has status C, so its links keep only view; the amount comes back as a number
        // printing 310.25 and the date as a formatted string.
        List<Object> audited = cells(handler, bill("SO-003"), null, amount, date, operations, text);
        assertEquals("310.25", audited.get(0).toString());
        assertEquals("2026-02-01", audited.get(1));
        List<Map<String, Object>> links = (List<Map<String, Object>>) audited.get(2);
        assertEquals(Collections.singletonList("view"), links.stream().map(m -> m.get("id")).collect(Collectors.toList()));
        assertEquals("SO-003", ((TemplateTextItem) audited.get(3)).getData().get(0).get("text"));
        // Each row gets its own copy of the links, so the next bill keeps both.
        FieldControlRule rule = new FieldControlRule();
        // The rule names the field in upper case and the amount cell becomes "******"; SO-002 is
        // not status C, so the listener keeps both of its links.
        rule.getCanNotReadFields().add("AMOUNT");
        List<Object> saved = cells(handler, bill("SO-002"), rule, amount, operations);
        assertEquals(Arrays.asList("******", 2), Arrays.asList(saved.get(0), ((List<?>) saved.get(1)).size()));
    }
}
