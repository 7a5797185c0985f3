// Stand-in for the platform's F7 return messages: sends the chosen ids and display values of a
// filter field to the client control's method.
package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class MessageProxy {
    public static void sendBaseDataSetValueAction(String key, String fieldName, IFormView view, int clientType,
            int rowIndex, String clientMethodName, List<?> ids, List<?> values) {
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("fieldName", fieldName);
        value.put("clientType", clientType);
        value.put("rowIndex", rowIndex);
        value.put("ids", ids);
        value.put("values", values);
        view.getService(IClientViewProxy.class).invokeControlMethod(key, clientMethodName, value);
    }

    public static void sendRefBillSetValueAction(String key, String refPropKey, String fieldName,
            BillEntityType billEntityType, ListSelectedRowCollection rows, IFormView view, int clientType, int rowIndex,
            String clientMethodName) {
        List<Object> ids = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (ListSelectedRow row : rows) {
            ids.add(row.getPrimaryKeyValue());
            values.add(row.getBillNo());
        }
        sendBaseDataSetValueAction(key, fieldName, view, clientType, rowIndex, clientMethodName, ids, values);
    }
}
