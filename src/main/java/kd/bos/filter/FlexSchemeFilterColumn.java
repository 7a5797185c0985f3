/*
 * Expands a flex field filter column into child columns, one per flex dimension property.
 * initProperties must run first. It registers an ExtendedFlexDimensions on the context, and its
 * callback creates child FlexPropSchemeFilterColumns plus ListFlexDimension and FilterField
 * entries for the dimensions. Afterwards getEntityType answers with the entity type handed to that
 * callback. getFilterColumns lists the children without repeated field names, and addFilterFields
 * copies the collected filter fields into the caller's map.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.list.ExtendedFlexDimensions;
import kd.bos.list.ListFlexDimension;
import kd.bos.report.IReportView;

public class FlexSchemeFilterColumn extends SchemeFilterColumn {
  /**
   * Set by the registration callback. If read before that, createEntityType builds an empty one.
   */
  MainEntityType dataEntityType;
  private ExtendedFlexDimensions extendedFlexDimensions;

  /**
   * The name is the parent entity type's name, an underscore and this column's key, the same name
   * passed to extendFlexProperties.
   */
  private void createEntityType() {
    this.dataEntityType = new MainEntityType();
    this.dataEntityType.setName(super.getEntityType().getName() + "_" + this.getKey());
  }

  @Override
  public MainEntityType getEntityType() {
    if (this.dataEntityType == null) {
      this.createEntityType();
    }

    return this.dataEntityType;
  }

  @Override
  public FilterField getFilterField() {
    // Resolved lazily against the flex entity type rather than the parent's. A missing field
    // throws, except under a report view, where null is returned.
    if (this.filterField == null) {
      this.filterField = FilterField.create(this.getEntityType(), this.getFieldName());
    }

    if (!(this.getView() instanceof IReportView) && this.filterField == null) {
      throw new KDBizException(BosErrorCode.fieldNotExist, new Object[]{this.dataEntityType.getName(), String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1", "bos-form-core", new Object[0]), this.getFieldName(), "FIELDNOTEXISTS000011")});
    } else {
      return this.filterField;
    }
  }

  @Override
  public void initProperties() {
    // Looks the field up on the parent entity type through super.getEntityType, because this
    // class's getEntityType answers with the flex type.
    FilterField filterField = FilterField.create(super.getEntityType(), this.getFieldName());
    if (!(this.getView() instanceof IReportView) && filterField == null) {
      throw new KDBizException(BosErrorCode.fieldNotExist, new Object[]{super.getEntityType().getName(), String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1", "bos-form-core", new Object[0]), this.getFieldName(), "FIELDNOTEXISTS000012")});
    } else if (filterField != null) {
      String entryEntity = filterField.getEntityKey();
      this.setEntryEntity(entryEntity);
      // The source property is cast to FlexProp, so this column only works for flex fields.
      FlexProp flexProp = (FlexProp)filterField.getSrcFieldProp();
      this.extendedFlexDimensions = new ExtendedFlexDimensions(this.getFieldName());
      // The same object is put in the context and then filled by the callback below, so the
      // context holds what the callback collects.
      this.getContext().putExtendedFlexDimensions(this.extendedFlexDimensions);
      LocaleString flexDisplayName = flexProp.getDisplayName();
      // Each callback call replaces dataEntityType with the entity type it is given.
      this.extendedFlexDimensions.setRegisterPropertyListeners(flexProp.extendFlexProperties(super.getEntityType().getName() + "_" + this.getKey(), (registerFlexPropertyArgs) -> {
        this.dataEntityType = registerFlexPropertyArgs.getEntityType();
        // A base data dimension gives a number column and a name column, each captioned with the
        // flex caption, the base property caption and a number or name label. Only the name also
        // becomes a list dimension of type basedata. For example, dimension d with number property
        // "number" gives "d.", then the base property's string form, then ".number".
        if (registerFlexPropertyArgs.getBaseProp() != null) {
          BasedataEntityType type = (BasedataEntityType)registerFlexPropertyArgs.getBaseProp().getComplexType();
          String number;
          LocaleString displayName;
          if (StringUtils.isNotEmpty(type.getNumberProperty())) {
            number = String.format("%s.%s.%s", registerFlexPropertyArgs.getDimensionProp().getName(), registerFlexPropertyArgs.getBaseProp(), type.getNumberProperty());
            displayName = new LocaleString(String.format(ResManager.loadKDString("%1$s.%2$s.编码", "FlexSchemeFilterColumn_0", "bos-form-core", new Object[0]), flexDisplayName, registerFlexPropertyArgs.getBaseProp().getDisplayName()));
            this.createFlexPropSchemeFilterColumn(entryEntity, registerFlexPropertyArgs.getDataEntityProperty(), number, displayName);
          }

          if (StringUtils.isNotEmpty(type.getNameProperty())) {
            number = String.format("%s.%s.%s", registerFlexPropertyArgs.getDimensionProp().getName(), registerFlexPropertyArgs.getBaseProp(), type.getNameProperty());
            displayName = new LocaleString(String.format(ResManager.loadKDString("%1$s.%2$s.名称", "FlexSchemeFilterColumn_1", "bos-form-core", new Object[0]), flexDisplayName, registerFlexPropertyArgs.getBaseProp().getDisplayName()));
            this.createFlexPropSchemeFilterColumn(entryEntity, registerFlexPropertyArgs.getDataEntityProperty(), number, displayName);
            this.createListFlexDimension(entryEntity, registerFlexPropertyArgs.getDataEntityProperty(), number, displayName, "basedata");
          }
        } else {
          // Other dimensions use the dimension name plus ".value", such as "d.value", for both a
          // filter column and a text list dimension, with the dimension's display name as caption.
          String name = String.format("%s.%s", registerFlexPropertyArgs.getDimensionProp().getName(), "value");
          LocaleString displayName = registerFlexPropertyArgs.getDimensionProp().getDisplayName();
          this.createFlexPropSchemeFilterColumn(entryEntity, registerFlexPropertyArgs.getDataEntityProperty(), name, displayName);
          this.createListFlexDimension(entryEntity, registerFlexPropertyArgs.getDataEntityProperty(), name, displayName, "text");
        }

      }));
    }
  }

  private void createFlexPropSchemeFilterColumn(String entryEntity, IDataEntityProperty dataEntityProperty, String name, LocaleString displayName) {
    // Entity type and field name are set before initProperties, and the entry entity is set after
    // it, so the value passed here overrides anything initProperties sets.
    SchemeFilterColumn schemeFilterColumn = new FlexPropSchemeFilterColumn(name, this.getFieldName());
    schemeFilterColumn.setView(this.view);
    schemeFilterColumn.setEntityType(this.getEntityType());
    schemeFilterColumn.setCaption(displayName);
    schemeFilterColumn.setFieldName(name);
    schemeFilterColumn.setContext(this.context);
    schemeFilterColumn.initProperties();
    schemeFilterColumn.setEntryEntity(entryEntity);
    // Only field-handle properties supply a filter control type; other children keep the type they
    // already had.
    if (dataEntityProperty instanceof IFieldHandle) {
      schemeFilterColumn.setType(((IFieldHandle)dataEntityProperty).getFilterControlType());
    }

    this.getItems().add(schemeFilterColumn);
  }

  private void createListFlexDimension(String entryEntity, IDataEntityProperty dataEntityProperty, String name, LocaleString displayName, String type) {
    this.extendedFlexDimensions.getFlexPropList().add(new ListFlexDimension(dataEntityProperty, name, entryEntity, displayName, type));
    // Looked up on the flex entity type, which holds the dimension property, and stored under the
    // filter field's own name.
    FilterField filterField = FilterField.create(this.getEntityType(), name);
    this.extendedFlexDimensions.getFilterFields().put(filterField.getFieldName(), filterField);
  }

  @Override
  public List<FilterColumn> getFilterColumns() {
    // Keeps the first child for each field name, in item order. A later child with the same field
    // name is dropped.
    List<FilterColumn> schemeFilterColumns = new ArrayList();
    Set<String> filterNames = new HashSet();

    for(Control control : this.getItems()) {
      FilterColumn subfilterColumn = (FilterColumn)control;
      if (!filterNames.contains(subfilterColumn.getFieldName())) {
        schemeFilterColumns.add(subfilterColumn);
        filterNames.add(subfilterColumn.getFieldName());
      }
    }

    return schemeFilterColumns;
  }

  @Override
  public void addFilterFields(Map<String, FilterField> filterFields) {
    filterFields.putAll(this.extendedFlexDimensions.getFilterFields());
  }
}
