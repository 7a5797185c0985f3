/*
 * Describes a list grid at design time and turns it into two outputs: createControl emits a map of
 * client keys, and setRuntimeSimpleProperties fills a ListGridView runtime control. Before copying
 * properties, the runtime step checks summary-enabled decimal columns against the entity behind
 * the list and switches off summaries that cannot work, recording one error for all of them. For a
 * query list that entity is the edit entity; otherwise it is the form's own entity. Saved freeze
 * settings are rebuilt so they follow the current columns. Several values equal to their defaults
 * are not pushed at all, so the runtime grid keeps its own.
 */
package kd.bos.metadata.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.rule.ClientBR;
import kd.bos.form.container.Container;
import kd.bos.list.ListGridView;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.metadata.entity.businessfield.ExchangeRateField;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.IListGridViewAp;
import kd.bos.metadata.form.rule.ClientRule;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ListGridViewAp extends ContainerAp<ListGridView> implements IListGridViewAp {

	public static final String GENLISTID = "gridview";

	/**
	 * "-1" is the default, and setRuntimeSimpleProperties treats it as unset; only other non-blank
	 * values reach the runtime grid.
	 */
	private String toolbarLocation = "-1";
	private boolean showSelectInfo = true;

	@SimplePropertyAttribute(name = "ToolbarLocation")
	@DefaultValueAttribute("-1")
	public String getToolbarLocation() {
		return this.toolbarLocation;
	}

	public void setToolbarLocation(String toolbarLocation) {
		this.toolbarLocation = toolbarLocation;
	}

	@SimplePropertyAttribute(name = "ShowSelectInfo")
	@DefaultValueAttribute("true")
	public boolean isShowSelectInfo() {
		return this.showSelectInfo;
	}

	public void setShowSelectInfo(boolean showSelectInfo) {
		this.showSelectInfo = showSelectInfo;
	}

	/**
	 * A non-null list is both emitted under "rules" by createControl and converted one by one into
	 * ClientBR runtime rules.
	 */
	private List<ClientRule> clientRules = new ArrayList<ClientRule>();

	/**
	 * Sent to the client as "phide" and copied to the runtime grid.
	 */
	private boolean paginationHide;

	@CollectionPropertyAttribute(collectionItemPropertyType = ClientRule.class)
	public List<ClientRule> getClientRules() {
		return this.clientRules;
	}

	public void setClientRules(List<ClientRule> clientRules) {
		this.clientRules = clientRules;
	}

	@SimplePropertyAttribute(name = "PaginationHide")
	public boolean isPaginationHide() {
		return this.paginationHide;
	}

	public void setPaginationHide(boolean paginationHide) {
		this.paginationHide = paginationHide;
	}

	/**
	 * 12 matches the annotated default; setRuntimeSimpleProperties passes the size on only when it
	 * differs from 12.
	 */
	private int titleFontSize = 12;
	private boolean titleAutoWrap;

	@SimplePropertyAttribute
	@DefaultValueAttribute("12")
	public int getTitleFontSize() {
		return titleFontSize;
	}

	public void setTitleFontSize(int titleFontSize) {
		this.titleFontSize = titleFontSize;
	}

	@SimplePropertyAttribute(name = "TitleAutoWrap")
	public boolean isTitleAutoWrap() {
		return titleAutoWrap;
	}

	public void setTitleAutoWrap(boolean titleAutoWrap) {
		this.titleAutoWrap = titleAutoWrap;
	}

	private boolean showSelCheckbox = true;
	private String rowHeight;
	private String maxRowHeight;
	private boolean autoRowHeight;
	private String headHeight;
	private String columnWidthStyle;
	private boolean detailEntry;
	private String formDetailId;
	private String formDetailHeight;
	private boolean formDetailAutoHeight;

	private int orderAndFilter;

	@SimplePropertyAttribute(name = "ShowSelCheckbox")
	@DefaultValueAttribute("true")
	public boolean isShowSelCheckbox() {
		return this.showSelCheckbox;
	}

	public void setShowSelCheckbox(boolean showSelCheckbox) {
		this.showSelCheckbox = showSelCheckbox;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("default,lookup,init,new,edit,view,submit,audit")
	public String getVisible() {
		return this.visible;
	}

	public void setVisible(String visible) {
		// A null argument falls back to the full default scene list, matching the constructor and
		// annotation default, so this setter never stores null.
		this.visible = visible == null ? "default,lookup,init,new,edit,view,submit,audit" : visible;
	}

	/**
	 * Sets the inherited visible field to the same default, so a new grid already lists every
	 * scene before any properties are loaded.
	 */
	public ListGridViewAp() {
		this.visible = "default,lookup,init,new,edit,view,submit,audit";
	}

	@SimplePropertyAttribute
	public String getRowHeight() {
		return this.rowHeight;
	}

	public void setRowHeight(String rowHeight) {
		this.rowHeight = rowHeight;
	}

	@SimplePropertyAttribute
	public String getMaxRowHeight() {
		return this.maxRowHeight;
	}

	public void setMaxRowHeight(String maxRowHeight) {
		this.maxRowHeight = maxRowHeight;
	}

	@SimplePropertyAttribute(name = "AutoRowHeight")
	public boolean isAutoRowHeight() {
		return this.autoRowHeight;
	}

	public void setAutoRowHeight(boolean autoRowHeight) {
		this.autoRowHeight = autoRowHeight;
	}

	@SimplePropertyAttribute
	public String getHeadHeight() {
		return this.headHeight;
	}

	public void setHeadHeight(String headHeight) {
		this.headHeight = headHeight;
	}

	@SimplePropertyAttribute(name = "ColumnWidthStyle")
	public String getColumnWidthStyle() {
		return this.columnWidthStyle;
	}

	public void setColumnWidthStyle(String columnWidthStyle) {
		this.columnWidthStyle = columnWidthStyle;
	}

	@SimplePropertyAttribute(name = "DetailEntry")
	public boolean isDetailEntry() {
		return this.detailEntry;
	}

	public void setDetailEntry(boolean detailEntry) {
		this.detailEntry = detailEntry;
	}

	@SimplePropertyAttribute
	public String getFormDetailId() {
		return this.formDetailId;
	}

	public void setFormDetailId(String formDetailId) {
		this.formDetailId = formDetailId;
	}

	@SimplePropertyAttribute
	public String getFormDetailHeight() {
		return this.formDetailHeight;
	}

	public void setFormDetailHeight(String formDetailHeight) {
		this.formDetailHeight = formDetailHeight;
	}

	@SimplePropertyAttribute(name = "FormDetailAutoHeight")
	public boolean isFormDetailAutoHeight() {
		return this.formDetailAutoHeight;
	}

	public void setFormDetailAutoHeight(boolean formDetailAutoHeight) {
		this.formDetailAutoHeight = formDetailAutoHeight;
	}

	@SimplePropertyAttribute(name = "OrderAndFilter")
	public int getOrderAndFilter() {
		return orderAndFilter;
	}

	public void setOrderAndFilter(int orderAndFilter) {
		this.orderAndFilter = orderAndFilter;
	}

	/**
	 * Empty by default; it is sent as "pt" in the client map and also copied to the runtime grid.
	 */
	private String pageType = "";

	public void setPageType(String type) {
		this.pageType = type;
	}

	@SimplePropertyAttribute(name = "PageType")
	public String getPageType() {
		return pageType;
	}

	/**
	 * 冻结列配置表
	 */
	private List<Map<String, String>> freezeList;

	@SimplePropertyAttribute
	public List<Map<String, String>> getFreezeList() {
		return freezeList;
	}

	public void setFreezeList(List<Map<String, String>> freezeList) {
		this.freezeList = freezeList;
	}

	@Override
	public Map<String, Object> createControl() {

		Map<String, Object> ctl = super.createControl();

		// These keys have constant values; only "phide" and "pt" vary with this object's state.
		ctl.put("type", "grid");

		ctl.put("phide", this.paginationHide);
		ctl.put("rk", "rk");
		ctl.put("seq", "fseq");
		ctl.put("pt", getPageType());

		// When clientRules was set to null, the "rules" key is left out entirely rather than
		// written as null.
		if (this.clientRules != null) {
			ctl.put("rules", this.clientRules);
		}

		return ctl;
	}

	@Override
	protected ListGridView createRuntimeControl() {
		return new ListGridView();
	}

	protected void setRuntimeSimpleProperties(Container ctl) {

		// 启用合计的数值列若引用基础资料或汇率字段（查询列表中找不到字段时亦同），取消合计并记录错误
		final Set<String> listFields = new HashSet<>();
		// For a non-query model this empty EntityMetadata is never read. For a query list, model
		// type "QueryListModel", it is replaced by the design metadata of the entity named by the
		// first QueryEntity item. That read uses the build context's upgrade strategy when a
		// context exists.
		EntityMetadata entityMetadata = new EntityMetadata();
		if ("QueryListModel".equals(formMetadata.getModelType())) {
			String editEntityNum = ((QueryEntity) formMetadata.getEntityMetadata().getItems().get(0)).getEntityName();
			MetadataReader metadataReader = new MetadataReader();
			MetaBuildContext context = formMetadata.getBuildContext();
			if (context != null) {
				metadataReader.setUpgradeStrategy(context.getUpgradeStrategy());
			}
			final String editEntityId = metadataReader.loadIdByNumber(editEntityNum, MetaCategory.Entity);
			entityMetadata = (EntityMetadata) metadataReader.readMeta(editEntityId,
					OrmUtils.getDataEntityType(DesignEntityMeta.class), true);

		}
		// Only DecimalListColumnAp items are checked. The lookup key is the list field id up to
		// its first dot, so "material.name" resolves field "material". A summary flag of 1 is
		// cleared to 0 when that field is a base-data or exchange-rate field. In a query list it
		// is also cleared when the edit entity has no such field.
		for (ControlAp<?> ctlAp : this.getItems()) {
			if (ctlAp instanceof DecimalListColumnAp) {
				DecimalListColumnAp listColumnAp = (DecimalListColumnAp) ctlAp;
				EntityItem<?> entityItem = null;
				Field fieldByKey;
				if ("QueryListModel".equals(formMetadata.getModelType())) {
					fieldByKey = entityMetadata.getFieldByKey(listColumnAp.getListFieldId().split("\\.")[0]);
				} else {
					fieldByKey = formMetadata.getEntityMetadata().getFieldByKey(listColumnAp.getListFieldId().split("\\.")[0]);
				}
				boolean summaryUnsupported = listColumnAp.getSummary() == 1
						&& (fieldByKey instanceof IBasedataField || fieldByKey instanceof ExchangeRateField
						|| ("QueryListModel".equals(formMetadata.getModelType()) && fieldByKey == null));
				if (summaryUnsupported) {
					// Each column name is wrapped in localized quote marks and collected in a set,
					// so a repeated name appears only once in the error text.
					listFields.add(ResManager.loadKDString("“", "Sign_0", "bos-metadata", new Object[0]) + listColumnAp.getName() + ResManager.loadKDString("”", "Sign_1", "bos-metadata", new Object[0]));
					listColumnAp.setSummary(0);
				}
			}
		}
		// One error lists every offending column, joined by a localized separator. It is added to
		// the form's entity metadata and the build carries on.
		if (!listFields.isEmpty()) {
			formMetadata.getEntityMetadata().addError(new ErrorInfo(String.format(
					ResManager.loadKDString("列表引用字段%s不支持合计，请更改配置。",
							"ListGridViewAp_0", "bos-metadata", new Object[0]),
					String.join(ResManager.loadKDString("、", "Sign_2", "bos-metadata", new Object[0]),
							listFields))));
		}

		super.setRuntimeSimpleProperties(ctl);

		// ctl must be the ListGridView from createRuntimeControl; the cast fails for any other
		// Container.
		ListGridView gridView = (ListGridView) ctl;
		gridView.setVisible(getVisibleValue());

		gridView.setPaginationHide(isPaginationHide());
		gridView.setShowSelCheckbox(isShowSelCheckbox());
		gridView.setAutoRowHeight(isAutoRowHeight());
		gridView.setRowHeight(getRowHeight());
		gridView.setMaxRowHeight(getMaxRowHeight());
		gridView.setHeadHeight(getHeadHeight());
		gridView.setDetailEntry(isDetailEntry());

		// A blank style leaves the runtime grid's own value untouched.
		if (StringUtils.isNotBlank(getColumnWidthStyle())) {
			gridView.setColumnWidthStyle(getColumnWidthStyle());
		}

		gridView.setPageType(getPageType());

		// The stored detail form is an id, and the runtime grid receives the entity number looked
		// up from it. The upgrade strategy is applied only when both formMetadata and its build
		// context exist. A blank id skips the lookup and the setter.
		if (StringUtils.isNotBlank(getFormDetailId())) {
			MetadataReader reader = new MetadataReader();
			if (formMetadata != null) {
				MetaBuildContext context = formMetadata.getBuildContext();
				if (context != null) {
					reader.setUpgradeStrategy(context.getUpgradeStrategy());
				}
			}
			gridView.setFormDetailId(reader.getEntityNumberById(getFormDetailId()));
		}
		gridView.setFormDetailHeight(getFormDetailHeight());
		gridView.setFormDetailAutoHeight(isFormDetailAutoHeight());
		gridView.setOrderAndFilter(getOrderAndFilter());

		// Each ClientRule builds its runtime rule with a null argument. The grid's rules are
		// replaced only when clientRules is non-null.
		if (getClientRules() != null) {
			List<ClientBR> eRules = new ArrayList<ClientBR>();
			for (ClientRule rule : this.clientRules) {
				eRules.add(rule.buildEntityRule(null));
			}
			gridView.setClientRules(eRules);
		}

		// These four settings are pushed only when they differ from their defaults: blank or -1
		// location, showSelectInfo true, font size 12, auto wrap false. At the defaults the
		// ListGridView keeps whatever it already holds.
		if (StringUtils.isNotBlank(toolbarLocation) && !"-1".equals(toolbarLocation)) {
			gridView.setToolbarLocation(toolbarLocation);
		}

		if (!showSelectInfo) {
			gridView.setShowSelectInfo(false);
		}

		if (getTitleFontSize() != 12) {
			gridView.setTitleFontSize(getTitleFontSize());
		}

		if (isTitleAutoWrap()) {
			gridView.setTitleAutoWrap(isTitleAutoWrap());
		}
		// 冻结列
		gridView.setFreezeList(handleFreezeList(getFreezeList()));
	}

	/**
	 * This override has no body, so it adds nothing to ctl.
	 */
	protected void createChildControls(Map<String, Object> ctl) {
	}

	/**
	 * When freezeList is null or empty, returns an empty list. Otherwise returns one entry per
	 * current grid item, in getItems order. Saved entries are matched by "freezelistkey_listname",
	 * where the key part is the list field id for a ListColumnAp and the control key for other
	 * items. For example, field "billno" named "Number" matches "billno_Number". Entries for
	 * removed columns are dropped, and new columns get isfreeze "false".
	 */
	private List<Map<String, String>> handleFreezeList(List<Map<String, String>> freezeList) {
		List<Map<String, String>> newFreezeList = new ArrayList<>(getItems().size());

		if (!CollectionUtils.isEmpty(freezeList)) {
			// For duplicate keys the later saved entry wins. Matched entries are the same map
			// instances taken from freezeList.
			Map<String, Map<String, String>> listMap = freezeList.stream().collect(Collectors.toMap(x -> x.get("freezelistkey") + "_" + x.get("listname"), v -> v, (k, v) -> v));

			for (ControlAp<?> item : getItems()) {
				Map<String, String> map = new HashMap<>(1);
				String colkey = item.getKey();

				if (item instanceof ListColumnAp) {
					ListColumnAp col = (ListColumnAp) item;
					colkey = col.getListFieldId();
				}

				String key = colkey + "_" + item.getName().toString();
				if (listMap.containsKey(key)) {
					map = listMap.get(key);
				} else {
					map.put("freezelistkey", colkey);
					map.put("listname", String.valueOf(item.getName()));
					map.put("isfreeze", "false");
				}
				newFreezeList.add(map);
			}
		}
		return newFreezeList;
	}
}
