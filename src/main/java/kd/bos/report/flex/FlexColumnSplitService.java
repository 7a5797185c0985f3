/*
 * Turns report columns of field type "flex" into one column per flex dimension, and extracts the
 * matching cell values from the formatter's output for a ReportList. Layout calls
 * (splitFlextColumn, flatFlextColumn, getAllFlexColumn) read the user's grid configuration and
 * page-cache flags and decide per column whether to expand it. Every generated sub-key is recorded
 * in flexBaseFieldKeyMap, as fieldKey___dimensionNumber or, with base-property expansion,
 * fieldKey___dimensionNumber___displayProp. The value calls (getFlexValue, getSplitFlexFieldValue,
 * getFlexFieldValue) then emit values in the same dimension order, using the per-flex-type lists
 * cached in flexPropertiesMap while the columns were built, so layout must run before value
 * extraction. isNeedSplit both decides and writes its findings to the view's page cache, where
 * isFlexType and later requests read them.
 */
package kd.bos.report.flex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ColumnStyle;
import kd.bos.entity.report.FlexReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.form.field.format.FlexValueFormatter;
import kd.bos.report.ReportList;

/**
 * Most methods read the view and page cache through reportList and property metadata through
 * entityType, so both setters must be called before init or any layout or value method.
 */
public class FlexColumnSplitService {


    /**
     * Dimension lists keyed by the flex type id as a string, after flexParam filtering and
     * trimming to the maximum shown count. Filled on first use by getFlexProperties; read without
     * a null check by buildSplitFieldIndex, so value extraction for a type needs its columns built
     * first.
     */
    private Map<String,List<FlexProperty>> flexPropertiesMap=new HashMap<>();
    /**
     * Untrimmed dimension lists per flex type id. They are only stored when the page cache holds
     * no flexParam filter, because filtered lists are rebuilt on every call.
     */
    private Map<String,List<FlexProperty>> allFlexPropertiesMap=new HashMap<>();
    private MainEntityType entityType;
    /**
     * Compared with "listFieldsControl", which keeps values-mode columns unsplit and makes split
     * use the full dimension list, and with "bos_getAllFlexChildColumns", which keeps every child
     * column visible.
     */
    private String callParam;
    /**
     * Page-cache key whose value is a JSON array of flexField identifiers; dimensions not listed
     * are dropped wherever it is present and not the literal text "null".
     */
    private static final String FLEX_PARAM ="flexParam";
    public String getCallParam() {
        return callParam;
    }

    public void setCallParam(String callParam) {
        this.callParam = callParam;
    }

    /**
     * Maps every generated sub-column key, both two- and three-segment, to the dimension it came
     * from. flat, split and getFlexChildColumns only add to it and nothing here clears it, so keys
     * from earlier layouts stay.
     */
    private Map<String, FlexProperty> flexBaseFieldKeyMap = new HashMap<>();
    public Map<String, FlexProperty> getFlexBaseFieldKeyMap(){
        return flexBaseFieldKeyMap;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }
    /**
     * Order of first appearance is kept and duplicates are skipped; isNeedSplit serializes the
     * list to the page cache under "flexFieldKeys".
     */
    private List<String> flexFieldList=new ArrayList<>(); //报表中灵活域字段的标识集合
    private ReportList reportList;

    public List<String> getFlexFieldList() {
        return flexFieldList;
    }

    public void setReportList(ReportList reportList) {
        this.reportList = reportList;
    }

    /**
     * Holds only configuration rows that have children, meaning group rows, keyed by field key.
     * getFlexProperties uses such a row to choose which dimensions a split column shows.
     */
    Map<String, GridConfigurationRow> gridConfigMap = new HashMap<>();
    //遍历列配置行，查看是否有子集row，如果有，就按字段key放入到GridConfigurationRow集合中

    public void init() {
        // gridConfigMap is never cleared, so calling init again only adds or overwrites group
        // rows; an empty list comes back when user grid config is disabled.
        List<GridConfigurationRow> gridConfigRows = getUserGridConfigRows();
        findAllGroupField(gridConfigRows);
    }

    /**
     * Rows without children are neither stored nor descended into, so only nested group rows reach
     * gridConfigMap.
     */
    private void findAllGroupField(List<GridConfigurationRow> gridConfigRows) {
        for (GridConfigurationRow row : gridConfigRows
        ) {
            if (row.getChildren().size() > 0) {
                gridConfigMap.put(row.getFieldKey(), row);
                List<GridConfigurationRow> children = row.getChildren();
                findAllGroupField(children);
            }

        }
    }

    /**
     * 处理所有灵活域的数据
     *
     * @param columns 列集合
     */
    public void splitFlextColumn(List<AbstractReportColumn> columns){
    	// A null configRows makes the split decision fall back to the user's stored grid config
    	// rows and leaves configHideMap empty, so split hides sub-columns only by the max-size
    	// count.
    	splitFlextColumn(columns, null);
    }
    
    /**
     * 处理所有灵活域的数据
     *
     * @param columns        列集合
     * @param configRows     列配置行
     */
    public void splitFlextColumn(List<AbstractReportColumn> columns, List<GridConfigurationRow> configRows) {
        // Hide flags from the passed configuration, keyed by sub-column key; split uses them to
        // decide which expanded base-property columns stay visible.
        Map<String, Boolean> configHideMap = new HashMap<>();
        if(!CollectionUtils.isEmpty(configRows)) {
            collectConfigHideMap(configRows, configHideMap);
        }
        // Values mode is on when the page cache holds "bos_flex_split_values" = "true"; it turns
        // every visible flex column into a header-merged group of all dimensions and skips the
        // split decision and its page-cache writes.
        boolean splitByValues = isSpiltByValues();
        //2.重要：根据fieldkey,存储已经设置过的展开数据
        Map<String, Integer> gridConfigRowMap = getGridConfigRowMap();
        //单元格处理
        for (int i = 0; i < columns.size(); i++) {
            // Columns are replaced in place through set, so the passed list must be mutable; the
            // loop index keeps replacement positions stable because each flex column becomes
            // exactly one group.
            AbstractReportColumn col = columns.get(i);
            if ((col instanceof ReportColumn)) { //列属性 设置
                ReportColumn reportColumn = (ReportColumn) col;
                if ("flex".equals(reportColumn.getFieldType())) {
                    // Registration happens before the split decision, so unsplit and hidden flex
                    // columns are still listed.
                    if(!flexFieldList.contains(reportColumn.getFieldKey())){
                        flexFieldList.add(reportColumn.getFieldKey());
                    }
                    if(splitByValues){
                        // Columns shown in list field control and hidden columns stay as plain
                        // flex columns.
                        if (!StringUtils.equals("listFieldsControl", getCallParam()) && !reportColumn.isHide()) {
                            ReportColumnGroup group=getFlexColumns(reportColumn);
                            columns.set(i, group);
                        }
                    }else{
                        // Besides deciding, isNeedSplit records canSplit, the max show count and
                        // the default-split flag for this field, which the isDefaultSplitMap
                        // lookup below depends on.
                        if (isNeedSplit(reportColumn, gridConfigRowMap)) { //  首先判断是否需要展开,根据gridConfigMap里面的数据判断，是否是要展开
                            Integer flag = -1;
                            // Only top-level rows are turned into this map, with the first row
                            // winning on duplicate keys, whereas isNeedSplit looked at nested rows
                            // as well.
                            List<GridConfigurationRow> gridConfigRows = configRows == null ? getUserGridConfigRows() : configRows;
                            if (!CollectionUtils.isEmpty(gridConfigRows) ) {
                                Map<String, Integer> map = gridConfigRows.stream()
                                        .collect(Collectors.toMap(GridConfigurationRow::getFieldKey, GridConfigurationRow::getFlexSplit, (o1, o2) -> o1));
                                flag = map.get(reportColumn.getFieldKey());
                                // A stored flexSplit of 1 means the user had the column expanded,
                                // so it is expanded again regardless of the default.
                                if (flag != null && flag == 1) {   //4.重要：如果之前展开了，直接展开
                                    columns.set(i, split(reportColumn, configHideMap));
                                    continue;
                                }
                            }
                            // A null flag means configuration rows exist but none at top level
                            // carries this field key. A flag of 0 falls through both branches and
                            // leaves the column unsplit.
                            if (flag == null) {  //5. 之前没设置过，根据metadata 响应的属性进行判断
                                columns.set(i, split(reportColumn, configHideMap)); //   判断展开，移动展开
                            } else {
                                // flag stays -1 when there are no configuration rows at all; the
                                // column then expands only if its metadata marks it as split by
                                // default.
                                if (flag == -1 && isDefaultSplitMap.get(reportColumn.getFieldKey())) {//6.  列配置未设置展开状态时，按默认展开处理
                                    columns.set(i, split(reportColumn, configHideMap)); //   判断展开，默认展开
                                }
                            }
                        }
                    }
                }

            } else
            if ((col instanceof ReportColumnGroup)) {//列分组属性 设置
                // Groups are walked recursively with the same configRows so nested flex columns
                // are handled the same way.
                splitFlextColumn(((ReportColumnGroup) col).getChildren(), configRows);
            }
        }
    }



	/**
     * 处理所有灵活域的数据
     *
     * @param columns 列集合
     */
    public List<ReportColumn> flatFlextColumn(List<ReportColumn> columns) {
        // Values mode expands every dimension of every flex column without trimming or the split
        // decision.
        if(isSpiltByValues()){
            return getAllFlexColumn(columns);
        }
        // Unlike splitFlextColumn this builds a new flat list: a split flex column contributes one
        // column per dimension or display property, in the same order getFlexValue later returns
        // values.
        List<ReportColumn> list = new ArrayList<>(10);
        //2.重要：根据fieldkey,存储已经设置过的展开数据
        Map<String, Integer> gridConfigRowMap = getGridConfigRowMap();

        for (ReportColumn column : columns) {
            if ("flex".equals(column.getFieldType())) { //灵活域处理
                if(!flexFieldList.contains(column.getFieldKey())){
                    flexFieldList.add(column.getFieldKey());
                }
                if (isNeedSplit(column, gridConfigRowMap)) {
                    List<ReportColumn> flexProps = flat(column);
                    list.addAll(flexProps);
                } else {
                    list.add(column);
                }
            } else {
                list.add(column);
            }
        }
        return list;
    }

    /**
     * Returns the cells for one flex column, aligned with flatFlextColumn: one element when not
     * split, otherwise one per dimension or per display property. In values mode the formatter's
     * list is returned as is.
     */
    public List<Object> getFlexValue(ReportColumn flexColumn, FlexValueFormatter flexFormatter, DynamicObject dr, Map<String, Integer> gridConfigRowsMap) {
        if(this.isSpiltByValues()){
            return getFlexFieldValue((FlexProp) flexColumn.getFieldProperty(),flexFormatter,dr);
        }
        List<Object> list = new ArrayList<>(10);
        // isNeedSplit is re-evaluated per call and again writes its state to the page cache.
        if (!isNeedSplit(flexColumn, gridConfigRowsMap)) {
            Object obj = getOriginFlexFieldValue(flexColumn, flexFormatter, dr);
            list.add(obj);
            return list;
        }
        list=getSplitFieldValue(flexColumn, flexFormatter, dr);
        return list;
    }


    /**
     * 获取展开后各灵活域维度字段的值
     */
    public Map<String, Object> getSplitFlexFieldValue(FlexProp flexProp, FlexValueFormatter flexFormatter, DynamicObject dr) {
        // Builds a map from sub-column key to value for one row. The formatter returns
        // "name:value" strings, and the name is matched to a dimension index through
        // buildSplitFieldIndex; e.g. "Project:P-01:A" splits at the first colon into key "Project"
        // and value "P-01:A".
        Map<String,Object> flexValues=new HashMap<>();
        // May be null when getFlexProperties never ran for this flex type; the expansion path
        // handles that, while buildSplitFieldIndex below needs the entry.
        List<FlexProperty> flexProperties=this.flexPropertiesMap.get(String.valueOf(flexProp.getFlexTypeId()));
        Object flexVal=flexFormatter.getDisplayValueForReport(dr, flexProp, flexProp.getBasePropertyKey());
        // With base-property expansion the formatter returns nested lists of maps rather than
        // strings, so a different parser is used.
        if (flexFormatter.isExpandBaseProp()) {
            return getExpandBasePropSplitFlexFieldValue(flexProp, flexVal, flexProperties);
        }
        Map<String, Integer> map = this.buildSplitFieldIndex(flexProp.getFlexTypeId());
        if (!StringUtils.isBlank(flexVal)) {
            List<Object> result = (ArrayList) flexVal;
            for (Object obj : result) {
                String[] val = String.valueOf(obj).split(":", 2);
                Integer index = map.get(val[0]);
                if (index != null) {
                    // Keys use the property name of flexProp, not the report column key; strings
                    // whose name is not among the trimmed dimensions are silently dropped.
                    String flexBaseFieldKey=flexProp.getName()+"___"+flexProperties.get(index).getNumber();
                    flexValues.put(flexBaseFieldKey, val.length > 1 ? val[1] : "");
                }
            }
        }
        return flexValues;
    }

    /**
     * Wrapped in a trace span so the field key, raw value and parsed result are reported; an
     * immutable empty map is returned when the type has no cached dimensions or the value is
     * blank.
     */
    private Map<String, Object> getExpandBasePropSplitFlexFieldValue(FlexProp flexProp, Object flexVal, List<FlexProperty> flexProperties) {
        try (EntityTraceSpan span = EntityTracer.create("flexColumnSplitService", "getExpandBasePropSplitFlexFieldValue",
                EntityTraceHint.getHintDisLinkAPM())) {
            span.addLocaleTag("fieldKey", flexProp.getName());
            span.addLocaleTag("flexVal", flexVal);
            if (flexProperties == null || StringUtils.isBlank(flexVal)) {
                return Collections.emptyMap();
            }
            Map<String, Object> flexValues = new HashMap<>();
            // Indexes dimensions by flexField, because the formatter identifies each expanded
            // dimension by the last segment of its base property name.
            Map<String, FlexProperty> flexFieldMap = new HashMap<>(flexProperties.size());
            for (FlexProperty fp : flexProperties) {
                flexFieldMap.put(fp.getFlexField(), fp);
            }
            List<Object> result = (ArrayList) flexVal;
            for (Object obj : result) {
                // Plain string elements belong to dimensions without expansion and carry no keyed
                // structure, so they are skipped here.
                if (!(obj instanceof List)) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> expandList = (List<Map<String, Object>>) obj;
                parseExpandList(flexProp, expandList, flexFieldMap, flexValues);
            }
            span.addLocaleTag("flexValues", flexValues);
            return flexValues;
        }
    }

    /**
     * Each expandList describes one dimension: element 0 carries "k", the base property name, and
     * "alias"; later elements carry "k" = base name + "_" + display property, the raw value "v"
     * and the formatted "alias". E.g. "k" "a__b__f3" splits into [a, b, f3] and "f3" selects the
     * dimension.
     */
    private void parseExpandList(FlexProp flexProp, List<Map<String, Object>> expandList,
            Map<String, FlexProperty> flexFieldMap, Map<String, Object> flexValues) {
        if (expandList.isEmpty()) {
            return;
        }
        String basePropName = (String) expandList.get(0).get("k");
        if (StringUtils.isBlank(basePropName)) {
            return;
        }
        String[] propParts = basePropName.split("__");
        // A name with no "__" separator cannot yield a flexField, so the whole list is ignored.
        if (propParts.length < 2) {
            return;
        }
        FlexProperty fp = flexFieldMap.get(propParts[propParts.length - 1]);
        if (fp == null) {
            return;
        }
        String dimKey = flexProp.getName() + "___" + fp.getNumber();
        // A lone header entry means no separate display properties were produced; its alias goes
        // under the two-segment dimension key.
        if (expandList.size() == 1) {
            Object alias = expandList.get(0).get("alias");
            flexValues.put(dimKey, alias != null ? alias : "");
            return;
        }
        Map<String, LocaleString> displayProps = getDisplayPropertyNames(fp);
        Set<String> standardDisplayProps = getStandardDisplayProps(fp);
        String formatterKeyPrefix = basePropName + "_";
        Map<String, Map<String, Object>> entryByKey = new HashMap<>();
        // Index 0 is the header and is skipped; if two entries share a "k", the later one wins.
        for (int i = 1; i < expandList.size(); i++) {
            Map<String, Object> entryMap = expandList.get(i);
            String formatterKey = (String) entryMap.get("k");
            if (StringUtils.isNotBlank(formatterKey)) {
                entryByKey.put(formatterKey, entryMap);
            }
        }
        // Iterates the configured display properties in order, so a property with no formatter
        // entry gets no key here; getExpandBasePropSplitValues later turns that absence into "".
        for (Map.Entry<String, LocaleString> entry : displayProps.entrySet()) {
            String displayProp = entry.getKey();
            Map<String, Object> entryMap = entryByKey.get(formatterKeyPrefix + displayProp);
            if (entryMap == null) {
                continue;
            }
            String threeSegKey = dimKey + "___" + displayProp;
            Object value;
            // Standard properties such as number or name are picked out of the raw value array; a
            // custom property only has its whole formatted alias.
            if (standardDisplayProps.contains(displayProp)) {
                value = extractDisplayPropValue(entryMap.get("v"), displayProp);
            } else {
                // CUS 类型：覆盖整个格式化值，不区分具体属性
                value = entryMap.get("alias");
            }
            flexValues.put(threeSegKey, value != null ? value : "");
        }
    }



    /**
     * Returns the text before the first "___", e.g. "f1___D02___name" gives "f1"; a key without
     * the separator comes back unchanged.
     */
    public String getFlexFieldKey(String  flexSplitBaseKey){
        return flexSplitBaseKey.split("___")[0];
    }

    /**
     * Drops only the trimmed dimension cache and re-reads grid config into gridConfigMap;
     * allFlexPropertiesMap and flexBaseFieldKeyMap are kept.
     */
    public void clearFlexProperties(){
        this.flexPropertiesMap=new HashMap<>();
        init();
    }




    /**
     * 获取展开灵活域的值
     * @param flexColumn 灵活域列
     * @param flexFormatter 灵活域格式化器
     * @param dr 行数据
     */
    private List<Object> getSplitFieldValue(ReportColumn flexColumn, FlexValueFormatter flexFormatter, DynamicObject dr) {
        // Returns one slot per cached dimension in index order. E.g. with index {Dept=0,
        // Project=1} and formatter output ["Project:P1"], the result is [null, "P1"]; unmatched
        // slots stay null.
        try (EntityTraceSpan span = EntityTracer.create("flexColumnSplitService", "getSplitFieldValue",
                EntityTraceHint.getHintDisLinkAPM())) {
            FlexProp flexProp = (FlexProp) flexColumn.getFieldProperty();
            span.addLocaleTag("flexTypeId", flexProp.getFlexTypeId());
            // Expanded columns may produce several values per dimension, so a fixed
            // one-slot-per-dimension array would not line up with them.
            if (isExpandBaseProp(flexColumn)) {
                return getExpandBasePropSplitValues(flexProp, flexColumn, flexFormatter, dr, span);
            }
            Map<String, Integer> map = this.buildSplitFieldIndex(flexProp.getFlexTypeId());
            span.addLocaleTag("map", map);
            Object[] array = new Object[this.flexPropertiesMap.get(String.valueOf(flexProp.getFlexTypeId())).size()];
            Object flexVal = flexFormatter.getDisplayValueForReport(dr, flexProp, flexProp.getBasePropertyKey());
            if (!StringUtils.isBlank(flexVal)) {
                List<Object> result = (ArrayList) flexVal;
                for (Object obj : result) {
                    String[] val = String.valueOf(obj).split(":", 2);
                    Integer index = map.get(val[0]);
                    if (index != null) {
                        array[index] = val.length > 1 ? val[1] : "";
                    }
                }
            }
            return Arrays.stream(array).collect(Collectors.toList());
        }
    }

    /**
     * Emits values in exactly the order split and flat create the sub-columns: per cached
     * dimension, one value per display property, or one value when it has none. Keeping this order
     * in step with column generation is what aligns cells with headers.
     */
    private List<Object> getExpandBasePropSplitValues(FlexProp flexProp, ReportColumn flexColumn,
            FlexValueFormatter flexFormatter, DynamicObject dr, EntityTraceSpan span) {
        List<FlexProperty> flexProperties = flexPropertiesMap.get(String.valueOf(flexProp.getFlexTypeId()));
        if (flexProperties == null) {
            // No cached dimensions means no split columns exist for this type, so an empty list is
            // returned.
            return Collections.emptyList();
        }
        Map<String, Object> valueMap = getSplitFlexFieldValue(flexProp, flexFormatter, dr);
        span.addLocaleTag("expandValueMap", valueMap);
        List<Object> result = new ArrayList<>();
        String flexKey = flexColumn.getFieldKey();
        for (FlexProperty property : flexProperties) {
            String dimNumber = property.getNumber();
            String dimFieldKey = flexKey + "___" + dimNumber;
            List<String> displayProps = new ArrayList<>(getDisplayPropertyNames(property).keySet());
            if (!displayProps.isEmpty()) {
                for (String propName : displayProps) {
                    String threeSegKey = dimFieldKey + "___" + propName;
                    Object val = valueMap.get(threeSegKey);
                    result.add(val != null ? val : "");
                }
            } else {
                Object val = valueMap.get(dimFieldKey);
                result.add(val != null ? val : "");
            }
        }
        return result;
    }


    /**
     * Maps each dimension's localized name, or its GL name when the name is null, to its position
     * in the cached list; a LinkedHashMap keeps that order, and a repeated name keeps the later
     * index.
     */
    private Map<String, Integer> buildSplitFieldIndex(int flexTypeId) {
        Map<String, Integer> map = new LinkedHashMap<>(16);
        List<FlexProperty> flexProperties=this.flexPropertiesMap.get(String.valueOf(flexTypeId));
        for (int i = 0; i < flexProperties.size(); i++) {
            LocaleString name = flexProperties.get(i).getName();
            map.put(name != null ? name.toString() : flexProperties.get(i).getGLName(), i);
        }
        return map;
    }




    /**
     * 获取不展开灵活域字段值
     */
    private Object getOriginFlexFieldValue(ReportColumn flexColumn, FlexValueFormatter flexFormatter, DynamicObject dr) {
        // Builds the single-cell text of an unsplit flex column. List elements are joined with
        // ";", e.g. ["Dept:D1", "Project:P1"] gives "Dept:D1;Project:P1"; nested expansion lists
        // contribute only their non-blank header alias, and a non-list value is returned
        // unchanged.
        Object list = flexFormatter.getDisplayValueForReport(dr, (FlexProp) flexColumn.getFieldProperty(), ((FlexProp) flexColumn.getFieldProperty()).getBasePropertyKey());
        Object object;
        if (list instanceof ArrayList) {
            List<String> strList=new ArrayList<>();
            for (Object item : (ArrayList<?>)list){
                if (item instanceof List) {
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> expandList = (List<Map<String, Object>>) item;
                    if (!expandList.isEmpty()) {
                        Object alias = expandList.get(0).get("alias");
                        if (alias != null && StringUtils.isNotBlank(alias)) {
                            strList.add(alias.toString());
                        }
                    }
                } else {
                    strList.add(String.valueOf(item));
                }
            }
            object = String.join(";", strList);
        } else {
            object = list;
        }
        return object;
    }


    /**
     * 把报表中列定义的flex转换成展开的列
     */
    private List<ReportColumn> flat(ReportColumn reportColumn) {

        // Produces plain columns for flatFlextColumn. With expansion each display property becomes
        // a text column captioned "dimension.label", otherwise each dimension becomes one column
        // whose type comes from getReportType.
        List<ReportColumn> list = new ArrayList<>(10);
        FlexProp flexProp = (FlexProp) reportColumn.getFieldProperty();
        if (flexProp == null) {
            // Falls back to the entity metadata when the column carries no bound property.
            flexProp = (FlexProp) entityType.getProperty(reportColumn.getFieldKey());
        }
        // The trimmed list is used, so at most getMaxSize columns' worth of dimensions are
        // produced and getSplitFieldValue's index matches them.
        List<FlexProperty> flexProperties = getFlexProperties(flexProp.getFlexTypeId(),reportColumn.getFieldKey());
        boolean shouldExpandBaseProp = isExpandBaseProp(reportColumn);
        for (FlexProperty property : flexProperties) {
            String dimFieldKey = reportColumn.getFieldKey() + "___" + property.getNumber();
            Map<String, LocaleString> displayProps = shouldExpandBaseProp
                    ? getDisplayPropertyNames(property) : Collections.emptyMap();
            if (!displayProps.isEmpty()) {
                for (Map.Entry<String, LocaleString> entry : displayProps.entrySet()) {
                    String propName = entry.getKey();
                    ReportColumn col = new ReportColumn();
                    String subFieldKey = dimFieldKey + "___" + propName;
                    col.setFieldKey(subFieldKey);
                    col.setFieldType("text");
                    col.setCaption(entry.getValue());
                    flexBaseFieldKeyMap.put(subFieldKey, property);
                    list.add(col);
                }
                // The two-segment key is registered as well, so a lookup by dimension key still
                // finds the property when only three-segment columns exist.
                flexBaseFieldKeyMap.put(dimFieldKey, property);
            } else {
                ReportColumn col = new ReportColumn();
                col.setFieldKey(dimFieldKey);
                col.setFieldType(getReportType(property));
                col.setCaption(property.getName());
                flexBaseFieldKeyMap.put(dimFieldKey, property);
                list.add(col);
            }
        }
        return list;
    }


    /**
     * 把报表中列定义的flex的灵活域转换成带子集的列
     * @param reportColumn flex类型列
     * @param configHideMap 列配置中各字段的隐藏状态
     * @return 展开后的flex类型列
     */
    private ReportColumnGroup split(ReportColumn reportColumn, Map<String, Boolean> configHideMap) {
        // Builds a group that keeps the original key, caption and tips, with one child per
        // dimension or display property. Children beyond the max-size budget are created but
        // hidden, so the count of visible children never exceeds getMaxSize for this field.
        ReportColumnGroup group = new ReportColumnGroup();
        group.setFieldKey(reportColumn.getFieldKey());
        group.setCaption(reportColumn.getCaption());
        group.setCtlTips(reportColumn.getCtlTips());
        // Read from entityType by field key, not from the column's bound property as flat does.
        FlexProp flexProp = (FlexProp) entityType.getProperty(reportColumn.getFieldKey());
        //已显示的子列数
        int count = 0;
        int maxSize = getMaxSize(reportColumn.getFieldKey());
        List<FlexProperty> flexProperties;
        // List field control works on the full dimension list so users can toggle any dimension;
        // the extra ones end up hidden by the count check below.
        if ("listFieldsControl".equals(getCallParam())) {
            flexProperties = getAllFlexProperties(flexProp.getFlexTypeId());
        } else {
            flexProperties = getFlexProperties(flexProp.getFlexTypeId(),reportColumn.getFieldKey());
        }
        boolean shouldExpandBaseProp = isExpandBaseProp(reportColumn);
        for (FlexProperty property : flexProperties) {
            String dimFieldKey = reportColumn.getFieldKey() + "___" + property.getNumber();
            Map<String, LocaleString> displayProps = shouldExpandBaseProp
                    ? getDisplayPropertyNames(property) : Collections.emptyMap();
            if (!displayProps.isEmpty()) {
                for (Map.Entry<String, LocaleString> entry : displayProps.entrySet()) {
                    String propName = entry.getKey();
                    ReportColumn subCol = new ReportColumn();
                    String subFieldKey = dimFieldKey + "___" + propName;
                    subCol.setFieldKey(subFieldKey);
                    subCol.setFieldType("text");
                    subCol.setCaption(entry.getValue());
                    // Hide rule for expanded sub-columns with maxSize 2: with no config, three
                    // sub-columns give visible, visible, hidden; a config entry of hide=false is
                    // shown only while under the budget, and hide=true is always hidden.
                    Boolean configHide = configHideMap.get(subFieldKey);
                    if (configHide == null) {
                        if (count >= maxSize) {
                            subCol.setHide(true);
                        }
                    } else if (!configHide && count < maxSize) {
                        subCol.setHide(false);
                    } else {
                        subCol.setHide(true);
                    }
                    if (!subCol.isHide()) {
                        count++;
                    }
                    flexBaseFieldKeyMap.put(subFieldKey, property);
                    group.getChildren().add(subCol);
                }
                flexBaseFieldKeyMap.put(dimFieldKey, property);
            } else {
                ReportColumn col = new ReportColumn();
                col.setFieldKey(dimFieldKey);
                col.setFieldType(getReportType(property));
                col.setCaption(property.getName());
                // Here count grows for every plain dimension column, hidden or not, so all columns
                // after the first maxSize are hidden.
                if (count >= maxSize) {
                    col.setHide(true);
                }
                flexBaseFieldKeyMap.put(dimFieldKey, property);
                group.getChildren().add(col);
                count++;
            }
        }
        return group;
    }

    /**
     * valueType "1" or "2" gives "basedata"; "3" reads the dataType JSON, where "type" "decimal"
     * gives "decimal", e.g. {"type":"decimal"}; every other case, including "varchar" or a missing
     * dataType, gives "text".
     */
    private String getReportType(FlexProperty property) {
        if(!"1".equals(property.getValueType()) && !"2".equals(property.getValueType())){
            if("3".equals(property.getValueType())){
                if(StringUtils.isNotBlank(property.getDataType())){
                    Map<String, Object> dataTypeMap = SerializationUtils.fromJsonString(property.getDataType(), HashMap.class);
                    String type = (String)dataTypeMap.get("type");
                    if(StringUtils.equals("varchar", type)){
                        return "text";
                    }
                    if(StringUtils.equals("decimal", type)){
                        return "decimal";
                    }
                }
                return "text";
            }
            return "text";
        }else {
            return "basedata";
        }
    }

    /**
     * Returns display property key to caption "dimension.label", e.g. dimension "Customer" and
     * property label "Code" give "Customer.Code". Only basedata entity types produce entries; an
     * empty map makes callers fall back to one column per dimension.
     */
    public Map<String, LocaleString> getDisplayPropertyNames(FlexProperty property) {
        Map<String, LocaleString> names = new LinkedHashMap<>(10); // key: 显示属性名, value: 显示标签
        FlexProperty.DisplayStyle displayStyle = property.getDisplayStyle();
        if (displayStyle != null) {
            MainEntityType entityType = getMainEntityType(property); // 获取基础资料或辅助资料实体类型
            if (entityType instanceof BasedataEntityType) {
                String dimName = property.getName() != null ? property.getName().toString() : property.getNumber();
                BasedataEntityType sourceType = (BasedataEntityType) entityType;
                FlexProperty.DisplayProperty displayProperty = displayStyle.getDisplayProperty();
                Set<String> addedRealProps = new HashSet<>(); // 记录已添加的真实属性名，避免重复

                // 处理标准显示属性
                if (displayProperty != null) {
                    String propStr = displayProperty.toString();
                    if (StringUtils.isNotEmpty(propStr)) {
                        String[] props = propStr.split(",");
                        for (String displayProp : props) {
                            displayProp = displayProp.trim();
                            if (StringUtils.isNotEmpty(displayProp)) { // 过滤空字符串
                                String realPropName; // 真实属性名
                                // "number" and "name" are aliases resolved to the entity's
                                // configured number and name properties; other entries are used as
                                // property names directly.
                                if ("number".equalsIgnoreCase(displayProp)) {
                                    realPropName = sourceType.getNumberProperty(); // 获取编码属性名
                                } else if ("name".equalsIgnoreCase(displayProp)) {
                                    realPropName = sourceType.getNameProperty(); // 获取名称属性名
                                } else {
                                    realPropName = displayProp; // 其他属性直接使用
                                }
                                // 检查是否已添加
                                if (realPropName != null && !addedRealProps.contains(realPropName)) {
                                    IDataEntityProperty prop = sourceType.getProperty(realPropName);
                                    if (prop != null) {
                                        addedRealProps.add(realPropName); // 记录真实属性
                                        names.put(displayProp, new LocaleString(String.format("%s.%s", dimName,
                                                prop.getDisplayName() == null ? realPropName : prop.getDisplayName().getLocaleValue())));
                                    }
                                }
                            }
                        }
                    }
                }

                // 处理自定义显示属性
                String cusDisplayProperty = displayStyle.getCusDisplayProperty();
                // The custom display property is appended last and skipped if a standard entry
                // already resolved to the same property.
                if (StringUtils.isNotEmpty(cusDisplayProperty) && !addedRealProps.contains(cusDisplayProperty)) {
                    IDataEntityProperty prop = sourceType.getProperty(cusDisplayProperty);
                    if (prop != null) {
                        names.put(cusDisplayProperty, new LocaleString(String.format("%s.%s", dimName,
                                prop.getDisplayName() == null ? cusDisplayProperty : prop.getDisplayName().getLocaleValue())));
                    }
                }
            }
        }
        return names;
    }

    /**
     * valueType "1" with a value source loads that entity's metadata, "2" loads
     * bos_assistantdata_detail, and anything else returns null, which makes
     * getDisplayPropertyNames return an empty map.
     */
    private MainEntityType getMainEntityType(FlexProperty property) {
        String valueType = property.getValueType();
        if ("1".equals(valueType) && StringUtils.isNotEmpty(property.getValueSource())) {
            return EntityMetadataCache.getDataEntityType(property.getValueSource());
        } else if ("2".equals(valueType)) {
            return EntityMetadataCache.getDataEntityType("bos_assistantdata_detail");
        }
        return null;
    }

    /**
     * Picks a display property out of the raw array by fixed position: number 0, name 1,
     * longNumber 3, fullName 4, others 0. E.g. ["D01", "Sales"] with "name" gives "Sales" and with
     * "fullName" gives "". Non-array values are returned as is.
     */
    private Object extractDisplayPropValue(Object rawValue, String displayProp) {
        if (rawValue instanceof Object[]) {
            Object[] arrValue = (Object[]) rawValue;
            switch (displayProp) {
                case "number":
                    return arrValue.length > 0 ? arrValue[0] : "";
                case "name":
                    return arrValue.length > 1 ? arrValue[1] : "";
                case "longNumber":
                    return arrValue.length > 3 ? arrValue[3] : "";
                case "fullName":
                    return arrValue.length > 4 ? arrValue[4] : "";
                default:
                    return arrValue.length > 0 ? arrValue[0] : "";
            }
        }
        return rawValue;
    }

    /**
     * 获取灵活域中配置的标准显示属性集合
     *
     * @param property 灵活域属性
     * @return 标准显示属性名集合
     */
    private Set<String> getStandardDisplayProps(FlexProperty property) {
        // Entries are trimmed, and this set decides whether a value comes from the raw array or
        // from the formatted alias.
        Set<String> props = new HashSet<>();
        FlexProperty.DisplayStyle displayStyle = property.getDisplayStyle();
        if (displayStyle != null) {
            FlexProperty.DisplayProperty dp = displayStyle.getDisplayProperty();
            if (dp != null && StringUtils.isNotBlank(dp.toString())) {
                for (String p : dp.toString().split(",")) {
                    if (StringUtils.isNotBlank(p.trim())) {
                        props.add(p.trim());
                    }
                }
            }
        }
        return props;
    }

    /**
     * With a flexParam filter the list is reloaded and filtered on every call and never cached;
     * without one the full list is cached per type. Neither path trims to the max size.
     */
    private List<FlexProperty> getAllFlexProperties(int flexType) {
        List<FlexProperty> flexProperties;
        String paramMapStr = this.reportList.getView().getPageCache().get(FLEX_PARAM);
        if (StringUtils.isNotEmpty(paramMapStr) && !StringUtils.equals(paramMapStr, "null")) {
            flexProperties = FlexEntityMetaUtils.getFlexProperties(flexType);
            flexProperties = getFilterFlex(flexProperties,paramMapStr);
        } else {
            flexProperties = this.allFlexPropertiesMap.get(String.valueOf(flexType));
            if (flexProperties == null) {
                flexProperties = FlexEntityMetaUtils.getFlexProperties(flexType);
                this.allFlexPropertiesMap.put(String.valueOf(flexType), flexProperties);
            }
        }
        return flexProperties;
    }
    /**
     * Same lookup as the int overload, starting from a field key resolved through entityType.
     */
    public List<FlexProperty> getAllFlexProperties(String fieldKey) {
        FlexProp flexProp = (FlexProp) entityType.getProperty(fieldKey);
        int flexType = flexProp.getFlexTypeId();
        List<FlexProperty> flexProperties;
        String paramMapStr = this.reportList.getView().getPageCache().get(FLEX_PARAM);
        if (StringUtils.isNotEmpty(paramMapStr) && !StringUtils.equals(paramMapStr, "null")) {
            flexProperties = FlexEntityMetaUtils.getFlexProperties(flexType);
            flexProperties = getFilterFlex(flexProperties,paramMapStr);
        } else {
            flexProperties = this.allFlexPropertiesMap.get(String.valueOf(flexType));
            if (flexProperties == null) {
                flexProperties = FlexEntityMetaUtils.getFlexProperties(flexType);
                this.allFlexPropertiesMap.put(String.valueOf(flexType), flexProperties);
            }
        }
        return flexProperties;
    }

    /**
     * Keyed "fieldKey,caption", giving the total dimension count of each top-level flex column
     * before any filtering or trimming; flex columns inside groups are not visited.
     */
    public Map getFlexPropertiesSize() {
        Map<String,Integer> map=new HashMap<>();
        List<AbstractReportColumn> columnList=this.reportList.getColumns();
        for (AbstractReportColumn column: columnList){
            if((column instanceof ReportColumn)&&("flex".equals(((ReportColumn) column).getFieldType()))){
                ReportColumn reportColumn=(ReportColumn)column;
                FlexProp flexProp = (FlexProp) reportColumn.getFieldProperty();
                if (flexProp == null) {
                    flexProp = (FlexProp) this.entityType.getProperty(reportColumn.getFieldKey());
                }
                int flexType = flexProp.getFlexTypeId();
                List<FlexProperty> propertyList=FlexEntityMetaUtils.getFlexProperties(flexType);
                int size=propertyList.size();
                map.put(reportColumn.getFieldKey()+","+reportColumn.getCaption().toString(),size);
            }
        }
        return map;
    }

    /**
     * 计算每个灵活域分组实际展开后的子列数量（排除隐藏列）。
     * 重要：灵活域分组的实际列数取决于分页大小，而非灵活域属性总数。
     *
     * @return key 为 fieldKey+","+caption，value 为实际展开子列数量（排除隐藏列）
     */
    public Map<String, Integer> getActualSplitColumnSize() {
        // Existing groups count their visible ReportColumn children, e.g. five children with two
        // hidden give 3. Plain flex columns get the count split would produce from the trimmed
        // list: each dimension counts its display properties, or one if it has none or expansion
        // is off.
        Map<String, Integer> map = new HashMap<>();
        List<AbstractReportColumn> columnList = this.reportList.getColumns();
        for (AbstractReportColumn column : columnList) {
            if (column instanceof ReportColumnGroup) {
                ReportColumnGroup group = (ReportColumnGroup) column;
                long count = group.getChildren().stream()
                        .filter(c -> c instanceof ReportColumn && !((ReportColumn) c).isHide())
                        .count();
                map.put(group.getFieldKey() + "," + group.getCaption().toString(), (int) count);
            } else if (column instanceof ReportColumn) {
                ReportColumn reportColumn = (ReportColumn) column;
                if (!"flex".equals(reportColumn.getFieldType())) {
                    continue;
                }
                FlexProp flexProp = (FlexProp) reportColumn.getFieldProperty();
                if (flexProp == null) {
                    flexProp = (FlexProp) this.entityType.getProperty(reportColumn.getFieldKey());
                }
                if (flexProp == null) {
                    continue;
                }
                // This call also fills flexPropertiesMap for the type when it is missing.
                List<FlexProperty> flexProperties = getFlexProperties(flexProp.getFlexTypeId(), reportColumn.getFieldKey());
                boolean shouldExpandBaseProp = isExpandBaseProp(reportColumn);
                int count = 0;
                for (FlexProperty property : flexProperties) {
                    if (shouldExpandBaseProp) {
                        Map<String, LocaleString> displayProps = getDisplayPropertyNames(property);
                        count += displayProps.isEmpty() ? 1 : displayProps.size();
                    } else {
                        count++;
                    }
                }
                map.put(reportColumn.getFieldKey() + "," + reportColumn.getCaption().toString(), count);
            }
        }
        return map;
    }


    /**
     * Reads the map isNeedSplit wrote to the page cache; a field counts as flex once it was
     * checked, even if it cannot split. Before any check in this page the result is false.
     */
    public boolean isFlexType(String fieldKey){
        if(this.reportList.getView().getPageCache().get("flexFieldCanSplitMap") == null){
            return false;
        }
        Map<String, Boolean> flexFieldCanSplitMap = SerializationUtils.fromJsonString(this.reportList.getView().getPageCache().get("flexFieldCanSplitMap"), Map.class);
        if (CollectionUtils.isEmpty(flexFieldCanSplitMap)) {
            return false;
        }
        return flexFieldCanSplitMap.containsKey(fieldKey);
    }
    /**
     * On the first call per flex type the list is loaded, filtered by flexParam and trimmed, then
     * cached under the type id; every column of that type shares the entry, so the first field's
     * configuration shapes it. Later calls only trim the cached list to the current field's
     * maximum.
     */
    private List<FlexProperty> getFlexProperties(int flexType,String fieldKey) {
        try(EntityTraceSpan span = EntityTracer.create("flexColumnSplitService", "getFlexProperties",
                EntityTraceHint.getHintDisLinkAPM())){
            span.addLocaleTag("flexType", flexType);
            span.addLocaleTag("fieldKey", fieldKey);

            List<FlexProperty> flexProperties = flexPropertiesMap.get(String.valueOf(flexType));
            span.addLocaleTag("flexProperties", flexProperties);
            if (flexProperties == null) {
                flexProperties = FlexEntityMetaUtils.getFlexProperties(flexType);

                String paramMapStr = this.reportList.getView().getPageCache().get(FLEX_PARAM);
                span.addLocaleTag("paramMapStr", paramMapStr);
                if (StringUtils.isNotEmpty(paramMapStr) && !StringUtils.equals(paramMapStr, "null")) {
                    flexProperties = this.getFilterFlex(flexProperties,paramMapStr);
                }
                if (flexProperties.size() > getMaxSize(fieldKey) ) {
                    GridConfigurationRow row = gridConfigMap.get(fieldKey);
                    span.addLocaleTag("configurationRow", row);
                    // Without a group row the first maxSize dimensions in metadata order are kept.
                    if (row == null) {
                        flexProperties = flexProperties.subList(0, getMaxSize(fieldKey));
                    }else {
                        List<FlexProperty> properties = new ArrayList<FlexProperty>();

                        Map<String, FlexProperty> flexPropNumberMap = new HashMap<>(flexProperties.size());
                        for (FlexProperty fp : flexProperties) {
                            flexPropNumberMap.put(fp.getNumber(), fp);
                        }
                        Set<String> addedNumbers = new HashSet<>();
                        // With a group row the dimensions follow the order of its visible
                        // children. E.g. for "f1", visible children "f1___D2" and "f1___D1___name"
                        // and hidden "f1___D3" give [D2, D1]. Three-segment keys resolve through
                        // their middle segment.
                        for (GridConfigurationRow child : row.getChildren()) {
                            if (child.isHide()) {
                                continue;
                            }
                            String flexName = child.getFieldKey().substring((fieldKey + "___").length());
                            FlexProperty fp = flexPropNumberMap.get(flexName);
                            if (fp != null) {
                                // A dimension reached through several display-property children is
                                // added only once.
                                if (addedNumbers.add(fp.getNumber())) {
                                    properties.add(fp);
                                }
                                continue;
                            }
                            if (flexName.contains("___")) {
                                String dimNumber = flexName.substring(0, flexName.indexOf("___"));
                                fp = flexPropNumberMap.get(dimNumber);
                                if (fp != null && addedNumbers.add(fp.getNumber())) {
                                    properties.add(fp);
                                }
                            }
                        }
                        if (properties.size() > getMaxSize(fieldKey)) {
                            flexProperties = properties.subList(0,getMaxSize(fieldKey));
                        }else{
                            flexProperties = properties;
                        }
                    }
                }
                flexPropertiesMap.put(String.valueOf(flexType), flexProperties);
                span.addLocaleTag("flexPropertiesMap", flexPropertiesMap);
            }else{
                if (flexProperties.size() > getMaxSize(fieldKey) ) {
                    flexProperties=flexProperties.subList(0, getMaxSize(fieldKey));
                }
            }

            return flexProperties;
        }
    }



    /**
     * Keeps dimensions whose flexField appears in the JSON array, in metadata order; contains uses
     * equals, so array entries must match the flexField values exactly.
     */
    private List<FlexProperty>  getFilterFlex(List<FlexProperty> flexProperties,String paramMap){
        List<FlexProperty> filterFlexList = new ArrayList<FlexProperty>();
        List<Object> list = SerializationUtils.fromJsonString(paramMap, List.class);
        for(FlexProperty flexProperty : flexProperties) {
            if(list.contains(flexProperty.getFlexField())){
                filterFlexList.add(flexProperty);
            }
        }
        return filterFlexList;
    }

    /**
     * 获取展开的最大显示个数
     *
     * @param fieldKey 字段标识
     */
    public int getMaxSize(String fieldKey) {
        // Starts from the metadata value recorded by isNeedSplit, 0 when absent, and raises it to
        // a larger lastFlexMaxSize from a matching top-level config row. E.g. metadata "5" with a
        // row of 8 gives 8, and with a row of 3 gives 5; a non-numeric string makes
        // Integer.parseInt throw.
        String maxSize = this.flexMaxSizeShowMap.get(fieldKey);
        //默认0
        int size = StringUtils.isEmpty(maxSize) ? 0 : Integer.parseInt(maxSize);
        List<GridConfigurationRow> gridConfigRows = this.getUserGridConfigRows();
        for (GridConfigurationRow row : gridConfigRows) {
            if (StringUtils.equals(row.getFieldKey(), fieldKey)) {
                if (row.getLastFlexMaxSize() > size) {
                    size = row.getLastFlexMaxSize();
                }
            }
        }
        return size;
    }

    /**
     * 用于取值时定位
     *
     * @param fieldKey 字段标识
     */
    public boolean isNeedSplit(String fieldKey) {
        // True only when an earlier isNeedSplit call on this instance recorded the field as
        // splittable.
        return this.flexFieldCanSplitMap.containsKey(fieldKey)
                && this.flexFieldCanSplitMap.get(fieldKey);
    }

    /**
     * fieldKey to the metadata max show count, kept as a string and mirrored to the page cache.
     */
    private Map<String, String> flexMaxSizeShowMap = new HashMap<>();
    /**
     * fieldKey to the default-split flag; only splittable columns get an entry.
     */
    private Map<String, Boolean> isDefaultSplitMap = new HashMap<>();

    /**
     * fieldKey to whether the column may split; every visible checked column gets an entry, true
     * or false.
     */
    private Map<String, Boolean> flexFieldCanSplitMap = new HashMap<>();


    /**
     * 是否需要展开
     * 1.【如果可以展开 且 格子之前展开过】 或者 【可以展开 且 默认展开】
     *
     * @param column 报表列
     * @param gridConfigRowMap 列配置中各字段的展开状态
     */
    private boolean isNeedSplit(ReportColumn column, Map<String, Integer> gridConfigRowMap) {
        // Hidden columns return false before anything is recorded. The JVM property
        // "is_need_close_all_splitcolumn" set to true disables splitting for all columns, and only
        // FlexReportColumn instances can split at all.
        if (column.isHide()) {
            return false;
        }
        Boolean canSplit = false;
        String flexMaxShow = "40";
        Boolean defaultSplit = false ;
        Boolean closeAllSplitColumn= Boolean.parseBoolean(System.getProperty("is_need_close_all_splitcolumn","false"));
        if(closeAllSplitColumn){
            canSplit = false;
        }
        if (!closeAllSplitColumn && column instanceof FlexReportColumn) {
            FlexReportColumn flexReportColumn = (FlexReportColumn) column;
            canSplit = flexReportColumn.isNeedSplit(); //先从元数据中取isneedsplit类型
            if(canSplit){
                flexMaxShow = flexReportColumn.getFlexMaxShow();
                defaultSplit = flexReportColumn.isDefaultSplit();
                flexMaxSizeShowMap.put(column.getFieldKey(), flexMaxShow);
                isDefaultSplitMap.put(column.getFieldKey(), defaultSplit);
                // The maps are rewritten to the page cache on every check, so later requests in
                // the same page see the decisions.
                this.reportList.getView().getPageCache().put("flexMaxSizeShowMap", SerializationUtils.toJsonString(flexMaxSizeShowMap));
                this.reportList.getView().getPageCache().put("isDefaultSplitMap", SerializationUtils.toJsonString(isDefaultSplitMap));

                String expandBasePropMapStr = this.reportList.getView().getPageCache().get("bos_report_flex_expandBasePropMap");
                // The expand-base-property map is merged with what the page cache already holds,
                // so flags for other fields survive.
                Map<String, Boolean> expandBasePropMap = StringUtils.isNotBlank(expandBasePropMapStr)
                        ? SerializationUtils.fromJsonString(expandBasePropMapStr, Map.class)
                        : new HashMap<>(10);
                expandBasePropMap.put(column.getFieldKey(), flexReportColumn.isExpandBaseProp());
                this.reportList.getView().getPageCache().put("bos_report_flex_expandBasePropMap", SerializationUtils.toJsonString(expandBasePropMap));
            }
        }
        flexFieldCanSplitMap.put(column.getFieldKey(), canSplit);
        this.reportList.getView().getPageCache().put("flexFieldKeys", SerializationUtils.toJsonString(flexFieldList));
        this.reportList.getView().getPageCache().put("flexFieldCanSplitMap", SerializationUtils.toJsonString(flexFieldCanSplitMap));

        //之前是否列配置 展开 过
        Integer flag = -1;
        // flag stays -1 when there is no configuration, and a field missing from a non-empty map
        // is also treated as -1.
        if (!CollectionUtils.isEmpty(gridConfigRowMap)) {
            flag = gridConfigRowMap.get(column.getFieldKey());
        }
        Integer flexSplit;
        //之前列配置中没有配置过
        if (flag == null) {
            flexSplit = -1;
        } else {
            flexSplit = flag;
        }

        // Splits when allowed and the user had it expanded (1), or when allowed, default-split and
        // never configured (-1). E.g. a stored 0 returns false even if the column splits by
        // default.
        if ((canSplit == true && flexSplit == 1) || (canSplit == true && defaultSplit==true && flexSplit == -1)) {// 1.如果可以展开 且 格子之前展开过
            return true;
        }

        return false;
    }


    /**
     * Empty when there is no report list or user grid config is disabled; otherwise the flattened
     * map below.
     */
    private Map<String, Integer> getGridConfigRowMap() {
        List<GridConfigurationRow> gridConfigRows = getUserGridConfigRows();
        if (CollectionUtils.isEmpty(gridConfigRows)) {
            return Collections.emptyMap();
        }
        return getGridConfigRowMap(gridConfigRows);
    }

    /**
     * Includes nested rows; because children are merged after their parent, a duplicate key deeper
     * in the tree overwrites the outer one.
     */
    private Map<String, Integer> getGridConfigRowMap(List<GridConfigurationRow> gridConfigRows) {
        Map<String, Integer> map = new HashMap<>(gridConfigRows.size());
        for(GridConfigurationRow gridConfigRow : gridConfigRows){
            map.put(gridConfigRow.getFieldKey(), gridConfigRow.getFlexSplit());
            if(!CollectionUtils.isEmpty(gridConfigRow.getChildren())){
                map.putAll(getGridConfigRowMap(gridConfigRow.getChildren()));
            }
        }
        return map;
    }

    private List<GridConfigurationRow> getUserGridConfigRows() {
        if (this.reportList == null || this.reportList.isDisableUserGridConfig()) {
            return Collections.emptyList();
        }
        return this.reportList.getReportListProxy().getUserGridConfigRows();
    }

    public boolean isSpiltByValues(){
        if(reportList != null){
            String split=this.reportList.getView().getPageCache().get("bos_flex_split_values");
            if(StringUtils.equals(split,"true")){
                return true;
            }
        }
        return false;
    }
    /**
     * Header-merged group holding every dimension as a child; it stays empty when there are no
     * dimensions.
     */
    private ReportColumnGroup getFlexColumns(ReportColumn reportColumn) {
        ReportColumnGroup group = new ReportColumnGroup();
        group.setFieldKey(reportColumn.getFieldKey());
        group.setCaption(reportColumn.getCaption());
        group.setCtlTips(reportColumn.getCtlTips());
        group.setHeaderMerge(true);
        List<ReportColumn> childColumns=getFlexChildColumns(reportColumn);
        if(childColumns.size() > 0){
            group.getChildren().addAll(childColumns);
        }
        return group;
    }

    /***
     * 获取报表中的所有flex字段列表信息，转为为多行正常字段列值
     * @param columns 列集合
     */
    private List<ReportColumn> getAllFlexColumn(List<ReportColumn> columns) {
        // Values-mode flattening: each flex column is replaced by all its child columns, or kept
        // when it has none.
        List<ReportColumn> list = new ArrayList<>(10);

        for (ReportColumn column : columns) {
            if ("flex".equals(column.getFieldType())) { //灵活域处理
                if(!flexFieldList.contains(column.getFieldKey())){
                    flexFieldList.add(column.getFieldKey());
                }
                List<ReportColumn> childColumns=getFlexChildColumns(column);
                if(CollectionUtils.isEmpty(childColumns)){
                    list.add(column);
                }else{
                    list.addAll(childColumns);
                }

            } else {
                list.add(column);
            }
        }
        return list;
    }



    /**
     * 获取报表中的所有flex字段子列信息
     */

    private List<ReportColumn> getFlexChildColumns(ReportColumn reportColumn){

        // Uses the full, untrimmed dimension list. Every child shares one style object, whose text
        // alignment comes from the config row of the parent field, so a non-null column style is
        // itself updated.
        List<ReportColumn> columns=new ArrayList<>(10);
        Map<String, GridConfigurationRow> configRowsMap = getGridConfigRowsMap(reportList.getReportListProxy().getUserGridConfigRows());
        //用于区分通用接口与参数接口如果是bos_getAllFlexChildColumns不需要控制隐藏
        boolean hide = !StringUtils.equals("bos_getAllFlexChildColumns",this.getCallParam());
        FlexProp flexProp = (FlexProp) this.entityType.getProperty(reportColumn.getFieldKey());
        int flexType = flexProp.getFlexTypeId();
        List<FlexProperty> flexProperties = this.getAllFlexProperties(flexType);
        ColumnStyle style = reportColumn.getStyle();
        GridConfigurationRow row = configRowsMap.get(reportColumn.getFieldKey());
        if(row != null ){
            if(style == null ){
                style = new ColumnStyle();
            }
            style.setTextAlign(row.getTextAlign());
        }
        boolean shouldExpandBaseProp = isExpandBaseProp(reportColumn);
        for(int i = 0 ; i < flexProperties.size() ; i ++){
            FlexProperty property = flexProperties.get(i);
            String dimFieldKey = reportColumn.getFieldKey() + "___" + property.getNumber();
            Map<String, LocaleString> displayProps = shouldExpandBaseProp
                    ? getDisplayPropertyNames(property) : Collections.emptyMap();
            if (!displayProps.isEmpty()) {
                for (Map.Entry<String, LocaleString> entry : displayProps.entrySet()) {
                    ReportColumn col = new ReportColumn();
                    String subFieldKey = dimFieldKey + "___" + entry.getKey();
                    col.setFieldKey(subFieldKey);
                    col.setFieldType("text");
                    col.setCaption(entry.getValue());
                    if(i != 0 && hide){
                        col.setHide(true);
                    }
                    col.setStyle(style);
                    flexBaseFieldKeyMap.put(subFieldKey, property);
                    columns.add(col);
                }
            } else {
                ReportColumn col = new ReportColumn();
                col.setFieldKey(dimFieldKey);
                col.setFieldType("text");
                // Plain children reuse the parent column's caption rather than the dimension name.
                col.setCaption(reportColumn.getCaption());
                if(i != 0 && hide){
                    col.setHide(true);
                }
                col.setStyle(style);
                flexBaseFieldKeyMap.put(dimFieldKey, property);
                columns.add(col);
            }
        }
        return columns;
    }

    public List<Object> getFlexFieldValue(FlexProp flexProp,FlexValueFormatter flexFormatter,DynamicObject dr){
        // Any null input yields an empty list, as does a formatter value that is not a List.
        if ( flexProp == null || flexFormatter == null || dr == null ) {
            return Collections.emptyList();
        }

        Object flexVal = flexFormatter.getDisplayValueForReport(dr, flexProp, flexProp.getBasePropertyKey());
        // 展开基础属性需单独解析，
        // 格式化结果为 List<Object>：普通属性为String，展开属性为嵌套List<Map>
        if (flexFormatter.isExpandBaseProp() && flexVal instanceof List) {
            return getExpandFlexFieldValue(flexProp, flexVal);
        }
        return flexVal instanceof List ? (List<Object>) flexVal : Collections.emptyList();
    }

    /**
     * Converts expansion output into the same "label:value" strings the formatter gives unexpanded
     * dimensions, e.g. caption "Customer.Code" and value "C001" give "Customer.Code:C001". A
     * dimension with only a header contributes its non-blank alias alone, without a label.
     */
    private List<Object> getExpandFlexFieldValue(FlexProp flexProp, Object flexVal) {
        // Uses the cached full list when present; otherwise it loads the list without storing it.
        List<FlexProperty> flexProperties = this.allFlexPropertiesMap.get(String.valueOf(flexProp.getFlexTypeId()));
        if (flexProperties == null) {
            flexProperties = FlexEntityMetaUtils.getFlexProperties(flexProp.getFlexTypeId());
        }
        if (flexProperties == null || StringUtils.isBlank(flexVal)) {
            return Collections.emptyList();
        }
        Map<String, FlexProperty> flexFieldMap = new HashMap<>(flexProperties.size());
        for (FlexProperty fp : flexProperties) {
            flexFieldMap.put(fp.getFlexField(), fp);
        }
        List<Object> result = new ArrayList<>();
        List<Object> rawList = (List<Object>) flexVal;
        for (Object obj : rawList) {
            if (!(obj instanceof List)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> expandList = (List<Map<String, Object>>) obj;
            if (expandList.isEmpty()) {
                continue;
            }
            String basePropName = (String) expandList.get(0).get("k");
            if (StringUtils.isBlank(basePropName)) {
                continue;
            }
            String[] propParts = basePropName.split("__");
            if (propParts.length < 2) {
                continue;
            }
            FlexProperty fp = flexFieldMap.get(propParts[propParts.length - 1]);
            if (fp == null) {
                continue;
            }
            if (expandList.size() == 1) {
                Object alias = expandList.get(0).get("alias");
                if (alias != null && StringUtils.isNotBlank(alias)) {
                    result.add(alias);
                }
                continue;
            }
            Map<String, LocaleString> displayProps = getDisplayPropertyNames(fp);
            Set<String> standardProps = getStandardDisplayProps(fp);
            String formatterKeyPrefix = basePropName + "_";
            Map<String, Map<String, Object>> entryByKey = new HashMap<>();
            for (int i = 1; i < expandList.size(); i++) {
                Map<String, Object> entryMap = expandList.get(i);
                String formatterKey = (String) entryMap.get("k");
                if (StringUtils.isNotBlank(formatterKey)) {
                    entryByKey.put(formatterKey, entryMap);
                }
            }
            for (Map.Entry<String, LocaleString> entry : displayProps.entrySet()) {
                String displayProp = entry.getKey();
                Map<String, Object> entryMap = entryByKey.get(formatterKeyPrefix + displayProp);
                if (entryMap == null) {
                    continue;
                }
                Object value;
                if (standardProps.contains(displayProp)) {
                    value = extractDisplayPropValue(entryMap.get("v"), displayProp);
                } else {
                    // CUS 类型：覆盖整个格式化值，不区分具体属性
                    value = entryMap.get("alias");
                }
                // Blank values are left out, so the list length varies from row to row.
                if (StringUtils.isNotBlank(value)) {
                    result.add(entry.getValue().getLocaleValue() + ":" + value);
                }
            }
        }
        return result;
    }
    /**
     * Flattened, like getGridConfigRowMap, but keeps whole rows so getFlexChildColumns can read
     * the text alignment.
     */
    private  Map<String, GridConfigurationRow> getGridConfigRowsMap(List<GridConfigurationRow> gridConfigRows) {
        Map<String, GridConfigurationRow> map = new HashMap<>(gridConfigRows.size());
        for(GridConfigurationRow gridConfigRow : gridConfigRows){
            map.put(gridConfigRow.getFieldKey(), gridConfigRow);
            if(!CollectionUtils.isEmpty(gridConfigRow.getChildren())){
                map.putAll(getGridConfigRowsMap(gridConfigRow.getChildren()));
            }
        }
        return map;
    }

    /**
     * 判断报表列是否需要展开基础属性
     */
    private boolean isExpandBaseProp(ReportColumn reportColumn) {
        // Only FlexReportColumn carries the expansion flag; plain report columns never expand base
        // properties.
        return reportColumn instanceof FlexReportColumn
                && ((FlexReportColumn) reportColumn).isExpandBaseProp();
    }

    /**
     * 从配置行列表中收集每个 fieldKey 对应的最新 hide 状态（后出现的会覆盖前面）
     *
     * @param rows 配置行列表（支持 GridConfigurationRow 或 JSON Map 格式）
     * @param configHideMap 用于收集结果的 map
     */
    private void collectConfigHideMap(List<?> rows, Map<String, Boolean> configHideMap) {
        // Accepts typed rows or raw JSON maps. For maps, hide counts as true only when it is
        // Boolean.TRUE, so a missing hide or the string "true" counts as shown, and a later row
        // with the same key overwrites an earlier one.
        for (Object item : rows) {
            if (item instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) item;
                configHideMap.put((String) map.get("fieldKey"), Boolean.TRUE.equals(map.get("hide")));
                if (map.get("children") instanceof List) {
                    collectConfigHideMap((List<?>) map.get("children"), configHideMap);
                }
            } else if (item instanceof GridConfigurationRow) {
                GridConfigurationRow row = (GridConfigurationRow) item;
                configHideMap.put(row.getFieldKey(), row.isHide());
                collectConfigHideMap(row.getChildren(), configHideMap);
            }
        }
    }
}
