/*
 * Formats one cell of a list row per formatRow call. It reads the column's value from the data row
 * and, depending on the column kind, swaps in FlexColumnDesc display text, operation items or a
 * template item. It masks fields the permission rule cannot read, then lets the context's
 * package-data listeners rewrite or cancel the value before appending it to the row. In export
 * mode it also builds a FormatFieldData that pairs the field key with a value read in export
 * format mode. FlexValueFormatter instances are cached per field name for the life of the handler,
 * and the entity type given through the setter decides how dotted keys are trimmed for the
 * permission check.
 */
package kd.bos.form.field.format;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.FormatFieldData;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.FlexColumnDesc;
import kd.bos.entity.list.column.TimeColumnDesc;
import kd.bos.entity.property.FlexProp;
import kd.bos.form.flex.FlexValueFormatUtils;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.column.ListTemplateTextColumnDesc;
import kd.bos.list.column.TemplateTextItem;
import kd.bos.permission.api.FieldControlRule;

public class FieldFormatHandler {
	FieldFormatContext formatContext;

	/**
	 * Filled lazily in formatRow, so every row of the same flex column reuses one formatter for as
	 * long as this handler lives.
	 */
	Map<String, FlexValueFormatter> flexFormaterMap = new HashMap<String, FlexValueFormatter>();

	/**
	 * Not set by the constructor; if it is null or not a QueryEntityType, getRealFieldKey keeps
	 * only the first key segment.
	 */
	EntityType entityType;

	public EntityType getEntityType() {
		return this.entityType;
	}

	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	public FieldFormatHandler(FieldFormatContext formatContext) {
		this.formatContext = formatContext;
	}

	public FieldFormatResult formatRow(DynamicObject dr, AbstractColumnDesc col,
			FieldControlRule fieldControlRule, List<Object> row) {
		// Resets the format type to 0 on every call, because an earlier export call on the same
		// column leaves it at 2.
		col.setFormaType(0);
		Object value = col.getValue(dr);
		// Outside export, time columns get the "columntype" parameter and the value is read again
		// so it reflects that parameter; array values skip this step.
		if ((col instanceof TimeColumnDesc) && !isForExport() && !(value instanceof Object[])) {
			col.getFormatParams().put("columntype", "listcolumn");
			value = col.getValue(dr);
		}

		Object exportValueDesc = value;
		// Export keeps two readings: value from format type 0 and exportValueDesc from format type
		// 2, which is later attached as the field value description.
		if (isForExport()) {
			col.setFormaType(2);
			exportValueDesc = col.getValue(dr);
		}

		if ((col instanceof FlexColumnDesc)) {
			FlexColumnDesc flexColumnDesc = (FlexColumnDesc) col;
			String flexColName = flexColumnDesc.getFieldProp().getName();
			FlexValueFormatter flexFormatter = this.flexFormaterMap.get(flexColName);
			if (flexFormatter == null) {
				flexFormatter = new FlexValueFormatter(this.formatContext, flexColName);
				flexFormatter.setExpandBaseProp(flexColumnDesc.isExpandBaseProp());
				this.flexFormaterMap.put(flexColName, flexFormatter);
			}
			
			// The Qing context uses the underlying value; other contexts use the list display text
			// from the cached formatter for this flex field.
			if(isForQing()){
				// 轻分析场景取底层值
				value = FlexValueFormatUtils.getQingValue(dr, (FlexProp)flexColumnDesc.getFieldProp(), flexColumnDesc.getBasePropKey());
			}else{
				value = flexFormatter.getListDisplayValue(dr, (FlexProp) flexColumnDesc.getFieldProp(),
						flexColumnDesc.getBasePropKey());
			}
		} else if (col instanceof ListOperationColumnDesc) {
			// The cell value becomes a new list of new OperationColItem objects built from the
			// column's items, and listeners receive that list.
			List<OperationColItem> operationColItems = new ArrayList<OperationColItem>(10);
			for (OperationColItem operationColItem : ((ListOperationColumnDesc) col).getItems()) {
				OperationColItem itemclone = new OperationColItem(operationColItem);
				operationColItems.add(itemclone);
			}

			value = operationColItems;
		} else if ((col instanceof ListTemplateTextColumnDesc)) {
			value = ((ListTemplateTextColumnDesc) col).getTemplateTextItem();
		}

		this.formatContext.getKeyFields();

		// Matches case-insensitively on the full key and on the trimmed key; for example,
		// "org.name" on a non-query entity is checked both as "org.name" and as "org". Array
		// values have slots 0 and 1 overwritten in place, so the array needs at least two
		// elements.
		if ((fieldControlRule != null) && ((isContainFieldKey(fieldControlRule.getCanNotReadFields(),
				col.getFieldKey()))
				|| (isContainFieldKey(fieldControlRule.getCanNotReadFields(), getRealFieldKey(col))))) {

			if ((value instanceof Object[])) {
				Object[] val = (Object[]) value;
				val[1] = "******";
				val[0] = "******";
				value = val;
			} else {
				value = "******";
			}
		}

		PackageDataEvent packageDataEvent = new PackageDataEvent(col, dr, value);
		// Listeners run in registration order on one shared event, so each one sees the format
		// value left by the ones before it.
		for (Consumer<PackageDataEvent> consumer : this.formatContext.getPackageDataListeners()) {
			consumer.accept(packageDataEvent);
		}

		// Once cancelled, nothing is appended to row for this column, and the caller gets a result
		// with null data and a true flag.
		if (packageDataEvent.isCancel()) {
			return new FieldFormatResult(null, true);
		}

		FormatFieldData formatFieldData = null;
		if ((col instanceof ListOperationColumnDesc)) {
			// Uses the value from before the listeners ran, not the event's format value, and
			// builds no export data for this column.
			List<OperationColItem> items = (List) value;
			Object bindingOperationColItems = ((ListOperationColumnDesc) col)
					.getBindingOperationColItems(items);
			row.add(bindingOperationColItems);
		} else if ((col instanceof ListTemplateTextColumnDesc)) {
			String text = null;
			// The template is rendered to text only for the export record; the row itself receives
			// the item object.
			TemplateTextItem templateTextItem = (TemplateTextItem) packageDataEvent.getFormatValue();
			if (templateTextItem != null) {
				String tem = templateTextItem.getTem();
				List<Map<String, Object>> data = templateTextItem.getData();
				text = render(tem, data);
			}

			row.add(packageDataEvent.getFormatValue());
			if (isForExport()) {
				formatFieldData = new FormatFieldData(col.getFieldKey(), text);
				formatFieldData.setFieldValueDesc(exportValueDesc);
			}
		} else {
			row.add(packageDataEvent.getFormatValue());
			if (isForExport()) {
				formatFieldData = new FormatFieldData(col.getFieldKey(), packageDataEvent.getFormatValue());
				formatFieldData.setFieldValueDesc(exportValueDesc);
			}

		}

		// The data is null outside export, and the no-link key comes from whatever the listeners
		// set on the event.
		FieldFormatResult result = new FieldFormatResult(formatFieldData, false);
		result.setNoLinkKey(packageDataEvent.getNoLinkKey());
		return result;
	}

	private boolean isContainFieldKey(Set<String> set, String fieldKey) {
		// Case-insensitive scan; the set must not be null.
		for (String s : set) {
			if (s.equalsIgnoreCase(fieldKey)) {
				return true;
			}
		}
		return false;
	}

	private boolean isForExport() {
		return this.formatContext.isForExport();
	}
	
	private boolean isForQing() {
		return this.formatContext.isForQing();
	}

	private static final String FORMAT = "%s:%s";

	/**
	 * Replaces each #{name} with the text of the first data map whose "key" equals name, and
	 * leaves placeholders with no match in place. For example, "#{a} to #{b}" with data [{key:a,
	 * text:X}] gives "X to #{b}". A blank template gives "", empty data returns the template as
	 * is, and a null text becomes "null".
	 */
	private static String render(String template, List<Map<String, Object>> data) {

		String regex = "\\#\\{(.+?)\\}";

		if (StringUtils.isBlank(template))
			return "";
		if ((data == null) || (data.size() == 0))
			return template;
		StringBuffer sb = new StringBuffer();
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(template);
		while (matcher.find()) {

			String name = matcher.group(1); // 获取{}之间的key

			for (Map<String, Object> map : data) {
				String key = (String) map.get("key");
				if (name.equals(key)) {
					String value = map.get("text") + "";

					// quoteReplacement keeps any $ or \ in the text literal instead of treating it
					// as a group reference.
					matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
					break;
				}

			}

		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Trims a dotted key to the segment the permission set is checked against. For a query entity,
	 * "a.b.c" gives "a.b" and "a.b" gives "a" when "a" is not a join entity. When "j" is a join
	 * entity, "j.a.b.c" gives "j.a.b", while "j.a" and "j.a.b" give "j.a". Otherwise the first
	 * token is kept.
	 */
	private String getRealFieldKey(AbstractColumnDesc desc) {
		String fieldKey = desc.getFieldKey();

		if ((this.entityType instanceof QueryEntityType)) {
			QueryEntityType qet = (QueryEntityType) this.entityType;
			String[] fieldStr = fieldKey.split("\\.");

			if (fieldStr.length == 1) {
				return fieldStr[0];
			}

			List<JoinEntity> entitys = qet.getJoinEntitys();

			if (!isSubEntityField(entitys, fieldStr[0])) {
				if (fieldStr.length >= 3) {
					return fieldStr[0] + "." + fieldStr[1];
				}
				return fieldStr[0];
			}
			if (fieldStr.length >= 4) {
				return fieldStr[0] + "." + fieldStr[1] + "." + fieldStr[2];
			}
			return fieldStr[0] + "." + fieldStr[1];
		}

		// The delimiter string holds two characters, backslash and dot, so either one ends the
		// first token.
		StringTokenizer tokens = new StringTokenizer(fieldKey, "\\.");
		return tokens.nextToken();
	}

	private boolean isSubEntityField(List<JoinEntity> entitys, String entityNumber) {

		for (JoinEntity entity : entitys) {
			// An exact, case-sensitive match on the entity name or its alias.
			if ((entityNumber.equals(entity.getEntityName())) || (entityNumber.equals(entity.getAlias()))) {
				return true;
			}
		}

		return false;
	}
}
