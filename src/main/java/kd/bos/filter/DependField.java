/*
 * Builds an ORM filter for a field whose choices depend on the values already picked in another
 * filter field. getDependFilter is the entry point. When the join property and the depend field
 * share a name, it filters on the picked values directly. Otherwise getDependFilterFieldFilter
 * turns the values into a filter on the depend field's property, and
 * convertDependValueToJoinFilter runs that filter against the base data entity and returns an "in"
 * filter over the join property values it finds. The three string properties are plain bean state.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DependField {
  private String fieldName;
  private String dependFieldName;
  private String joinPropertyName;

  public DependField() {
  }

  public DependField(String fieldName, String dependFieldName, String joinPropertyName) {
    this.fieldName = fieldName;
    this.dependFieldName = dependFieldName;
    this.joinPropertyName = joinPropertyName;
  }

  @SimplePropertyAttribute
  public String getFieldName() {
    return this.fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  @SimplePropertyAttribute
  public String getDependFieldName() {
    return this.dependFieldName;
  }

  public void setDependFieldName(String dependFieldName) {
    this.dependFieldName = dependFieldName;
  }

  @SimplePropertyAttribute
  public String getJoinPropertyName() {
    return this.joinPropertyName;
  }

  public void setJoinPropertyName(String joinPropertyName) {
    this.joinPropertyName = joinPropertyName;
  }

  /**
   * Turns the depend values into one QFilter on the depend field. An empty compare falls back to
   * the field's default compare type for one value and to its default multi compare type for
   * several, and stays empty for an empty list.
   */
  QFilter getDependFilterFieldFilter(FilterField dependFilterField, String compare, List<Object> dependValues, MainEntityType mainEntityType) {
    FilterBuilder filterBuilder = new FilterBuilder(mainEntityType);
    if (StringUtils.isEmpty(compare)) {
      if (dependValues.size() == 1) {
        compare = dependFilterField.getDefaultCompareType().getId();
      } else if (dependValues.size() > 1) {
        compare = dependFilterField.getDefaultMultiCompareType().getId();
      }
    }
    filterBuilder.addFilterField(dependFilterField.getFieldName(), compare, "", "", dependValues, "");
    filterBuilder.buildFilter();
    QFilter qFilter = filterBuilder.getQFilter();
    // The compare operator and value come from the builder's filter, but the property becomes the
    // field property's own name so the filter can run against the base data entity. Null means the
    // builder produced no filter.
    return qFilter != null ? new QFilter(dependFilterField.getFieldProp().getName(), qFilter.getCP(), qFilter.getValue()) : null;
  }

  QFilter getDependFilter(FilterField dependFilterField, FilterField joinPropertyFilterField, String compare, List<Object> dependValues, BasedataEntityType basedataEntityType, MainEntityType mainEntityType) {
    // A null compare or null value list means there is nothing to depend on, so callers get null.
    if (compare != null && dependValues != null) {
      // Same field name: no lookup is needed, so the values are applied through a builder on the
      // depend field's main type.
      if (joinPropertyFilterField.getFieldName().equals(dependFilterField.getFieldName())) {
        FilterBuilder filterBuilder = new FilterBuilder(dependFilterField.getMainType());
        filterBuilder.addFilterField(dependFilterField.getFieldName(), compare, "", "", dependValues, "");
        filterBuilder.buildFilter();
        return filterBuilder.getQFilter();
      } else {
        return convertDependValueToJoinFilter(joinPropertyFilterField, getDependFilterFieldFilter(dependFilterField, compare, dependValues, mainEntityType), basedataEntityType);
      }
    } else {
      return null;
    }
  }

  /**
   * Runs one query over basedataEntityType that selects only the join property, then collects
   * column 0 of every row. For example, if the depend filter matches rows whose join values are 3
   * and 7, the result is joinField in [3, 7]. No matching rows give an "in" filter with an empty
   * list. A null input filter returns null without querying.
   */
  QFilter convertDependValueToJoinFilter(FilterField joinPropertyFilterField, QFilter dependFilterFieldFilter, BasedataEntityType basedataEntityType) {
    if (dependFilterFieldFilter == null) {
      return null;
    } else {
      // The query key is this class name plus the entity name, so each base data type gets its own
      // key.
      DataSet ds = ORM.create().queryDataSet("kd.bos.filter.DependField." + basedataEntityType.getName(), basedataEntityType.getName(), joinPropertyFilterField.getFieldProp().getName(), new QFilter[]{dependFilterFieldFilter}, null);
      Throwable error = null;

      try {
        List<Object> values = new ArrayList(10);

        for(Row row : ds) {
          values.add(row.get(0));
        }

        return new QFilter(joinPropertyFilterField.getFieldName(), "in", values);
      } catch (Throwable e) {
        error = e;
        throw e;
      } finally {
        // close the data set, keeping the original failure if closing fails too
        if (ds != null) {
          if (error != null) {
            try {
              ds.close();
            } catch (Throwable closeError) {
              error.addSuppressed(closeError);
            }
          } else {
            ds.close();
          }
        }

      }

    }
  }
}
