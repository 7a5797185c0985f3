/*
 * List column that passes a colour display style to the client editor of its column.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.MainEntityType;
import kd.sdk.annotation.SdkPublic;

/**
 * 颜色选择器列信息对象
 */
@SdkPublic
public class ColorPickerListColumn extends ListColumn
{
  private int colorDisplayStyle = 0;

  @SimplePropertyAttribute
  public int getColorDisplayStyle()
  {
    return this.colorDisplayStyle;
  }

  public void setColorDisplayStyle(int colorDisplayStyle)
  {
    this.colorDisplayStyle = colorDisplayStyle;
  }

  @Override
  public Map<String, Object> createColumn(MainEntityType dto)
  {
    Map columnMap = super.createColumn(dto);
    // The "cds" entry is added only when the column has an editor and the style is not the default
    // 0.
    if (columnMap.get("editor") != null) {
      Map editor = (Map)columnMap.get("editor");
      if (getColorDisplayStyle() != 0) {
        editor.put("cds", Integer.valueOf(getColorDisplayStyle()));
      }
    }
    return columnMap;
  }
}
