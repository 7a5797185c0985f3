/*
 * Turns the fast search entries into one line of log text, with one "caption:values;" part per
 * entry.
 */
package kd.bos.filter;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.FilterUtil;

final class FilterLogBuilder {
  private static final String FIELD_NAME = "FieldName";
  private static final String VALUE = "Value";

  private FilterLogBuilder() {
  }

  /**
   * Each entry map holds the field names under FieldName and the values under Value. Entries with
   * no valid values or no field names are skipped. One field name takes its caption from
   * selectFieldsCaptionMap, while several take a localized caption for all fields. For example,
   * name "name" captioned Name with values a and b gives "Name:a,b;". When nothing was written, a
   * localized success message is returned instead.
   */
  static String buildFastSearchLog(List<Map<String, List<Object>>> fastFilterList, Map<String, String> selectFieldsCaptionMap) {
    StringBuilder detailMsg = new StringBuilder();
    if (fastFilterList != null && !fastFilterList.isEmpty()) {
      for (Map<String, List<Object>> filterRow : fastFilterList) {
        List<Object> filterNames = filterRow.get("FieldName");
        List<Object> valueList = filterRow.get("Value");
        List<String> newValueList = FilterUtil.getValidValues(valueList);
        if (!newValueList.isEmpty() && !filterNames.isEmpty()) {
          int size = filterNames.size();
          String fieldCaption;
          if (size == 1) {
            fieldCaption = selectFieldsCaptionMap.get(filterNames.get(0).toString());
          } else {
            fieldCaption = ResManager.loadKDString("全部", "FilterLogBuilder_0", "bos-form-core", new Object[0]);
          }

          detailMsg.append(fieldCaption);
          detailMsg.append(":");
          detailMsg.append(String.join(",", newValueList.toArray(new String[0])));
          detailMsg.append(";");
        }
      }
    }

    if (detailMsg.length() == 0) {
      return ResManager.loadKDString("操作成功", "FilterLogBuilder_1", "bos-form-core", new Object[0]);
    } else {
      return detailMsg.toString();
    }
  }
}
