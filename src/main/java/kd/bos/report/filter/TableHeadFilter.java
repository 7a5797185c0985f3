/*
 * Drives column-header sorting and filtering for a report list. afterSortAndFilterEvent decides
 * for each column whether header sort and filter stay enabled, and it records in the page cache
 * which columns a query plugin handles itself. sort and filter later read those cached lists and
 * route each request one of two ways: into the report's own sort info or table-head filter items
 * for plugin-handled columns, or into the Col2ndFilterOption that re-sorts or re-filters the
 * cached result. Either way they write the query parameter back and refresh the list.
 * afterSortAndFilterEvent must run first for the plugin lists to exist; without them every column
 * takes the second-pass path whenever header sort or filter is on.
 */
package kd.bos.report.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.AlgoException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.Col2ndFilterOption;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportRowSet;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.entity.report.TreeDataMode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.ReportList;
import kd.bos.report.events.ColHeadFilterClickEvent;
import kd.bos.report.events.CreateFilterInfoEvent;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.flex.FlexColumnSplitService;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.bos.report.processor.IReportColumnProcessor;
import kd.bos.report.processor.ReportColumnProcessorFactory;

/**
 * One instance serves one ReportList. Its column map, row set and flex property caches are filled
 * once and never reset here, so they reflect the task result that was cached when they were first
 * read.
 */
public class TableHeadFilter {

	private static final Log log = LogFactory.getLog(TableHeadFilter.class);

	/**
	 * Span type under which every trace span created by this class is recorded.
	 */
	private static final String SPAN_TYPE = "ReportList";

	/**
	 * Keys of one header-filter item; each maps to a list whose first element holds the field
	 * name, the compare type id or the first filter value.
	 */
	private static final String FIELDNAME = "FieldName";
	private static final String COMPARE = "Compare";
	private static final String VALUE = "Value";

	/**
	 *
	 * 缓存二次排序中插件接管列名的pagecache key
	 */
	private static final String PLUG_SORT_COLS = "rpt.plug.sortcols";
	/**
	 *
	 * 缓存二次筛选中插件接管列名的pagecache key
	 */
	private static final String PLUG_FILTER_COLS = "rpt.plug.filtercols";

	/**
	 * 二次筛选查询时最大数据量
	 */
	private static final int MAX_ROWS_2NDFILTER = 100000;
	/**
	 * 二次排序查询时最大数据量
	 */
	private static final int MAX_ROWS_2NDORDER = 100000;

	private ReportList reportList;

	/**
	 * Lazily built from the cached task result by getColumnMap; stays null while no task result
	 * exists, so later calls retry the lookup.
	 */
	private Map<String, ReportColumn> columnMap;
	private ReportRowSet dataSourceRowSet;
	/**
	 * Cache of flex item properties: outer key is the flex column key, inner key is the item
	 * number taken from a "flexCol___itemNumber" column key.
	 */
	private Map<String, Map<String, FlexProperty>> flexPropertys = new HashMap<>(1);

	/**
	 * Indexes the cached result columns by field key; if two columns share a key, the later one
	 * wins. It returns null rather than an empty map when the report cache has no task result for
	 * this page and list key.
	 */
	private Map<String, ReportColumn> getColumnMap() {
		if (this.columnMap == null) {
			ReportTaskResult taskResult = reportList.getReportCache()
					.getReportTaskResult(reportList.getView().getPageId(), reportList.getKey());
			if (taskResult != null) {
				List<ReportColumn> columns = taskResult.getReportColumnList();
				Map<String, ReportColumn> map = new HashMap<>(columns.size());
				for (ReportColumn col : columns) {
					map.put(col.getFieldKey(), col);
				}
				this.columnMap = map;
			}
		}
		return this.columnMap;
	}

	/**
	 * The row set is used in this class only to ask which columns the result contains
	 * (containsColumn, getColumnNames), not to read rows.
	 */
	private ReportRowSet getDataSourceRowSet() {
		if (this.dataSourceRowSet == null) {
			ReportTaskResult taskResult = reportList.getReportCache()
					.getReportTaskResult(reportList.getView().getPageId(), reportList.getKey());
			if (taskResult != null) {
				this.dataSourceRowSet = taskResult.getData(0, 0, null);
			}
		}
		return this.dataSourceRowSet;
	}

	/**
	 * Resolves a flex item column key such as "fflex___001" to the property numbered "001" of flex
	 * column "fflex". On the first request for a flex column it initialises a
	 * FlexColumnSplitService for the list's entity type and indexes all of that column's flex
	 * properties by number, so later items of the same column are served from flexPropertys. Keys
	 * without "___" give null.
	 */
	private FlexProperty getFlexProperty(String flexItemColKey) {
		String splitStr = "___";
		if (StringUtils.indexOf(flexItemColKey, splitStr) < 0) {
			return null;
		}
		String[] keys = flexItemColKey.split(splitStr);
		if (keys.length > 1) {
			String flexColKey = keys[0];
			String itemNumber = keys[1];
			Map<String, FlexProperty> map = flexPropertys.get(flexColKey);
			if (map == null) {
				FlexColumnSplitService service = new FlexColumnSplitService();
				service.setEntityType(reportList.getModel().getDataEntityType());
				service.setCallParam("createGrid");
				service.setReportList(reportList);
				service.init();
				List<FlexProperty> flexProperties = service.getAllFlexProperties(flexColKey);
				map = new HashMap<>(flexProperties.size());
				for (FlexProperty flexProperty : flexProperties) {
					map.put(flexProperty.getNumber(), flexProperty);
				}
				flexPropertys.put(flexColKey, map);
			}
			return map.get(itemNumber);
		}

		return null;
	}

	public TableHeadFilter(ReportList reportList) {
		this.reportList = reportList;
	}

	/**
	 * 触发排序、过滤的插件事件后，重新判断能否继续二次排序和二次过滤
	 *
	 * @param allColumns 插件生效后的所有列（包括插件添加的列）
	 */
	public void afterSortAndFilterEvent(List<ReportColumn> columns, List<SortAndFilterEvent> allColumns) {
		List<String> plugSortCols = new ArrayList<>(allColumns.size());
		List<String> plugFilterCols = new ArrayList<>(allColumns.size());
		ReportTaskResult reportTaskResult = reportList.getReportCache()
				.getReportTaskResult(reportList.getView().getPageId(), reportList.getKey());
		// A configured limit of 0 means "use the default" of 100000 rows. With a limit of 5000 and
		// 6000 result rows, the feature is switched off for every column.
		int filter2ndMaxRowCount = reportList.getFilter2ndMaxRowCount() == 0 ? MAX_ROWS_2NDFILTER
				: reportList.getFilter2ndMaxRowCount();
		int order2ndMaxRowCount = reportList.getOrder2ndMaxRowCount() == 0 ? MAX_ROWS_2NDORDER
				: reportList.getOrder2ndMaxRowCount();
		// isOverMaxRow shows a tip only when the feature was switched on, so a report with header
		// filtering disabled never warns about row counts.
		boolean isLimitFilter = isOverMaxRow(reportTaskResult, filter2ndMaxRowCount, "filter",
				reportList.isColFilter());
		// When the row limit is exceeded, colFilter becomes false and overrides the list setting
		// for all columns; colSort on the next lines works the same way.
		boolean colFilter = isLimitFilter ? false : reportList.isColFilter();
		boolean isLimitSort = isOverMaxRow(reportTaskResult, order2ndMaxRowCount, "order", reportList.isColSort());
		boolean colSort = isLimitSort ? false : reportList.isColSort();
		ReportTaskParam param = reportList.getReportCache().getReportTaskParam(reportList.getView().getPageId(),
				reportList.getKey());
		// 是否存在查询插件
		boolean pluginQuery = param.existQueryPlugin();

		// This local map is built from the columns passed in, which include plugin-added ones, and
		// is separate from the cached columnMap field used by isColBindDataSource.
		Map<String, ReportColumn> columnMap = new HashMap<>(columns.size());
		for (ReportColumn col : columns) {
			columnMap.put(col.getFieldKey(), col);
		}
		// With a query plugin present, a column whose event still asks for sorting or filtering is
		// left as the plugin set it and remembered as plugin-handled. Otherwise the flag is
		// recomputed, and a disable flag always wins. Example: header sort on, row count within
		// the limit, a plain text column bound to the result, so sort is true. The null check
		// inside isColSupport2ndSort stops evaluation before col.getFieldKey() is reached for
		// unknown columns.
		for (SortAndFilterEvent event : allColumns) {
			ReportColumn col = columnMap.get(event.getColumnName());
			if (pluginQuery && event.isSort()) {
				plugSortCols.add(event.getColumnName());
			} else {
				event.setSort(
						event.isDisableSort() ? false
								: colSort && isColSupport2ndSort(col) && isColBindDataSource(col.getFieldKey()));
			}

			if (pluginQuery && event.isFilter()) {
				plugFilterCols.add(event.getColumnName());
			} else {
				event.setFilter(event.isDisableFilter() ? false : colFilter && isColSupport2ndFilter(col)
						&& isColBindDataSource(col.getFieldKey()));
			}
		}
		// The lists are stored per list key, so several report lists on one page keep separate
		// plugin columns. They are written even when empty, replacing any earlier lists.
		reportList.getView().getPageCache().put(buildCacheKey(PLUG_SORT_COLS),
				SerializationUtils.toJsonString(plugSortCols));
		reportList.getView().getPageCache().put(buildCacheKey(PLUG_FILTER_COLS),
				SerializationUtils.toJsonString(plugFilterCols));
		if (EntityTracer.isRealtime()) {
			EntityTraceSpan _span = EntityTracer.create(SPAN_TYPE,
					TableHeadFilter.class.getSimpleName() + ".afterSortAndFilterEvent",
					EntityTraceHint.getHintDisLinkAPM());
			// Hand-written equivalent of try-with-resources for the span: it always closes the
			// span, and if the body failed, a close failure is attached as a suppressed exception
			// instead of hiding the original one.
			Throwable _t = null;
			try {
				_span.addLocaleTag("isOverFilterMaxRow", isLimitFilter);
				_span.addLocaleTag("isOverSortMaxRow", isLimitSort);
				_span.addLocaleTag("list.isColSort()", reportList.isColSort());
				_span.addLocaleTag("list.isColFilter()", reportList.isColFilter());
				_span.addLocaleTag("isQueryByPlugin", pluginQuery);
				_span.addLocaleTag(PLUG_SORT_COLS, reportList.getView().getPageCache().get(buildCacheKey(PLUG_SORT_COLS)));
				_span.addLocaleTag(PLUG_FILTER_COLS,
						reportList.getView().getPageCache().get(buildCacheKey(PLUG_FILTER_COLS)));
				_span.addLocaleTag("sortAndFilterEvent.args", allColumns);
			} catch (Throwable t) {
				_t = t;
				throw t;
			} finally {
				if (_span != null) {
					if (_t != null) {
						try {
							_span.close();
						} catch (Throwable t) {
							_t.addSuppressed(t);
						}
					} else {
						_span.close();
					}
				}
			}
		}
	}

	/**
	 * Flex item columns can be sorted unless their item shows an org full name or long number.
	 * Other columns need a field property that is neither a flex field nor multi-select basedata,
	 * and that is not an org basedata shown by full name or long number.
	 */
	private boolean isColSupport2ndSort(ReportColumn col) {
		if (col == null) {
			return false;
		}
		if (isFlexItemColumn(col.getFieldKey())) {
			if (isFlexOrgFullName(col.getFieldKey())) {
				return false;
			} else {
				return true;
			}
		}
		IDataEntityProperty prop = col.getFieldProperty();
		if (prop == null || prop instanceof FlexProp || prop instanceof MulBasedataProp) {
			return false;
		}
		if (prop instanceof BasedataProp) {
			BasedataProp basedataProp = (BasedataProp) prop;
			if (isOrgEntryDisplayProp(basedataProp)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True only when both conditions hold, compared case-insensitively: the base entity is bos_org
	 * or bos_adminorg, and the display property is fullname or longnumber.
	 */
	private boolean isOrgEntryDisplayProp(BasedataProp basedataProp) {
		if (!"bos_org".equalsIgnoreCase(basedataProp.getBaseEntityId())
				&& !"bos_adminorg".equalsIgnoreCase(basedataProp.getBaseEntityId())) {
			return false;
		}
		if (!"fullname".equalsIgnoreCase(basedataProp.getDisplayProp())
				&& !"longnumber".equalsIgnoreCase(basedataProp.getDisplayProp())) {
			return false;
		}
		return true;
	}

	/**
	 * Same rules as isColSupport2ndSort, except that time fields are also excluded from header
	 * filtering.
	 */
	private boolean isColSupport2ndFilter(ReportColumn col) {
		if (col == null) {
			return false;
		}
		if (isFlexItemColumn(col.getFieldKey())) {
			if (isFlexOrgFullName(col.getFieldKey())) {
				return false;
			} else {
				return true;
			}
		}
		IDataEntityProperty prop = col.getFieldProperty();
		if (prop == null || prop instanceof FlexProp || prop instanceof MulBasedataProp
				|| prop instanceof TimeProp) {
			return false;
		}
		if (prop instanceof BasedataProp) {
			BasedataProp basedataProp = (BasedataProp) prop;
			if (isOrgEntryDisplayProp(basedataProp)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A missing task result counts as over the limit, which disables the feature silently. For
	 * large-data batch results the estimated total is used, falling back to the loaded total when
	 * the estimate is 0. The comparison is strict: with a limit of 100000, exactly 100000 rows
	 * stays allowed and 100001 rows is over.
	 */
	private boolean isOverMaxRow(ReportTaskResult reportTaskResult, int maxRow, String type, boolean isOpen) {
		if (reportTaskResult == null) {
			return true;
		}
		boolean isLargeData = reportList.getReportCache().isLargeData(reportList.getView().getPageId());
		int rowCount = 0;
		if (isLargeData && reportTaskResult instanceof ReportByBatchTaskResult) {
			rowCount = ((ReportByBatchTaskResult) reportTaskResult).getBatchLoadInfo().getEstimateTotalRowCount();
			if (rowCount == 0) {
				rowCount = reportTaskResult.getTotalCount();
			}
		} else {
			rowCount = reportTaskResult.getTotalCount();
		}
		if (rowCount > maxRow && isOpen) {
			if (type.equals("filter")) {
				reportList.getView().showTipNotification(String
						.format(ResManager.loadKDString("查询到的数据超过%s行，列头过滤功能不可用。", "TableHeadFilter_0",
								"bos-form-core"), maxRow));
			} else {
				reportList.getView().showTipNotification(String
						.format(ResManager.loadKDString("查询到的数据超过%s行，列头排序功能不可用。", "TableHeadFilter_1",
								"bos-form-core"), maxRow));
			}
		}
		return rowCount > maxRow;
	}

	/**
	 * Checks whether a column's data comes from a field present in the cached result row set. When
	 * the column metadata or the row set cannot be loaded, the column is treated as bound and
	 * allowed. A column found neither in the map nor as a flex item column is not bound.
	 */
	private boolean isColBindDataSource(String columnName) {
		try {
			EntityTraceSpan _span = EntityTracer.create(SPAN_TYPE,
					TableHeadFilter.class.getSimpleName() + ".isBindDataSource", EntityTraceHint.getHintDisLinkAPM());
			Throwable _t = null;
			try {
				_span.addLocaleTag("columnName", columnName);

				Map<String, ReportColumn> columnMap = getColumnMap();
				if (columnMap == null) {
					_span.addLocaleTag("columnMap", null);
					return true;
				}
				ReportColumn column = columnMap.get(columnName);
				if (column == null) {
					column = getFlexColumn(columnName);
				}
				if (column == null) {
					_span.addLocaleTag("column", "null");
					return false;
				}
				ReportRowSet rowSet = getDataSourceRowSet();
				if (rowSet == null) {
					return true;
				}
				// The data index takes precedence over the field key. A column "amount" with a
				// blank data index is looked up as "amount" in the row set.
				String dataIndex = StringUtils.isBlank(column.getDateIndex()) ? column.getFieldKey()
						: column.getDateIndex();
				boolean isBind = rowSet.containsColumn(dataIndex);
				// A column that is not itself in the row set still counts as bound when the
				// basedata column it refers to (refBasedataProp) is present, using that column's
				// own data index or field key.
				if (!isBind && StringUtils.isNotBlank(column.getRefBasedataProp())) {
					ReportColumn refCol = columnMap.get(column.getRefBasedataProp());
					if (refCol != null) {
						String refBasedata = StringUtils.isBlank(refCol.getDateIndex()) ? refCol.getFieldKey()
								: refCol.getDateIndex();
						isBind = rowSet.containsColumn(refBasedata);
					}
				}
				_span.addLocaleTag("column.getDateIndex", column.getDateIndex());
				_span.addLocaleTag("column.getFieldKey", column.getFieldKey());
				_span.addLocaleTag("dataIndex", dataIndex);
				_span.addLocaleTag("isBind", isBind);
				_span.addLocaleTag("rowMeta.fields", rowSet.getColumnNames());
				return isBind;
			} catch (Throwable t) {
				_t = t;
				throw t;
			} finally {
				if (_span != null) {
					if (_t != null) {
						try {
							_span.close();
						} catch (Throwable t) {
							_t.addSuppressed(t);
						}
					} else {
						_span.close();
					}
				}
			}
		} catch (AlgoException e) {
			if (e.getMessage() != null && e.getMessage().startsWith("Cache dataset not found or timed out")) {
				throw new KDBizException(ResManager.loadKDString("缓存失效导致无法展示数据，请刷新或重新查询。",
						"TableHeadFilter_4", "bos-form-core"));
			}
			throw e;
		}
	}

	private boolean isFlexItemColumn(String colKey) {
		ReportColumn col = getFlexColumn(colKey);
		return col != null;
	}

	/**
	 * A key counts as a flex item column only if it contains "___" and the part before it names a
	 * cached column whose field type is "flex".
	 */
	private ReportColumn getFlexColumn(String flexItemColKey) {
		String splitStr = "___";
		if (StringUtils.indexOf(flexItemColKey, splitStr) < 0) {
			return null;
		}

		String[] keys = flexItemColKey.split(splitStr);
		if (keys.length > 0) {
			Map<String, ReportColumn> columnMap = getColumnMap();
			if (columnMap != null) {
				ReportColumn col = columnMap.get(keys[0]);
				if (col != null && StringUtils.equals(col.getFieldType(), "flex")) {
					return col;
				}
			}
		}

		return null;
	}

	/**
	 * True only for an item with value type "1" whose value source is bos_org or bos_adminorg, and
	 * whose basedata display properties, read from a temporary dynamic property built from the
	 * item, include fullname or longnumber.
	 */
	private boolean isFlexOrgFullName(String flexItemColKey) {
		FlexProperty flexProperty = getFlexProperty(flexItemColKey);
		if (flexProperty == null) {
			return false;
		}
		if (!StringUtils.equals(flexProperty.getValueType(), "1")) {
			return false;
		}
		if (StringUtils.equals("bos_org", flexProperty.getValueSource())
				|| StringUtils.equals("bos_adminorg", flexProperty.getValueSource())) {
			DynamicProperty dp = FlexEntityMetaUtils.createProperty("auxpty", flexProperty);
			if (dp != null) {
				String[] strs = EntityTypeUtil.getBasedataDisplayProps(dp);
				if (strs.length > 0) {
					for (String disp : strs) {
						if (StringUtils.equalsIgnoreCase(disp, "fullname")
								|| StringUtils.equalsIgnoreCase(disp, "longnumber")) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 根据列名排序：插件接管的列写入排序信息，其余列作为二次排序放入二次筛选参数，然后刷新查询
	 */
	public void sort(String columnName, int sortStyle) {
		if (StringUtils.isBlank(columnName)) {
			return;
		}
		boolean isReset = sortStyle == 0;
		String forPlugColsStr = this.reportList.getView().getPageCache().get(buildCacheKey(PLUG_SORT_COLS));
		Set<String> forPlugColSet = null;
		if (StringUtils.isBlank(forPlugColsStr)) {
			forPlugColSet = new HashSet<>(0);
		} else {
			List<String> list = (List<String>) SerializationUtils.fromJsonString(forPlugColsStr, List.class);
			forPlugColSet = new HashSet<>(list);
		}
		String sortName = getSortName(sortStyle);
		String orderby = isReset ? null : columnName + " " + sortName;
		ReportQueryParam param = this.reportList.getReportCache()
				.getReportQueryParam(this.reportList.getView().getPageId());
		Col2ndFilterOption col2ndFilterOption = param.getFilter().getCol2ndFilterOption(this.reportList.getKey());
		// Plugin-handled columns, and every column when header sort is off, go into the main sort
		// info marked "singleSort". Any second-pass order by is cleared so that only one sort
		// applies.
		if (forPlugColSet.contains(columnName) || !this.reportList.isColSort()) {
			param.setSortInfo(orderby);
			param.setSortSource("singleSort");
			if (col2ndFilterOption != null) {
				col2ndFilterOption.setOrderbys(null);
			}
		} else {
			if (this.reportList.isColSort()) {
				// Second-pass sorting needs the column's data in the result; an unbound column
				// stops here with a tip, and the cache and list stay untouched.
				if (!isColBindDataSource(columnName)) {
					this.reportList.getView().showTipNotification(ResManager.loadKDString("本列未绑定数据源，不支持排序。",
							"TableHeadFilter_2", "bos-form-core"));
					return;
				}
				String[] orderbys = orderby == null ? null : new String[]{orderby};
				if (col2ndFilterOption == null) {
					col2ndFilterOption = new Col2ndFilterOption(null, orderbys);
				} else {
					col2ndFilterOption.setOrderbys(orderbys);
				}
				// The tree result mode comes from the page cache and defaults to TREE.
				// TreeDataMode.valueOf throws for a stored name that is not an enum constant.
				String col2ndResultModeStr = this.reportList.getView().getPageCache()
						.get("bos_report_tree_col2ndResultMode");
				if (StringUtils.isBlank(col2ndResultModeStr)) {
					col2ndResultModeStr = TreeDataMode.TREE.name();
				}
				col2ndFilterOption.setCol2ndResultMode(TreeDataMode.valueOf(col2ndResultModeStr));
				// The second pass is marked as the only pass when no main sort info exists. A
				// reset clears baseCol2FilterResult so that the result is rebuilt from the full
				// data instead of the previous second-pass output.
				col2ndFilterOption.setOnly2ndFilter(StringUtils.isBlank(param.getSortInfo()));
				col2ndFilterOption.setBaseCol2FilterResult(!isReset);
				param.getFilter().setCol2ndFilterOption(this.reportList.getKey(), col2ndFilterOption);
			}
		}
		// The changed parameter must be stored back before refresh. The early return above skips
		// both steps.
		this.reportList.getReportCache().setReportQueryParam(this.reportList.getView().getPageId(), param);
		this.reportList.refresh();
	}

	/**
	 * Values other than 1 and 2 return null; sort never turns that null into an order-by because
	 * such styles, except 0, are not produced through isReset.
	 */
	private String getSortName(int sortStyle) {
		if (sortStyle == 1) {
			return "asc";
		} else if (sortStyle == 2) {
			return "desc";
		} else {
			return null;
		}
	}

	/**
	 * 根据表头过滤条件执行二次筛选，插件接管的列合并进表头过滤条件，然后刷新查询
	 */
	public void filter(List<Map<String, List<Object>>> filter) {
		ReportQueryParam param = this.reportList.getReportCache()
				.getReportQueryParam(this.reportList.getView().getPageId());
		Col2ndFilterOption col2ndFilterOption = param.getFilter().getCol2ndFilterOption(this.reportList.getKey());
		if (col2ndFilterOption == null) {
			col2ndFilterOption = new Col2ndFilterOption(null, null);
		}

		// This starts by assuming the new conditions narrow the previous second-pass result. It is
		// switched off below when an existing condition for the same column is replaced, or when
		// plugin filters change, because either can bring back rows the previous result no longer
		// holds.
		col2ndFilterOption.setBaseCol2FilterResult(true);

		String col2ndResultModeStr = this.reportList.getView().getPageCache()
				.get("bos_report_tree_col2ndResultMode");
		if (StringUtils.isBlank(col2ndResultModeStr)) {
			col2ndResultModeStr = TreeDataMode.TREE.name();
		}
		col2ndFilterOption.setCol2ndResultMode(TreeDataMode.valueOf(col2ndResultModeStr));
		String forPlugColsStr = this.reportList.getView().getPageCache().get(buildCacheKey(PLUG_FILTER_COLS));
		Set<String> forPlugColSet = null;
		if (StringUtils.isBlank(forPlugColsStr)) {
			forPlugColSet = new HashSet<>(0);
		} else {
			List<String> list = (List<String>) SerializationUtils.fromJsonString(forPlugColsStr, List.class);
			forPlugColSet = new HashSet<>(list);
		}
		boolean isReset = false;
		if (filter.get(0).get(VALUE).isEmpty()) {
			isReset = true;
		}
		List<Map<String, List<Object>>> forPlugFilters = new ArrayList<>(filter.size());
		boolean filter2nd = false;
		// A single quote in any value aborts the whole request before the parameter is saved or
		// the list refreshed, even when earlier items were already processed.
		for (Map<String, List<Object>> item : filter) {
			String invalidChar = getInvalidChar(item);
			if (invalidChar != null) {
				String msg = String.format(ResManager
						.loadKDString("过滤值中含有特殊字符【%1$s】，无法解析，请重新输入。", "TableHeadFilter_5", "bos-form-core"), invalidChar);
				this.reportList.getView().showTipNotification(msg);
				return;
			}
			String fieldName = item.get(FIELDNAME).get(0).toString();
			// Plugin-handled columns, and every column when header filtering is off, are collected
			// for the table-head filter items. All others become second-pass conditions that
			// replace any earlier condition on the same column.
			if (forPlugColSet.contains(fieldName) || !this.reportList.isColFilter()) {
				forPlugFilters.add(item);
			} else {
				if (this.reportList.isColFilter()) {
					if (!isColBindDataSource(fieldName)) {
						this.reportList.getView().showTipNotification(ResManager
								.loadKDString("本列未绑定数据源，不支持过滤。", "TableHeadFilter_3", "bos-form-core"));
						return;
					}
					filter2nd = true;
					if (col2ndFilterOption.removeFilterItemInfo(fieldName)) {
						col2ndFilterOption.setBaseCol2FilterResult(false);
					}
					if (!isReset) {
						col2ndFilterOption.addFilterItemInfo(item);
					}
				}
			}
		}
		if (!forPlugFilters.isEmpty()) {
			updateTableHeaderFilters(param, forPlugFilters);
			col2ndFilterOption.setBaseCol2FilterResult(false);
		}
		// The option is attached to the query only when at least one second-pass condition was
		// handled. It runs as the only pass when no plugin filters were collected.
		if (filter2nd) {
			col2ndFilterOption.setOnly2ndFilter(forPlugFilters.isEmpty());
			param.getFilter().setCol2ndFilterOption(this.reportList.getKey(), col2ndFilterOption);
		}

		//根据是否重置清理或缓存枚举过滤项
		ReportColumnEnumFilter enumFilter =
				new ReportColumnEnumFilter(this.reportList, filter.get(0).get(FIELDNAME).get(0).toString(), null, 0);
		if (isReset) {
			enumFilter.clearEnumFilterItemFullCache();
		} else {
			enumFilter.cacheEnumFilterItems();
		}

		this.reportList.getReportCache().setReportQueryParam(this.reportList.getView().getPageId(),
				param);
		this.reportList.refresh();
		// For tree reports in TREE mode after the refresh, nodes are collapsed once no second-pass
		// conditions remain and expanded otherwise. The "<listKey>_expandAllNode" page-cache entry
		// records that the tree was expanded.
		if (param.isTreeReportList()
				&& StringUtils.isNotBlank(col2ndResultModeStr)
				&& (TreeDataMode.TREE.name().equals(col2ndResultModeStr))) {
			if (CollectionUtils.isEmpty(col2ndFilterOption.getFilterItemInfos())) {
				IClientViewProxy proxy = this.reportList.getView().getService(IClientViewProxy.class);
				proxy.invokeControlMethod(this.reportList.getKey(), "collapseAllNode", new Object[]{true});
				this.reportList.getView().getPageCache().remove(String.format("%s_expandAllNode", this.reportList.getKey()));
			} else {
				IClientViewProxy proxy = this.reportList.getView().getService(IClientViewProxy.class);
				proxy.invokeControlMethod(this.reportList.getKey(), "expandAllNode", new Object[]{true});
				this.reportList.getView().getPageCache().put(String.format("%s_expandAllNode", this.reportList.getKey()), "true");
			}
		}
	}

	/**
	 * 检查过滤值中是否含有非法字符（单引号'），如果有非法字符则返回非法字符
	 *
	 * @param filter 单个表头过滤条件
	 */
	private String getInvalidChar(Map<String, List<Object>> filter) {
		List<Object> values = filter.get(VALUE);
		if (values == null || values.isEmpty()) {
			return null;
		}
		String invalidChar = null;
		for (Object value : values) {
			if (value == null) {
				continue;
			}
			String text = value.toString();
			String quote = "'";
			if (text.indexOf(quote) >= 0) {
				invalidChar = quote;
				break;
			}
		}
		return invalidChar;
	}

	/**
	 * 将插件接管列的过滤条件写入表头过滤项，同一字段只保留最新的条件。
	 */
	private void updateTableHeaderFilters(ReportQueryParam param, List<Map<String, List<Object>>> filter) {
		if (filter == null || filter.isEmpty()) {
			return;
		}
		boolean isReset = false;
		if (filter.get(0).get(VALUE).isEmpty()) {
			// 重置时过滤值为空
			isReset = true;
		}
		String fieldName = null;
		Object value = null;
		String compareOperate = null;
		for (Map<String, List<Object>> map : filter) {
			fieldName = map.get(FIELDNAME).get(0).toString();
			fieldName = dealWithFlexField(fieldName);
			// 从已有的过滤条件中去除该字段原有的过滤条件
			List<FilterItemInfo> itemInfoList = param.getFilter().getTableHeadFilterItems();
			if (itemInfoList == null) {
				itemInfoList = new ArrayList<>(10);
				param.getFilter().setTableHeadFilterItems(itemInfoList);
			}
			if (!itemInfoList.isEmpty()) {
				for (Iterator<FilterItemInfo> iterator = itemInfoList.iterator(); iterator.hasNext(); ) {
					FilterItemInfo itemInfo = iterator.next();
					String oldFieldName = itemInfo.getPropName();
					if (fieldName.equals(oldFieldName)) {
						iterator.remove();
					}
				}
			}
			// 将新的值放入itemInfoList
			if (!isReset) {
				// 不是重置按钮
				String compareTypeId = map.get(COMPARE).get(0).toString();
				FilterMetadata filterMetadata = FilterMetadata.get();
				CompareType compareType = filterMetadata.getCompareTypeByCompareTypeId(compareTypeId);
				compareOperate = compareType.getOperate();
				if (!StringUtils.isBlank(compareType.getClassName())) {
					compareOperate = compareType.getValue();
				}

				if (map.get(VALUE).get(0) == null) {
					continue;
				}
				value = map.get(VALUE).get(0).toString();
				if (map.get(VALUE).size() > 1) {
					value = map.get(VALUE);
				}
				itemInfoList.add(new FilterItemInfo(fieldName, value, compareOperate));
			}
		}
		// Plugins are notified once, with the field, value and operator of the last item
		// processed.
		updateFilterInfo(param.getFilter().getTableHeadFilterItems(), fieldName, value, compareOperate);
	}

	/**
	 * Normal column keys are returned unchanged. A flattened flex item key becomes a property
	 * path. For value type "1" or "2" it is flexFieldKey + "_" + flexField + "." + valueSource +
	 * "." + display name, where a key like "fflex___001___number" supplies "number" directly. For
	 * value type "3" the path ends in ".value". Other types, and items without a flex property,
	 * keep the original key.
	 */
	private String dealWithFlexField(String fieldName) {
		AbstractReportListModel model = this.reportList.getAbstractReportModel();
		List<ReportColumn> cols = reportList.getReportListProxy().getReportColumnList(model.getColumns(), false);
		for (ReportColumn col : cols) {
			if (fieldName.equals(col.getFieldKey())) {
				return fieldName;
			}
		}
		List<ReportColumn> columns = this.reportList.getFlexColumnSplitService().flatFlextColumn(cols);
		for (ReportColumn col : columns) {
			if (fieldName.equals(col.getFieldKey())) {
				FlexProperty flexProperty =
						this.reportList.getFlexColumnSplitService().getFlexBaseFieldKeyMap().get(fieldName);
				String flexFieldKey = this.reportList.getFlexColumnSplitService().getFlexFieldKey(fieldName);
				if (null == flexProperty) {
					log.info("dealWithFlexField: cannot find FlexProperty for fieldName {}", fieldName);
					return fieldName;
				}
				String[] segments = fieldName.split("___");
				if ("1".equals(flexProperty.getValueType())
						|| "2".equals(flexProperty.getValueType())) {
					String displayName;
					if (segments.length == 3) {
						// 字段名中带有显示属性
						displayName = segments[2];
					} else {
						FlexProperty.DisplayProperty displayProperty =
								flexProperty.getDisplayStyle().getDisplayProperty();
						if ("3".equals(displayProperty.getValue())) {
							// 显示属性为名称
							displayName = "name";
						} else {
							displayName = displayProperty.toString();
						}
					}
					return flexFieldKey + "_" + flexProperty.getFlexField() + "." + flexProperty.getValueSource() + "."
							+ displayName;
				} else if ("3".equals(flexProperty.getValueType())) {
					return flexFieldKey + "_" + flexProperty.getFlexField() + ".value";
				}
			}
		}
		return fieldName;
	}

	/**
	 * Runs only when the view's plugin proxy is a report plugin proxy. It first refreshes each
	 * column's sort and filter flags through the plugins, then builds one filter-info event per
	 * filterable column and fires the header filter click. Combo items that plugins filled in are
	 * pushed back to the matching client column.
	 */
	private void updateFilterInfo(List<FilterItemInfo> tableHeadFilterItems, String fieldKey, Object value,
								  String compareType) {
		FormViewPluginProxy proxy = this.reportList.getView().getService(FormViewPluginProxy.class);
		if (proxy instanceof ReportViewPluginProxy) {
			IClientViewProxy clientViewProxy =
					this.reportList.getView().getService(IClientViewProxy.class);
			ReportViewPluginProxy pluginProxy = (ReportViewPluginProxy) proxy;
			// 获取所有列信息
			List<AbstractReportColumn> columnList =
					this.reportList.getReportListProxy().getColumnList(this.reportList.getReportModel());
			// 触发排序过滤事件
			Map<String, SortAndFilterEvent> sortAndFilterEventMap = fireSortAndFilterEvent(columnList);
			// 创建过滤信息事件
			List<CreateFilterInfoEvent> filterInfoEvent = createFilterInfoEvent(columnList, sortAndFilterEventMap);
			ColHeadFilterClickEvent event =
					new ColHeadFilterClickEvent(filterInfoEvent, tableHeadFilterItems, fieldKey, value, compareType);
			pluginProxy.fireColHeadFilterClick(event);
			for (CreateFilterInfoEvent filterInfo : event.getFilterInfoEvents()) {
				// 更新列的下拉选项
				if (!CollectionUtils.isEmpty(filterInfo.getFilterInfo())) {
					clientViewProxy.invokeControlMethod(reportList.getKey(), "setColProp", new Object[]{
							filterInfo.getFieldKey(), "comboItems", filterInfo.getFilterInfo().get("comboItems")});
				}
			}
		}
	}

	/**
	 * Recurses into column groups. The skip rules for fseq, hidden and picture columns match
	 * addReportColumn, so every column reaching the map lookup has an event there. Only columns
	 * whose event still allows filtering get a processor chosen by their field type.
	 */
	private List<CreateFilterInfoEvent> createFilterInfoEvent(List<AbstractReportColumn> columnList,
															  Map<String, SortAndFilterEvent> sortAndFilterEventMap) {
		List<CreateFilterInfoEvent> createFilterInfoEvents = new ArrayList<>(columnList.size());
		for (AbstractReportColumn column : columnList) {
			if (column instanceof ReportColumn) {
				ReportColumn reportColumn = (ReportColumn) column;
				if (!"fseq".equals(reportColumn.getFieldKey()) && !reportColumn.isHide()
						&& !reportColumn.isPicture()
						&& sortAndFilterEventMap.get(reportColumn.getFieldKey()).isFilter()) {
					IReportColumnProcessor processor =
							ReportColumnProcessorFactory.createReportColumnProcessor(reportColumn.getFieldType());
					processor.setView(this.reportList.getView());
					processor.setFieldKey(reportColumn.getFieldKey());
					processor.setFieldType(reportColumn.getFieldType());
					createFilterInfoEvents
							.add(new CreateFilterInfoEvent(processor, reportList.getView(), reportColumn.getFieldKey()));
				}
			} else if (column instanceof ReportColumnGroup) {
				ReportColumnGroup groupColumn = (ReportColumnGroup) column;
				createFilterInfoEvents.addAll(createFilterInfoEvent(groupColumn.getChildren(), sortAndFilterEventMap));
			}
		}
		return createFilterInfoEvents;
	}

	/**
	 * The page-cache flag is parsed with Boolean.parseBoolean, so a missing or non-"true" value
	 * means the list is not a tree and filtering is supported.
	 */
	private boolean isSupportFilter() {
		EntityTraceSpan _span = EntityTracer.create(SPAN_TYPE,
				TableHeadFilter.class.getSimpleName() + ".isSupportFilter", EntityTraceHint.getHintDisLinkAPM());
		Throwable _t = null;
		try {
			String isTreeReportList = this.reportList.getView().getPageCache().get("isTreeReportList");
			boolean supportFilter = !Boolean.parseBoolean(isTreeReportList);
			_span.addLocaleTag("isTreeReportList", isTreeReportList);
			_span.addLocaleTag("supportFilter", supportFilter);
			return supportFilter;
		} catch (Throwable t) {
			_t = t;
			throw t;
		} finally {
			if (_span != null) {
				if (_t != null) {
					try {
						_span.close();
					} catch (Throwable t) {
						_t.addSuppressed(t);
					}
				} else {
					_span.close();
				}
			}
		}
	}

	/**
	 * The events are created fresh with default flags and passed to the report plugin proxy
	 * through setSortAndFilter. The returned map holds the same event objects, so any flags
	 * changed during that call show up in the map.
	 */
	private Map<String, SortAndFilterEvent> fireSortAndFilterEvent(List<AbstractReportColumn> columns) {
		List<SortAndFilterEvent> sortAndFilterEventList = new ArrayList<>(columns.size());
		Map<String, SortAndFilterEvent> map = new HashMap<>(columns.size());
		addReportColumn(columns, sortAndFilterEventList, map);
		FormViewPluginProxy pluginProxy = this.reportList.getView().getService(FormViewPluginProxy.class);
		if (pluginProxy instanceof ReportViewPluginProxy) {
			ReportViewPluginProxy proxy = (ReportViewPluginProxy) pluginProxy;
			proxy.setSortAndFilter(sortAndFilterEventList);
		}
		return map;
	}

	/**
	 * Flattens column groups depth-first, skipping hidden, picture and fseq columns. If two
	 * visible columns share a field key, both events stay in the list but the map keeps only the
	 * later one.
	 */
	private void addReportColumn(List<AbstractReportColumn> columns, List<SortAndFilterEvent> cols,
								 Map<String, SortAndFilterEvent> map) {
		for (AbstractReportColumn col : columns) {
			if (col instanceof ReportColumnGroup) {
				List<AbstractReportColumn> children = ((ReportColumnGroup) col).getChildren();
				addReportColumn(children, cols, map);
			} else if (col instanceof ReportColumn) {
				ReportColumn reportColumn = (ReportColumn) col;
				if (reportColumn.isHide() || reportColumn.isPicture()
						|| "fseq".equals(reportColumn.getFieldKey())) {
					continue;
				} else {
					SortAndFilterEvent event = new SortAndFilterEvent();
					event.setColumnName(reportColumn.getFieldKey());
					event.setDisplayName(reportColumn.getCaption());
					map.put(reportColumn.getFieldKey(), event);
					cols.add(event);
				}
			}
		}
	}

	/**
	 * 二次排序、二次筛选缓存PageCache构建的key
	 *
	 * @param type    二次排序或二次筛选缓存类型
	 * @return 缓存key
	 */
	private String buildCacheKey(String type) {
		return type + "." + this.reportList.getKey();
	}
}
