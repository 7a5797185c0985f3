/*
 * A filter column for one property of a flex field, which remembers in parentField the name of the
 * flex field it came from.
 */
package kd.bos.filter;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

public class FlexPropSchemeFilterColumn extends SchemeFilterColumn {
  private String parentField;

  public String getParentField() {
    return this.parentField;
  }

  public FlexPropSchemeFilterColumn() {
  }

  public FlexPropSchemeFilterColumn(String fieldName, String parentField) {
    super(fieldName);
    this.parentField = parentField;
  }

  /**
   * Adds this column's type to the map built by the parent.
   */
  @Override
  public Map<String, Object> createColumn() {
    Map<String, Object> map = super.createColumn();
    map.put("type", this.getType());
    return map;
  }

  @Override
  void fixContext() {
    if (StringUtils.isBlank(this.getEntryEntity())) {
      if (this.getFilterField() != null) {
        this.setEntryEntity(this.getFilterField().getEntityKey());
      } else {
        this.setEntryEntity(this.getEntityType().getName());
      }
    }

  }
}
