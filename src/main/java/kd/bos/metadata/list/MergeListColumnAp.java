/*
 * Builds the runtime MergeListColumn for list columns grouped under one header. Its sort/filter
 * setting names one child column by control key. At build time that column's field is validated
 * against the entity, which a dynamic form finds through the enclosing BillListAp. The field id is
 * then either handed to the runtime column or cleared, and when no column matches every child
 * column is marked instead. Caption, alignment, width, colors and visibility are copied after the
 * inherited properties.
 */
package kd.bos.metadata.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.container.Container;
import kd.bos.list.MergeListColumn;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MergeListColumnAp extends ContainerAp<MergeListColumn> {

	private static final long serialVersionUID = -4428004592089106237L;

	private List<ControlAp<?>> controls = new ArrayList<>();

	/**
	 * Holds a control key looked up with formMetadata.getItem, not a field id; the runtime column
	 * receives the matched column's list field id instead.
	 */
	private String sortFilterField;

	@SimplePropertyAttribute
	public String getSortFilterField() {
		return this.sortFilterField;
	}

	public void setSortFilterField(String sortFilterField) {
		this.sortFilterField = sortFilterField;
	}

	public List<ControlAp<?>> getControls() {
		return controls;
	}

	public void setControls(List<ControlAp<?>> controls) {
		this.controls = controls;
	}

	@Override
	protected MergeListColumn createRuntimeControl() {
		return new MergeListColumn();
	}

	/**
	 * Walks parentId links upward through formMetadata and returns the first ancestor that is a
	 * BillListAp. Returns null once an ancestor id does not resolve to an item.
	 */
	private BillListAp getBillListAp(ControlAp<?> parent) {

		ControlAp<?> parentItem = formMetadata.getItem(parent.getParentId());
		if (parentItem instanceof BillListAp) {
			return (BillListAp) parentItem;
		}
		if (parentItem != null) {
			return getBillListAp(parentItem);
		}
		return null;
	}

	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {

		MergeListColumn mergeListColumn = (MergeListColumn) ctl;
		ControlAp<?> item = formMetadata.getItem(getSortFilterField());
		if (item instanceof ListColumnAp) {
			ListColumnAp listColumnAp = (ListColumnAp) item;
			mergeListColumn.setSortFilterField(listColumnAp.getListFieldId());
			listColumnAp.setColumnOrderAndFilter("0");
			Field field = null;
			// For a dynamic form the field comes from the entity bound to the enclosing
			// BillListAp. It is read as design metadata with the context's app group and upgrade
			// strategy. In a gray build where that read returns null, a fresh reader loads it by
			// entity category instead. Without an enclosing list or a non-blank entity id, field
			// stays null.
			if (formMetadata.getModelType().equals("DynamicFormModel")) {
				String entityId = null;
				BillListAp billListAp = getBillListAp(this);
				if (billListAp != null) {
					entityId = billListAp.getEntityId();
				}
				if (StringUtils.isNotBlank(entityId)) {
					MetadataReader metadataReader = new MetadataReader();
					MetaBuildContext ctx = formMetadata.getBuildContext();
					if (ctx != null) {
						metadataReader.setAppGroup(ctx.getRebuildAppGroup());
						metadataReader.setUpgradeStrategy(ctx.getUpgradeStrategy());
					}
					EntityMetadata newEntityMetadata = (EntityMetadata) metadataReader.readMeta(entityId, OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
					if (newEntityMetadata == null && ctx != null && ctx.isGray()) {
						metadataReader = new MetadataReader();
						newEntityMetadata = (EntityMetadata) metadataReader.readMeta(entityId, MetaCategory.Entity);
					}
					if (newEntityMetadata != null) {
						// Only the part of the list field id before the first dot is looked up.
						field = newEntityMetadata.getFieldByKey(listColumnAp.getListFieldId().split("\\.")[0]);
					}
				}
			} else {
				field = formMetadata.getEntityMetadata().getFieldByKey(listColumnAp.getListFieldId().split("\\.")[0]);
			}
			// A missing field or a multi-select base data field records an error and clears the
			// runtime sort/filter field. The chosen column keeps the order/filter value "0" set
			// above.
			if (field == null) {
				formMetadata.getEntityMetadata().addError(new ErrorInfo(ResManager.loadKDString("合并列表字段所绑定的排序过滤字段不存在，请重新设置。", "MergeListColumnAp_0", "bos-form-core", new Object[0])));
				mergeListColumn.setSortFilterField("");
			} else if (field instanceof MulBasedataField) {
				formMetadata.getEntityMetadata().addError(new ErrorInfo(ResManager.loadKDString("合并列表字段所绑定的排序过滤字段无效，请重新设置。", "MergeListColumnAp_1", "bos-form-core", new Object[0])));
				mergeListColumn.setSortFilterField("");
			}
		} else {
			// Reached when the key is null or does not name a list column. The runtime column gets
			// an empty sort/filter field, and each direct child list column gets order/filter
			// value "1".
			mergeListColumn.setSortFilterField("");
			for (ControlAp<?> controlAp : this.getItems()) {
				if (controlAp instanceof ListColumnAp) {
					((ListColumnAp) controlAp).setColumnOrderAndFilter("1");
				}
			}
		}

		super.setRuntimeSimpleProperties(ctl);

		// The caption comes from this container's name; the remaining values copy the container's
		// own layout settings.
		mergeListColumn.setCaption(getName());
		mergeListColumn.setTextAlign(getTextAlign());
		mergeListColumn.setWidth(getWidth());
		mergeListColumn.setForeColor(getForeColor());
		mergeListColumn.setVisible(getVisibleValue());
		mergeListColumn.setTableHeaderCellBackColor(getTableHeaderCellBackColor());
	}
}
