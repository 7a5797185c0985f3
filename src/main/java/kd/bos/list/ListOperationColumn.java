/*
 * Describes an operation column of a list, holding operation items and display settings as
 * metadata properties, and builds the client column model for it. createColumn extends the
 * parent's map with a dataIndex, an operate editor, header, width and entity name. The editor
 * lists each non-null item's control after matching the item's operation key against the entity's
 * operations and copying that operation's permission onto the item. A submitandnew key is resolved
 * as submit. The column adds no fields to the list's field set and is never hidden by field read
 * rules.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.permission.api.FieldControlRule;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ListOperationColumn extends AbstractListContainerColumn {

	/**
	 * Passed to the client as the editor's showType.
	 */
	private int operationColumnShowStyle;
	private LocaleString name;

	@SimplePropertyAttribute
	public int getOperationColumnShowStyle() {
		return operationColumnShowStyle;
	}

	public void setOperationColumnShowStyle(int showStyle) {
		operationColumnShowStyle = showStyle;
	}

	/**
	 * The getter returns this list itself, so createColumn iterates whatever it holds at the time
	 * it is called.
	 */
	private List<OperationColItem> operationColItems = new ArrayList<>();
	boolean isSplit;

	@SimplePropertyAttribute
	public LocaleString getName() {
		return this.name;
	}

	public void setName(LocaleString name) {
		// The parent's caption is set from the same value, which keeps it and name in step.
		this.setCaption(name);
		this.name = name;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = OperationColItem.class)
	public List<OperationColItem> getOperationColItems() {
		return operationColItems;
	}

	public void setOperationColItems(List<OperationColItem> operationColItems) {
		this.operationColItems = operationColItems;
	}

	@SimplePropertyAttribute(name = "Split")
	public boolean isSplit() {
		return isSplit;
	}

	public void setSplit(boolean isSplit) {
		this.isSplit = isSplit;
	}

	/**
	 * The initial 11 matches the DefaultValueAttribute declared on the getter.
	 */
	private int visible = 11;

	@Override
	@SimplePropertyAttribute
	@DefaultValueAttribute(value="11")
	public int getVisible() {
		return visible;
	}

	@Override
	public void setVisible(int visible) {
		this.visible = visible;
	}

	@Override
	public Map<String, Object> createColumn(MainEntityType entityType ) {
		Map<String,Object> col =  super.createColumn(entityType);

		// These puts replace any same-named entries already in the parent's map.
		col.put("dataIndex",this.getListFieldKey());
		col.put("editor", createEditor(entityType));
		col.put("header", this.getName());
		col.put("type", "operate");
		col.put("w", this.getWidth());
		col.put("entity", entityType.getName());
		// issp is written only when true.
		if (isSplit()) {
			col.put("issp", isSplit());
		}
		return col;
	}

	/**
	 * Always false, so field control rules never mark this column unreadable.
	 */
	public boolean isCanNotRead(FieldControlRule fieldControlRule) {
		return false;
	}

	/**
	 * Empty: an operation column adds no fields to the field set.
	 */
	@Override
	public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry, boolean isListShowParameter, boolean isLookUp) {
	}

	private Map<String,Object> createEditor(MainEntityType entityType){
		Map<String, Object> editor = new HashMap<String, Object>();

		editor.put("type", "operate");
		List<Map<String,Object>> items = new ArrayList<>(10);
		for (OperationColItem item : this.operationColItems) {
			// Runs before the null check, but setColItemPermissionId returns early on null, and
			// the null item is then skipped.
			setColItemPermissionId(entityType,item);
			if(item == null){
				continue;
			}
			items.add(item.createControl());
		}
		editor.put("opr", items);
		editor.put("showType", this.getOperationColumnShowStyle());
		return editor;
	}

	private void setColItemPermissionId(MainEntityType entityType, OperationColItem item) {
		if (item == null)
			return;
		// Example: an item key of "SubmitAndNew" looks up the "submit" operation, so both items
		// end up with the same permission id.
		String opk = "submitandnew".equalsIgnoreCase(item.getOperationKey())? "submit": item.getOperationKey();
		// Only the first matching operation is used. If none matches, the item keeps its current
		// permission id.
		EntityMetadataCache.getDataEntityOperate(entityType.getName()).stream().filter( op -> StringUtils.equals(opk, op.get("key"))).findFirst().ifPresent(op -> {
			// A blank permission leaves the item's permission id unchanged rather than clearing
			// it.
			if (StringUtils.isBlank(op.get("permission")))
				return;
			item.setPermissionId(op.get("permission"));
		});
	}
}
