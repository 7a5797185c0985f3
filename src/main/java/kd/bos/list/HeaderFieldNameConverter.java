/*
 * Turns a list column name into the field name used for filtering, by resolving it to a
 * FilterField of the entity given at construction. The entry points first strip every
 * "itemclassprop_" occurrence. getColumnName then asks getColumnFilterField, which maps underscore
 * names back through fieldKeyMap, prefers the caller's filterFields map and otherwise builds a
 * FilterField from the entity type. With checking on, a name that resolves to no field throws
 * KDBizException; with checking off, the name is returned unchanged.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;

import org.jetbrains.annotations.Nullable;

class HeaderFieldNameConverter {
	private Map<String, String> fieldKeyMap;
	private MainEntityType entityType;

	HeaderFieldNameConverter(Map<String, String> fieldKeyMap, MainEntityType entityType) {
		this.fieldKeyMap = fieldKeyMap;
		this.entityType = entityType;
	}
	
	/**
	 * Gives the same result as getRealFilterName(name, fields, false): it never throws for unknown
	 * fields and returns null only for null input.
	 */
	String getRealFilterNameWithoutCheck(String orgFieldName, Map<String, FilterField> filterFields) {
		String newFieldName = orgFieldName;
		if (newFieldName != null && newFieldName.startsWith("itemclassprop_")) {
			// 物品的组成属性
			newFieldName = newFieldName.replace("itemclassprop_", "");
		}
		if (newFieldName != null)
			newFieldName = this.getColumnName(newFieldName, filterFields, false);
		return newFieldName;
	}

	@Nullable
	String getRealFilterName(String orgFieldName, Map<String, FilterField> filterFields) {
		return getRealFilterName(orgFieldName, filterFields, true);
	}

	@Nullable
	String getRealFilterName(String orgFieldName, Map<String, FilterField> filterFields, boolean withCheck) {
		String newFieldName = orgFieldName;
		if (newFieldName != null && newFieldName.startsWith("itemclassprop_")) {
			// 物品的组成属性
			newFieldName = newFieldName.replace("itemclassprop_", "");
		}
		if (newFieldName != null)
			newFieldName = this.getColumnName(newFieldName, filterFields, withCheck);
		return newFieldName;
	}
	
	private String getColumnName(String columnName, Map<String, FilterField> filterFields, boolean withCheck) {
		FilterField column = this.getColumnFilterField(columnName, filterFields, withCheck);
		// Reached only when withCheck is false; the name passed in is returned, not the
		// fieldKeyMap result.
		if (column == null)
			return columnName;
		return column.getFieldName();
	}
	
	FilterField getColumnFilterField(String columnName, Map<String, FilterField> filterFields) {
		return this.getColumnFilterField(columnName, filterFields, true);
	}
	
	FilterField getColumnFilterField(String columnName, Map<String, FilterField> filterFields, boolean withCheck) {
		String displayColumnName = columnName;
		// 含下划线的列名按字段映射还原为原字段名
		if (columnName.indexOf('_') != -1 && !columnName.equals(fieldKeyMap.get(columnName))) {
			String originName = this.fieldKeyMap.get(columnName);
			if (originName != null) {
				displayColumnName = originName;
			}
		}
		FilterField filterField = this.getOrCreateFilterField(displayColumnName, filterFields);
		if (withCheck && filterField == null) {
			throw new KDBizException(BosErrorCode.fieldNotExist, entityType.getName(),
					String.format(
							ResManager.loadKDString("%1$s，错误代码: %2$s",
									"FilterColumn_1", "bos-form-core", new Object[0]),
							displayColumnName, "FIELDNOTEXISTS000016"));
		}
		return filterField;
	}
	
	private FilterField getOrCreateFilterField(String name, Map<String, FilterField> filterFields) {
		FilterField filterField = filterFields.get(name);
		if (filterField == null) {
			filterField = FilterField.create(entityType, name);
		}
		return filterField;
	}
	
}
