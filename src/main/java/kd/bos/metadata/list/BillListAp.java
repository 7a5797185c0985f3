/*
 * Holds the design-time settings of a bill list container and turns them into two outputs. The
 * settings cover paging, selection, sorting, filtering, summary columns, multi-currency fields and
 * tips. createControl emits the client control map as an advgrid with fixed row-key and sequence
 * entries, and adds the optional entries only when they are set. setRuntimeSimpleProperties copies
 * the same settings onto a runtime BillList. Before that, it prunes the multi-currency list
 * against the owning form's entity and resolves the stored entity id to an entity number through
 * MetadataReader. Both methods use the inherited formMetadata without a null check, so it must be
 * set before either runs; building whole runtime form metadata is handed to
 * ListRuntimeMetaBuilder.
 */
package kd.bos.metadata.list;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.MulCurrencyField;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.container.Container;
import kd.bos.list.BillList;
import kd.bos.list.FieldSort;
import kd.bos.list.MulCurrencyFields;
import kd.bos.list.SummaryFieldIds;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.IBillListAp;
import kd.bos.metadata.form.RuntimeFormMeta;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

/**
 * <pre>
 * 描述： 定义 列表界面的AP类。
 * 
 * 适用范围/场景： 列表界面。
 * 
 * 特殊约束：
 * </pre>
 */
@SdkPublic
public class BillListAp extends ContainerAp<BillList> implements IBillListAp {
	/** 列表容器ID */
	public static final String GENLISTID = "_BillList_";
	private static final String ENTITYDESIGN_TABLE = "T_META_ENTITYDESIGN";
	/**
	 * Key under which createControl publishes the filter flag.
	 */
	private static final String HAS_FILTER = "hasFilter";
	public static final String BOS_METADATA = "bos-metadata";

	/**
	 * Kept as a string; the initializer matches the declared default of "0".
	 */
	private String queryType = "0";

	@SimplePropertyAttribute
	@DefaultValueAttribute("0")
	public String getQueryType() {
		return queryType;
	}

	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	private boolean defaultOrder = true;

	/**
	 * 默认排序
	 *
	 * @return
	 */
	@SimplePropertyAttribute(name = "DefaultOrder")
	@DefaultValueAttribute("true")
	public boolean isDefaultOrder() {
		return this.defaultOrder;
	}

	public void setDefaultOrder(boolean defaultOrder) {
		this.defaultOrder = defaultOrder;
	}

	/**
	 * Starts as an empty list rather than null, so a list with no designed sort still hands a list
	 * to the runtime control; the setter can still replace it with null.
	 */
	private List<FieldSort> sortSetting = new ArrayList<FieldSort>();
	/**
	 * 是否保持子单据体排序
	 */
	private boolean keepEntrySeqOrder;
	/**
	 * 多字段排序。
	 */
	private boolean multiOrder;

	/**
	 * 排序设置
	 *
	 * @return
	 */
	@CollectionPropertyAttribute(name = "SortSetting", collectionItemPropertyType = FieldSort.class)
	public List<FieldSort> getSortSetting() {
		return this.sortSetting;
	}

	public void setSortSetting(List<FieldSort> sortSetting) {
		this.sortSetting = sortSetting;
	}

	/**
	 * 是否保持子单据体排序
	 *
	 * @return
	 */
	@SimplePropertyAttribute(name = "KeepEntrySeqOrder")
	@DefaultValueAttribute("false")
	public boolean isKeepEntrySeqOrder() {
		return keepEntrySeqOrder;
	}

	public void setKeepEntrySeqOrder(boolean keepEntrySeqOrder) {
		this.keepEntrySeqOrder = keepEntrySeqOrder;
	}

	/**
	 * 多字段排序。
	 *
	 * @return
	 */
	@SimplePropertyAttribute(name = "MultiOrder")
	@DefaultValueAttribute("false")
	public boolean isMultiOrder() {
		return multiOrder;
	}

	public void setMultiOrder(boolean multiOrder) {
		this.multiOrder = multiOrder;
	}

	/**
	 * 是否全选
	 */
	private boolean selectedAll = true;
	/**
	 * 过滤条件。
	 */
	private transient FilterCondition filter;

	/**
	 * 合计列的字段ID
	 */
	private String summaryFieldId;
	/**
	 * 合计列的字段ID集合
	 */
	private SummaryFieldIds summaryFieldIds;

	/**
	 * 是否全选
	 *
	 * @return
	 */
	@SimplePropertyAttribute(name = "SelectedAll")
	@DefaultValueAttribute("true")
	public boolean isSelectedAll() {
		return selectedAll;
	}

	public void setSelectedAll(boolean selectedAll) {
		this.selectedAll = selectedAll;
	}

	/**
	 * 过滤条件。
	 *
	 */

	@ComplexPropertyAttribute
	public FilterCondition getFilter() {
		return filter;
	}

	public void setFilter(FilterCondition filter) {
		this.filter = filter;
	}

	/**
	 * 合计列的字段ID
	 *
	 * @return
	 */
	@SimplePropertyAttribute
	public String getSummaryFieldId() {
		return this.summaryFieldId;
	}

	public void setSummaryFieldId(String summaryFieldId) {
		this.summaryFieldId = summaryFieldId;
	}

	/**
	 * 合计列的字段ID集合
	 *
	 */
	@ComplexPropertyAttribute
	public SummaryFieldIds getSummaryFieldIds() {
		return summaryFieldIds;
	}

	public void setSummaryFieldIds(SummaryFieldIds summaryFieldIds) {
		this.summaryFieldIds = summaryFieldIds;
	}

	/**
	 * Only a true value is forwarded, both to the runtime list and to the client map; false leaves
	 * each at its own default.
	 */
	private boolean hasFilter = false;

	@SimplePropertyAttribute(name = "HasFilter")
	@DefaultValueAttribute("false")
	public boolean isHasFilter() {
		return hasFilter;
	}

	public void setHasFilter(boolean hasFilter) {
		this.hasFilter = hasFilter;
	}

	/**
	 * 是否多选
	 *
	 */
	private boolean multi = true;

	/**
	 * 是否多选
	 *
	 * @return
	 */
	@SimplePropertyAttribute(name = "Multi")
	@DefaultValueAttribute("true")
	public boolean isMulti() {
		return multi;
	}

	public void setMulti(boolean multi) {
		this.multi = multi;
	}

	/**
	 * 列表每页显示的数据条目数。默认20条。
	 *
	 */
	private int pageRow = 20;

	/**
	 * 默认显示的列表视图。
	 *
	 */
	private String defaultView;

	/**
	 * 多币别字段
	 */
	private MulCurrencyFields mulCurrencyFields;

	/**
	 * Holds an entity id, not a number; setRuntimeSimpleProperties translates it into the entity
	 * number that is set on the runtime list.
	 */
	private String entityId;

	/**
	 * 鼠标悬浮时显示的提示。
	 */
	private Tips ctlTips;

	private LocaleString busyTip;

	/**
	 * 列表每页显示的数据条目数。默认20条。
	 *
	 * @return
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute("20")
	public int getPageRow() {
		return pageRow;
	}

	public void setPageRow(int pageRow) {
		this.pageRow = pageRow;
	}

	/**
	 * 默认显示的列表视图。
	 *
	 * @return
	 */
	@SimplePropertyAttribute
	public String getDefaultView() {
		return defaultView;
	}

	public void setDefaultView(String defaultView) {
		this.defaultView = defaultView;
	}

	@Override
	public BillList createRuntimeControl() {
		return new BillList();
	}

	/**
	 * 多币别字段
	 *
	 */
	@ComplexPropertyAttribute
	public MulCurrencyFields getMulCurrencyFields() {
		return mulCurrencyFields;
	}

	public void setMulCurrencyFields(MulCurrencyFields mulCurrencyFields) {
		this.mulCurrencyFields = mulCurrencyFields;
	}

	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		// Prunes the multi-currency list in place on this design object before it reaches the
		// runtime list. An entry survives only when its field name resolves, in the owning form's
		// entity, to an AmountField that has a control field. Entries with a null name, an unknown
		// key or any other field type are dropped, so three entries of which one is an amount
		// field with a currency control field leave one.
		if (this.getMulCurrencyFields() != null) {
			List<MulCurrencyField> mulCurrencyFieldsList = this.getMulCurrencyFields().getMulCurrencyFields();
			// Presized to the source size, since the result can only shrink.
			List<MulCurrencyField> finalMulCurrencyFieldsList = new ArrayList<MulCurrencyField>(
					mulCurrencyFieldsList.size());
			for (MulCurrencyField mulCurrencyField : mulCurrencyFieldsList) {
				if (mulCurrencyField.getFieldName() != null) {
					Field<?> fieldByKey = formMetadata.getEntityMetadata()
							.getFieldByKey(mulCurrencyField.getFieldName());
					if (fieldByKey instanceof AmountField && fieldByKey.getControlField() != null) {
						finalMulCurrencyFieldsList.add(mulCurrencyField);
					}
				}
			}
			// Replaces the stored list, so the pruning also persists on this AP for any later
			// reads.
			this.getMulCurrencyFields().setMulCurrencyFields(finalMulCurrencyFieldsList);
		}
		// The base class applies the common container properties before the list-specific ones
		// below.
		super.setRuntimeSimpleProperties(ctl);
		BillList billList = (BillList) ctl;
		// 根据实体ID获取实体编号
		if (entityId != null) {
			// The reader takes the rebuild app group and upgrade strategy from the build context
			// when one exists, so the number is looked up under the same context as the metadata
			// being built; without a context the reader's own settings apply.
			MetadataReader metadataReader = new MetadataReader();
			MetaBuildContext ctx = formMetadata.getBuildContext();
			if (ctx != null) {
				metadataReader.setAppGroup(ctx.getRebuildAppGroup());
				metadataReader.setUpgradeStrategy(ctx.getUpgradeStrategy());
			}
			billList.setEntityId(metadataReader.getEntityNumberById(entityId));
		}

		billList.setPageRow(pageRow);
		// defaultView must be blank or name an item of this form; a key that matches no item
		// leaves the runtime default view unset, and the value written is the key reported by the
		// found item.
		if (StringUtils.isNotBlank(defaultView) && formMetadata.getItem(defaultView) != null) {
			ControlAp<?> item = formMetadata.getItem(defaultView);
			billList.setDefaultView(item.getKey());
		}
		if (hasFilter) {
			billList.setHasFilter(hasFilter);
		}
		if (getCtlTips() != null) {
			billList.setCtlTips(getCtlTips());
		}
		// The remaining settings are copied unconditionally, so an absent filter, summary field or
		// sort list reaches the runtime list as null.
		billList.setFilter(this.getFilter());
		billList.setSummaryFieldId(this.getSummaryFieldId());
		billList.setSummaryFieldIds(getSummaryFieldIds());
		billList.setMulti(this.isMulti());
		billList.setSelectedAll(this.isSelectedAll());
		billList.setQueryType(this.getQueryType());
		billList.setDefaultOrder(this.isDefaultOrder());
		billList.setSortSetting(this.getSortSetting());
		// Receives the list already pruned at the top of this method.
		billList.setMulCurrencyFields(this.getMulCurrencyFields());
		billList.setKeepEntrySeqOrder(this.isKeepEntrySeqOrder());
		billList.setMultiOrder(this.isMultiOrder());
	}

	/**
	 * entityId
	 *
	 */
	@SimplePropertyAttribute
	public String getEntityId() {
		return entityId;
	}

	/**
	 * entityId
	 *
	 * @param entityId
	 */
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	/**
	 * 鼠标悬浮时显示的提示。
	 *
	 */
	@ComplexPropertyAttribute
	public Tips getCtlTips() {
		return ctlTips;
	}

	public void setCtlTips(Tips ctlTips) {
		this.ctlTips = ctlTips;
	}

	/**
	 * 繁忙时显示的提示文本。
	 *
	 */
	@SimplePropertyAttribute
	@KSMethod
	public LocaleString getBusyTip() {
		return busyTip;
	}

	public void setBusyTip(LocaleString busyTip) {
		this.busyTip = busyTip;
	}

	@Override
	public Map<String, Object> createControl() {
		// The grid type and the row-key and sequence entries are the same for every bill list,
		// whatever the settings.
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "advgrid");
		ctl.put("rk", "rk");
		ctl.put("seq", "fseq");
		// The map carries "ismul" only as false; its absence stands for the multi-select default
		// of true.
		if (!isMulti()) {
			ctl.put("ismul", false);
		}
		// Unlike the runtime path, the view key is written as stored, even when null, without
		// checking that a matching item exists.
		ctl.put("defv", getDefaultView());
		if (getCtlTips() != null) {
			ctl.put("tips", getCtlTips());
		}
		if (hasFilter) {
			ctl.put(HAS_FILTER, hasFilter);
		}
		if (getBusyTip() != null) {
			ctl.put("busyTip", getBusyTip());
		}
		return ctl;
	}

	// 根据动态实体的id获取对应的number
	private String getEntityNumberById(String id) {
		// 从数据库中查询
		String sql = String.format("select FNumber from %s where FId = ? ", ENTITYDESIGN_TABLE);
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FId", Types.VARCHAR, id);
		String val = DB.query(DBRoute.meta, sql, params, new ResultSetHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws Exception {
				String sFdata = null;
				try {
					while (rs.next()) {
						sFdata = rs.getString(1);
						break;
					}
					return sFdata;
				} catch (SQLException e) {
					throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
				}
			}
		});
		if (StringUtils.isBlank(val)) {
			val = "";
		}
		return val;
	}

	private void traverseGetSubControl(ContainerAp<?> containerAp, List<String> listFieldIds) {
		for (ControlAp<?> subControlAp : containerAp.getItems()) {
			if (subControlAp instanceof MergeListColumnAp || subControlAp instanceof ListColumnGroupAp) {
				traverseGetSubControl((ContainerAp<?>) subControlAp, listFieldIds);
			} else if (subControlAp instanceof ListColumnAp) {
				listFieldIds.add(((ListColumnAp) subControlAp).getListFieldId());
			}
		}
	}

	/**
	 * 构建runtimeformmeta
	 *
	 * @param ownerMeta
	 * @param listMeta
	 * @param metas
	 */
	public void buildList(FormMetadata ownerMeta, FormMetadata listMeta, List<RuntimeFormMeta> metas,
			String runtimeVersion) {

		// Only the owner and list metadata are passed on; none of this instance's settings take
		// part in the delegated build.
		ListRuntimeMetaBuilder.buildList(ownerMeta, listMeta, metas, runtimeVersion);
	}

	/**
	 * Mobile counterpart of buildList, taking the same arguments and delegating the same way.
	 */
	public void buildMobList(FormMetadata ownerMeta, FormMetadata listMeta, List<RuntimeFormMeta> metas,
			String runtimeVersion) {

		ListRuntimeMetaBuilder.buildMobList(ownerMeta, listMeta, metas, runtimeVersion);
	}
}
