/*
 * Sends the rows of a type-ahead lookup of a filter field to the client. The client method gets
 * {columns: [pk (hidden), number, name], data: [[pk, number, name], ...], next: whether a full
 * page came back, k: field name, size: page size} and, for scheme filter columns, aliasindex: the
 * column (1 number, 2 name) that holds the field's own value.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.IBasedataField;
import kd.bos.filter.helper.QueryLookUpdataParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;

/**
 * 下拉数据帮助类
 */
public class LookupDataHelper {

    /**
     * At most 20 rows are asked for; the same number goes to the client as "size" and decides
     * "next".
     */
    private static final int PAGE_SIZE = 20;

    private LookupDataHelper() {
    }

    /**
     * Runs the caller's query for one page of matches to searchKey and sends them to controlKey's
     * clientMethodName. Both the number and the name column get the field's caption; the key
     * column stays hidden.
     */
    public static void fetchAndSendLookupData(IFormView view,
            Function<QueryLookUpdataParameter, DynamicObjectCollection> queryDataFunction, BasedataEntityType entityType,
            ListShowParameter listShowParameter, IBasedataField basedataProp, FilterField filterField, String caption,
            String searchKey, String fieldName, String controlKey, String clientMethodName,
            boolean isSchemeFilterColumn) {
        // The list filters are copied into a new list, so the query parameter can add to its own
        // list without touching the one in listShowParameter.
        QueryLookUpdataParameter parameter = new QueryLookUpdataParameter(searchKey,
                new ArrayList<>(listShowParameter.getListFilterParameter().getQFilters()), PAGE_SIZE);
        DynamicObjectCollection rows = queryDataFunction.apply(parameter);
        String pkName = entityType.getPrimaryKey().getName();
        String numberProperty = entityType.getNumberProperty();
        String nameProperty = entityType.getNameProperty();

        List<ShowColumn> columns = new ArrayList<>(3);
        columns.add(createShowColumn(pkName, pkName, false));
        columns.add(createShowColumn(numberProperty, caption, true));
        columns.add(createShowColumn(nameProperty, caption, true));
        List<Object> data = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            List<Object> rowData = new ArrayList<>(3);
            // Each row lists its values in the order of the columns above (key, number, name), so
            // the client matches them by position.
            rowData.add(row.getString(pkName));
            rowData.add(row.get(numberProperty));
            rowData.add(row.get(nameProperty));
            data.add(rowData);
        }
        Map<String, Object> data2Client = new HashMap<>(8);
        data2Client.put("columns", columns);
        data2Client.put("data", data);
        // A full page hints at more rows. For example, 20 rows give next=true and 7 rows give
        // false. If exactly 20 rows exist, the next fetch comes back empty.
        data2Client.put("next", rows.size() >= PAGE_SIZE);
        data2Client.put("k", fieldName);
        data2Client.put("size", PAGE_SIZE);
        if (isSchemeFilterColumn && filterField != null) {
            // If the field's property is the entity's number property, for example "number", then
            // aliasindex is 1. Any other property gets 2, pointing the client at the name column.
            boolean byNumber = numberProperty.equals(filterField.getFieldProp().getName());
            data2Client.put("aliasindex", byNumber ? 1 : 2);
        }
        view.getService(IClientViewProxy.class).invokeControlMethod(controlKey, clientMethodName, data2Client);
    }

    /**
     * Builds one column header for the lookup payload.
     */
    private static ShowColumn createShowColumn(String id, String caption, boolean visible) {
        ShowColumn column = new ShowColumn();
        column.setId(id);
        column.setCaption(caption);
        column.setVisible(visible);
        return column;
    }
}
