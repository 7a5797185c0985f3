/*
 * Metadata for a single filter column. It stores the entity field name the column filters on, and
 * when the runtime FilterColumn is built, it copies its own name in as the caption along with that
 * field name.
 */
package kd.bos.metadata.filter;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.filter.FilterColumn;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterColumnAp
  extends ContainerAp<FilterColumn>
{
  private String fieldName;
  
  @SimplePropertyAttribute(name="FieldName")
  public String getFieldName()
  {
    return this.fieldName;
  }
  
  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }
  
  protected FilterColumn createRuntimeControl()
  {
    return new FilterColumn();
  }
  
  protected void setRuntimeSimpleProperties(Container ctl) {
    super.setRuntimeSimpleProperties(ctl);
    FilterColumn fc = (FilterColumn)ctl;
    fc.setCaption(getName());
    fc.setFieldName(this.fieldName);
  }
  
  public void setProperties(Map<String, Object> entityTreeNode) {
    // Overwrites any field name set before with the one derived from the entity tree node.
    setFieldName(getFieldName(entityTreeNode));
  }
  
  /**
   * Nodes whose BaseDateType is "MulBaseData" use their FilterName entry, and all other nodes use
   * their Id; a missing entry gives null.
   */
  public static String getFieldName(Map<String, Object> entityTreeNode) {
    if ("MulBaseData".equals(entityTreeNode.get("BaseDateType"))) {
      return (String)entityTreeNode.get("FilterName");
    }
    return (String)entityTreeNode.get("Id");
  }
}
