/*
 * Describes a list column bound to a combo field, adding a show style and building the client
 * editor with its drop-down store. To fill the store, it finds the enclosing BillListAp through
 * the parent chain and takes that list's entity id. It then follows the column's dotted list field
 * id through the entity's fields, stepping into the base entity of each basedata field until a
 * ComboField is reached, whose items become ValueMapItems. Entity metadata is read with
 * MetadataReader under the form's build context. The show style is also copied to the runtime
 * ComboListColumn and read back from property maps.
 */
package kd.bos.metadata.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.list.ComboListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ViewCommonUtil;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.sdk.annotation.SdkPublic;

/**
 * <pre>
 * 描述： 列表选项字段AP。
 * 
 * 适用范围/场景：用于描述表单的选项字段。
 * 
 * 特殊约束：无
 * </pre>
 */
@SdkPublic
public class ComboListColumnAp extends ListColumnAp {

    private static final long serialVersionUID = 5968874513700822052L;

    /**
     * 分类样式
     *
     * @return
     */
    @SimplePropertyAttribute
    public int getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    /**
     * 分类样式
     */
    private int showStyle;


    @Override
    protected ListColumn createRuntimeControl() {
        return new ComboListColumn();
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        // Only a positive style is written, here and in the editor; 0 or a negative value is
        // omitted.
        if (getShowStyle() > 0) {
            ctl.put("showStyle", getShowStyle());
        }
        return ctl;
    }

    @Override
    protected void setRuntimeSimpleProperties(ListColumn ctl) {
        super.setRuntimeSimpleProperties(ctl);
        ComboListColumn comboListColumn = (ComboListColumn) ctl;
        comboListColumn.setShowStyle(getShowStyle());
    }

    /**
     * Walks up parent ids through formMetadata, starting from the given control's parent, and
     * returns the first BillListAp. It returns null once an id resolves to no item, as at the top
     * of the tree.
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
    protected Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        editor.put("type", "combo");
        if (getShowStyle() > 0) {
            editor.put("showStyle", getShowStyle());
        }
        // fileType is 0 when the title is shown and 1 when it is hidden.
        int fieldStyle = this.isShowTitle() ? 0 : 1;
        editor.put("fileType", fieldStyle);
        // 添加下拉框选项
        this.createStore(editor);
        return editor;
    }

    private void createStore(Map<String, Object> editor) {
        formMetadata.getEntityMetadata();
        String entityId = null;
        BillListAp billListAp = this.getBillListAp(this);
        if (billListAp != null) {
            entityId = billListAp.getEntityId();
        }
        // Splits the list field id at its first dot: "customer.group.status" gives firstKey
        // "customer" and restKey "group.status", while "billstatus" gives an empty restKey.
        // listFieldId must be non-null here; without an enclosing bill list entityId stays null
        // and the store comes out empty.
        String listFieldId = this.getListFieldId();
        String firstKey = listFieldId.split("\\.")[0];
        String restKey = listFieldId.substring(firstKey.length());
        if (restKey.startsWith(".")) {
            restKey = restKey.substring(1);
        }
        List<ValueMapItem> valueMapItems = this.createStore(entityId, firstKey, restKey);
        editor.put("st", ViewCommonUtil.getStore(this.getShowStyle(), valueMapItems));
    }

    private List<ValueMapItem> createStore(String entityId, String fieldKey, String restKey) {
        Field<?> field = null;
        EntityMetadata newEntityMetadata = null;
        // Without an entity id no metadata is read, field stays null and an empty list is
        // returned.
        if (StringUtils.isNotEmpty(entityId)) {
            MetadataReader metadataReader = new MetadataReader();
            MetaBuildContext ctx = formMetadata.getBuildContext();
            if (ctx != null) {
                metadataReader.setAppGroup(ctx.getRebuildAppGroup());
                metadataReader.setUpgradeStrategy(ctx.getUpgradeStrategy());
            }
            newEntityMetadata = (EntityMetadata) metadataReader.readMeta(entityId, OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
            // In a gray build context, a miss under the design entity type is retried with a fresh
            // reader by MetaCategory.Entity, which does not carry over the app group or upgrade
            // strategy.
            if (newEntityMetadata == null && ctx != null && ctx.isGray()) {
                metadataReader = new MetadataReader();
                newEntityMetadata = (EntityMetadata) metadataReader.readMeta(entityId, MetaCategory.Entity);
            }
            if (newEntityMetadata != null) {
                field = newEntityMetadata.getFieldByKey(fieldKey);
            }
        }
        List<ValueMapItem> valueMapItems = new ArrayList<>();
        // A remaining path through a basedata field recurses into that field's base entity with
        // the next segment. Tracing "customer.group.status" gives (entity, customer,
        // group.status), then (customer's base entity, group, status), then (group's base entity,
        // status, ""), where a ComboField status yields the items. Any other field type with a
        // remaining path falls through to the combo check below.
        if (StringUtils.isNotEmpty(restKey) && field instanceof BasedataField) {
            String firstKey = restKey.split("\\.")[0];
            String lastKey = restKey.substring(firstKey.length());
            if (lastKey.startsWith(".")) {
                lastKey = lastKey.substring(1);
            }
            return this.createStore(((BasedataField) field).getBaseEntityId(), firstKey, lastKey);
        }
        if (field instanceof ComboField) {
            // Each combo item's image key, value and caption become one ValueMapItem, in item
            // order; a missing or non-combo field gives an empty list.
            for (ComboItem comboItem : ((ComboField) field).getItems()) {
                valueMapItems.add(new ValueMapItem(comboItem.getImageKey(), comboItem.getValue(), comboItem.getCaption()));
            }
        }
        return valueMapItems;
    }

    @Override
    public void setProperties(Map<String, Object> props) {
        super.setProperties(props);
        // The stored value must be an Integer, since the cast fails for any other type; a missing
        // key keeps the current style.
        Object showStyleObject = props.get("ShowStyle");
        if (showStyleObject != null) {
            this.setShowStyle((Integer) showStyleObject);
        }
    }

}
