/*
 * Builds and filters the column set of a list view and related front-end data. Column controls are
 * gathered from a container tree, and merged and dynamic-text columns are flattened. The entry
 * entities a query must load are derived from the chosen columns or filter columns, and their
 * parent entries are added. Each column's sequence is then merged with user-saved settings, and
 * columns outside the loaded entry range are dropped. Separate helpers build combo and decimal
 * editor maps, decode list-column visibility bits and call an AisEntityService for
 * natural-language search.
 */
package kd.bos.list;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ais.mservice.AisEntityService;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.SchemeFilterView;
import kd.bos.filter.model.NlpAnalysisHttpRequest;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * View组件公共类
 *
 */
@SdkPublic
public class ViewCommonUtil {
	/**
	 * Shared logger; only checkOpenNlp writes to it, when the natural-language service lookup or
	 * call fails.
	 */
	private static final Log log;
	/**
	 * Map key under which user-saved column settings store the column's field key; every
	 * user-config lookup below matches on this entry.
	 */
	private static final String LIST_FIELD_KEY = "listFieldKey";

	static {
		log = LogFactory.getLog(ViewCommonUtil.class);
	}

	private ViewCommonUtil() {
	}

	/**
	 * Adds to validEntryEntityDtos the DTO of the entity that owns fieldName, only when the
	 * owner's name equals a DTO key. It stops at the first match and skips DTOs already present,
	 * so repeated calls never add duplicates. A field name unknown to entityType adds nothing.
	 */
	private static void addValidEntryEntityDtos(EntityType entityType, String fieldName,
			List<EntryEntityDto> entryEntityDtos, List<EntryEntityDto> validEntryEntityDtos) {
		IDataEntityProperty fieldProp = entityType.findProperty(fieldName);
		if (fieldProp != null) {
			for (EntryEntityDto entryEntityDto : entryEntityDtos) {
				if (validEntryEntityDtos.contains(entryEntityDto)) {
					continue;
				}
				if (fieldProp.getParent().getName().equals(entryEntityDto.getKey())) {
					validEntryEntityDtos.add(entryEntityDto);
					break;
				}
			}
		}
	}

	/**
	 * 根据过滤字段定义获取实际需要查询的分录列表
	 * @param entityType
	 * @param filterColumns
	 * @return
	 */
	public static List<EntryEntityDto> getValidEntryListByFilterColumn(EntityType entityType,  List<FilterColumn> filterColumns) {
		// Candidate entries come from the entity's metadata; the result keeps the order in which
		// filter columns first mention an entry, not metadata order.
		List<EntryEntityDto> entryEntityDtos = EntityTypeUtil.getEntryEntities(entityType);
		List<EntryEntityDto> validEntryEntityDtos = new ArrayList<EntryEntityDto>();
		for (FilterColumn filterColumn : filterColumns) {
			for (EntryEntityDto entryEntityDto : entryEntityDtos) {
				if (validEntryEntityDtos.contains(entryEntityDto)) {
					continue;
				}
				if (filterColumn.getEntryEntity().equals(entryEntityDto.getKey())) {
					validEntryEntityDtos.add(entryEntityDto);
					break;
				}
			}
		}
		// The cast requires entityType to be a MainEntityType; parent entries of every chosen
		// entry are then appended by getFullEntryEntityDtos.
		return getFullEntryEntityDtos(validEntryEntityDtos, (MainEntityType) entityType);
	}
	/**
	 * 将合并列、动态文本列展开为单个列放入集合中，操作列和模板文本列忽略
	 * @param controlItems     列表列集合
	 * @param newControlItems  展开后的列集合
	 */
    public static void expandListColumns( List<IListColumn> controlItems,  List<IListColumn> newControlItems) {
        // Order of controlItems is kept; each output column appears where its source column stood.
        for (IListColumn listColumn : controlItems) {
             // Operation and template-text columns own no field, so they add nothing to the
             // output.
             if (listColumn instanceof ListOperationColumn || listColumn instanceof TemplateTextListColumn) {
                continue;
            }
            else if (listColumn instanceof MergeListColumn) {
                // Every child of a merge column is cast to IListColumn, so a merge column must
                // hold only list columns here.
                for (Control iListColumn : ((MergeListColumn) listColumn).getItems()) {
                    newControlItems.add((IListColumn)iListColumn);
                }
            }
            else if (listColumn instanceof DynamicTextListColumn) {
                DynamicTextListColumn dynamicTextListColumn = (DynamicTextListColumn)listColumn;
                for (ListFieldMeta listFieldMeta : dynamicTextListColumn.getListFieldMetas()) {
                    // Each dynamic-text field becomes a fresh ListColumn that carries only the
                    // field key, enough for entry lookup but with none of the source column's
                    // other settings.
                    IListColumn dynamicListColumn = new ListColumn();
                    dynamicListColumn.setListFieldKey(listFieldMeta.getKey());
                    newControlItems.add(dynamicListColumn );
                }
            }
            else {
                newControlItems.add(listColumn);
            }
        }
    }


    
	/**
	 * 根据用户拖拽的字段获取实际需要查询的分录列表
	 * @param entityType 实体类型
	 * @param controlItems 列表列集合
	 * @return 分录集合
	 */
    public static List<EntryEntityDto> getValidEntryListByListColumn(EntityType entityType,
            List<IListColumn> controlItems) {
        // Result is derived in three passes: collect entries that own a displayed field, reorder
        // them to metadata order, then add their parent entries.
        List<EntryEntityDto> entryEntityDtos = EntityTypeUtil.getEntryEntities(entityType);
        List<EntryEntityDto> validEntryEntityDtos=new ArrayList<EntryEntityDto>();
        List<IListColumn> newControlItems=new ArrayList<>();
        expandListColumns(controlItems,newControlItems);
        for(IListColumn listColumn:newControlItems){
            // Entity sequence columns, voucher-number and approver columns, and plain columns
            // without a field key are skipped, so they never force an entry to be loaded.
            if(listColumn.getSeqColType()==SeqColumnType.EntitySeq
                ||(listColumn instanceof VoucherNoListColumn)
                ||(listColumn instanceof ApproverListColumn)
                ||(listColumn instanceof ListColumn && listColumn.getListFieldKey()==null)){
                continue;
            }
            String listFieldKey;
            // An entry sequence column's key is looked up whole, while other keys keep only the
            // part before the first dot; for example "material.name" is looked up as "material".
            if(listColumn.getSeqColType()==SeqColumnType.EntryEntitySeq){
                listFieldKey=listColumn.getListFieldKey();
            }else{
                listFieldKey=listColumn.getListFieldKey().split("\\.")[0];
            }
            addValidEntryEntityDtos(entityType,listFieldKey,entryEntityDtos,validEntryEntityDtos);
        }    
        //保证分录顺序
        List<EntryEntityDto> orderValidEntryEntityDtos = new ArrayList<EntryEntityDto>();
        // Walking the metadata list outside and the chosen list inside yields the chosen entries
        // in metadata order, whatever order the columns had.
        for (EntryEntityDto entryEntityDto : entryEntityDtos) {
            for (EntryEntityDto validEntryEntityDto : validEntryEntityDtos) {
                if (validEntryEntityDto.equals(entryEntityDto)) {
                    orderValidEntryEntityDtos.add(entryEntityDto);
                    break;
                }
            }
        }
        return getFullEntryEntityDtos(orderValidEntryEntityDtos, (MainEntityType) entityType);
    }

	/**
	 * 提取第一层次的分录实体
	 * @param entityType
	 * @param entryEntityDtos
	 * @return
	 */
	public static String getFirstEntryEntity(EntityType entityType ,List<EntryEntityDto> entryEntityDtos) {
		// Delegates with the entity name, which is matched against each DTO's parent key.
		return getFirstEntryEntity(entityType.getName(), entryEntityDtos);
	}
    /**
     * Returns the key of the first DTO whose parent key is the entity name, that is, the first
     * entry directly under the main entity. With no such DTO, including an empty list, the entity
     * name itself is returned, so the result is never null.
     */
    public static String getFirstEntryEntity(String entityTypeName, List<EntryEntityDto> entryEntityDtos) {
        String firstEntryEntity = null;
        for (EntryEntityDto entryEntityDto : entryEntityDtos) {
            if (entityTypeName.equals(entryEntityDto.getParentKey())) {
                firstEntryEntity = entryEntityDto.getKey();
                break;
            }
        }
        //如果分录实体为空,则使用主实体
        if (firstEntryEntity == null) {
            firstEntryEntity = entityTypeName;
        }
        return firstEntryEntity;
    }

	/**
	 * 根据参数取需要取的分录实体
	 * @param entityType
	 * @param entryEntity
	 * @param entryEntityDtos
	 * @param isIncludeParent
	 * @return
	 */
	static List<EntryEntityDto> getEntityEntryList(EntityType entityType, String entryEntity,List<EntryEntityDto> entryEntityDtos,
			boolean isIncludeParent) {
		// Three cases: a named entry alone, a named entry with its parent chain taken from full
		// metadata, or, with no name, the chain of the first top-level entry within the given
		// DTOs.
		List<EntryEntityDto> entryList = new ArrayList<EntryEntityDto>();
		if (StringUtils.isNotEmpty(entryEntity)) {
				// Match is case-insensitive and returns at most one DTO; an unknown entry name
				// yields an empty list.
				if (!isIncludeParent) {
					// 只读指定的分录实体信息
					for (EntryEntityDto entryEntityDto : entryEntityDtos) {
						if (entryEntity.equalsIgnoreCase(entryEntityDto.getKey())) {
							entryList.add(entryEntityDto);
							break;
						}
					}
					return entryList;
				}
			// With parents wanted, the lookup uses all entries of the entity, not the
			// entryEntityDtos argument.
			List<EntryEntityDto> allEntryEntityDtos = EntityTypeUtil.getEntryEntities(entityType);
			entryList = EntityTypeUtil.getParentEntryEntities(allEntryEntityDtos, entryEntity);
		} else {
			// getFirstEntryEntity falls back to the entity name, so the result is never empty
			// here.
			String firstEntryEntity = getFirstEntryEntity(entityType,entryEntityDtos);
			if (!StringUtils.isEmpty(firstEntryEntity)) {
				entryList = EntityTypeUtil.getParentEntryEntities(entryEntityDtos, firstEntryEntity);
			} else {
				for (EntryEntityDto entryEntityDto : entryEntityDtos) {
						entryList.add(entryEntityDto);
				 }
			}
		}
		return entryList;
	}

	//加入用户收藏顺序
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void setListColumn(IListColumn metaListColumn, String listFieldKey,
			Map<String, Object> listColumnSetting, int amendIndex) {
		if (StringUtils.isNotBlank(listFieldKey) && listColumnSetting.get(LIST_FIELD_KEY) != null
				&& listFieldKey
						.equalsIgnoreCase(listColumnSetting.get(LIST_FIELD_KEY).toString())) {
			metaListColumn.setSeq(Integer.parseInt(listColumnSetting.get("seq").toString()) + amendIndex);
			metaListColumn.setUserConfigColumnSettings(listColumnSetting);
		}
	}

	/**
	 * 获取主实体字段信息，用于主实体列表
	 */
	public static List<IListColumn> getEntityFields(EntityType entityType, List<IListColumn> controlItems,
			List<EntryEntityDto> entryEntityDtos) {
		// Runs with no user settings, no blacklisted fields and complex columns included, against
		// the given entry list.
		return getEntityFields(entityType, controlItems, new ArrayList<Map<String, Object>>(), entryEntityDtos, true,
				new ArrayList<String>());
	}

	/**
	 * Initialises a merge, dynamic-text, operation or template-text column and returns it as a
	 * one-element list. Sequence comes first from the user setting matched by field key. A setting
	 * whose listFieldKey equals the control key then replaces the column's saved settings, which
	 * covers complex columns with no field key. Blacklisted fields are passed on to the column.
	 */
	@SuppressWarnings("unchecked")
	private static List<IListColumn> addComplexListColumn(EntityType entityType, IListColumn listColumn,int i,int amendIndex,List<EntryEntityDto> entryEntityDtos,
			List<Map<String, Object>> userConfigListColumns, List<String> blackFields){
		List<IListColumn> newListColumns = new ArrayList<IListColumn>();
		listColumn.setBlackFields(blackFields);
		// 初始化基本属性
		combineUserConfig(listColumn, userConfigListColumns,i,amendIndex);
		for (Map<String, Object> uMap : userConfigListColumns) {
			if (uMap.get(LIST_FIELD_KEY) != null
					&& uMap.get(LIST_FIELD_KEY).toString().equalsIgnoreCase(((Control)listColumn).getKey())) {
				listColumn.setUserConfigColumnSettings(uMap);
				break;
			}
		}
		if (listColumn instanceof MergeListColumn) {
			MergeListColumn mergeListColumn = (MergeListColumn) listColumn;
			List<IListColumn> mergeNewControlItems = new ArrayList<IListColumn>();
			// Children that are not list columns are dropped before the recursive pass.
			for (Control iListColumn : mergeListColumn.getItems()) {
				if(iListColumn instanceof IListColumn)
					mergeNewControlItems.add((IListColumn)iListColumn);
			}
			// Children go through the same range filtering as top-level columns, so a merge column
			// keeps only children whose fields lie in the loaded entries. Their sequence restarts
			// from 0 inside the merge.
			List<IListColumn> newMergeControlItems = getEntityFields(entityType,
					mergeNewControlItems, userConfigListColumns, entryEntityDtos, true, blackFields);
			// The merge column's child list is replaced in place, so the caller's column object is
			// changed.
			mergeListColumn.getItems().clear();
			for (IListColumn iListColumn : newMergeControlItems) {
				mergeListColumn.getItems().add((Control)iListColumn);
			}
			newListColumns.add(mergeListColumn);
		} else if (listColumn instanceof DynamicTextListColumn) {
			newListColumns.add(listColumn);
		} else if (listColumn instanceof ListOperationColumn) {
            newListColumns.add(listColumn);
        } else if (listColumn instanceof TemplateTextListColumn) {
            newListColumns.add(listColumn);
        }
		return newListColumns;
	}  
	
	/**
	 * Exactly these four column kinds take the complex path in getEntityFields; every other column
	 * is treated as a simple field column.
	 */
	private static boolean isComplexListColumn(IListColumn listColumn) {
		return listColumn instanceof MergeListColumn  
				|| listColumn instanceof DynamicTextListColumn
				|| listColumn instanceof ListOperationColumn || listColumn instanceof TemplateTextListColumn;
	}
	/**
	 * Sorts the given list in place by ascending seq, then returns a new list in that order;
	 * Collections.sort is stable, so equal seq values keep their input order. An empty input
	 * yields a new empty list.
	 */
	public static List<IListColumn> orderBySeq(List<IListColumn> newListColumns) {
		List<IListColumn> newControlItems = new ArrayList<IListColumn>();
		if (!newListColumns.isEmpty()) {
			Collections.sort(newListColumns, (o1, o2) -> Integer.compare(o1.getSeq(), o2.getSeq()));
			for (IListColumn listColumn : newListColumns)
				newControlItems.add(listColumn);
		}
		return newControlItems;
	}
	/**
	 * Finds the user setting for columnKey, comparing against each saved listFieldKey with dots
	 * replaced by underscores, ignoring case. For every top-level setting, its nested "items" are
	 * searched before the setting itself, so a nested match wins. Returns null when nothing
	 * matches or the key is blank.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> getListColumnSetting(String columnKey,
			List<Map<String, Object>> userConfigListColumns) {
		for (Map<String, Object> listFieldsControlColumn : userConfigListColumns) {
			Object items = listFieldsControlColumn.get("items");
			if (items instanceof List) {
				Map<?, ?> map = combineChildItemSetting(columnKey, (List<?>) items);
				if (map != null) {
					return (Map<String, Object>) map;
				}
			}
			if (StringUtils.isNotBlank(columnKey) && listFieldsControlColumn.get(LIST_FIELD_KEY) != null
					&& columnKey.equalsIgnoreCase(
							listFieldsControlColumn.get(LIST_FIELD_KEY).toString().replace('.', '_'))) {
				return listFieldsControlColumn;
			}
		}
		return null;
	}

	/**
	 * Searches nested settings depth-first. A match inside a map's "items" list is returned;
	 * without one the scan goes on with the later siblings.
	 */
	private static Map<?, ?> combineChildItemSetting(String columnKey, List<?> items) {
		for (Object o : items) {
			if (o instanceof Map) {
				Object cItems = ((Map<?, ?>) o).get("items");
				if (cItems instanceof List) {
					Map<?, ?> map = combineChildItemSetting(columnKey, (List<?>) cItems);
					if (map != null) {
						return map;
					}
				} else {
					if (StringUtils.isNotBlank(columnKey) && ((Map<?, ?>) o).get(LIST_FIELD_KEY) != null
							&& columnKey.equalsIgnoreCase(
									((Map<?, ?>) o).get(LIST_FIELD_KEY).toString().replace('.', '_'))) {
						return (Map<?, ?>) o;
					}
				}
			}
		}
		return null;
	}

	private static void combineUserConfig(IListColumn listColumn,List<Map<String, Object>> userConfigListColumns,
			int i,int amendIndex) {
		// Falls back to the control key when the column has no field key, so complex columns can
		// also match saved settings.
		String listFieldKey=getListFieldKey(listColumn);
		// Dots are turned into underscores before matching; for example "entry.qty" is looked up
		// as "entry_qty".
		Map<String, Object> listColumnSetting = getListColumnSetting(listFieldKey.replace('.', '_'),
				userConfigListColumns);
		// 如果收藏的排序有这个字段
		if (listColumnSetting != null) {
			setListColumn(listColumn,listFieldKey, listColumnSetting,amendIndex);
		}else {
			// Without a saved setting the column keeps its position i among the processed columns.
			listColumn.setSeq(i);
		}
	}

	private static String getListFieldKey(IListColumn listColumn) {
		String listFieldKey = listColumn.getListFieldKey();
		if(StringUtils.isEmpty(listFieldKey)){
			listFieldKey = ((Control)listColumn).getKey();
		}
		return listFieldKey;
	}
	
	private static void initSimpleListColumns(EntityType entityType, IListColumn listColumn,
			List<Map<String, Object>> userConfigListColumns, int i,int amendIndex, IDataEntityProperty fieldProp, List<String> blackFields) {
		if (fieldProp != null) {
			// A field counts as a header field unless its owner is an EntryType; a field not found
			// on the entity is treated as a header field of the main entity.
			listColumn.setHeaderField(!(fieldProp.getParent() instanceof EntryType));
			listColumn.setEntityName(fieldProp.getParent().getName());
		} else {
			listColumn.setHeaderField(true);
			listColumn.setEntityName(entityType.getName());
		}
		listColumn.setBlackFields(blackFields);
		// 初始化基本属性
		combineUserConfig(listColumn, userConfigListColumns,i,amendIndex);
	}

	/**
	 * Resolves the named entry together with its parent chain, then builds columns with no user
	 * settings and no blacklist.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<IListColumn> getEntityFields(EntityType entityType, List<IListColumn> controlItems, String entryEntity, List<EntryEntityDto> entryEntityDtos) {
		List<EntryEntityDto> entryList = getEntityEntryList(entityType, entryEntity, entryEntityDtos, true);
		return getEntityFields(entityType, controlItems, new ArrayList(), entryList, true,
				new ArrayList());
	}

	/**
	 * 获取实体字段信息<br/>
	 * 
	 */
	protected static List<IListColumn> getEntityFields(EntityType entityType,
			List<IListColumn> controlItems, List<Map<String, Object>> userConfigListColumns, List<EntryEntityDto> entryEntityDtos,
			boolean isIncludeComplexListColumn, List<String> blackFields) {
		// Builds the list in column order and assigns each kept column a sequence. i counts every
		// column not skipped at the top, including ones later dropped for being outside the entry
		// range. amendIndex counts entity sequence columns seen so far and is added to user-saved
		// sequences. For example, with a sequence column first, a field column saved as seq 2 ends
		// with seq 3.
		List<IListColumn> newListColumns = new ArrayList<IListColumn>();
		IDataEntityProperty fieldProp;
		int i = 0;
		int amendIndex = 0;
		boolean complexListColumn;
		for (IListColumn listColumn : controlItems) {
			complexListColumn  = isComplexListColumn(listColumn);
			// Complex columns are skipped when not wanted, and plain ListColumns without a field
			// key are always skipped; neither advances i.
			if (((!isIncludeComplexListColumn) && complexListColumn)||(listColumn instanceof ListColumn && listColumn.getListFieldKey()==null)) {
				continue;
			}
			if (complexListColumn) {
				newListColumns.addAll(addComplexListColumn(entityType,listColumn,i,amendIndex,entryEntityDtos,userConfigListColumns,blackFields));
			} else {
				// Entity sequence columns are always kept and never need a field lookup.
				if (listColumn.getSeqColType() == SeqColumnType.EntitySeq) {
					listColumn.setSeq(i);
					amendIndex++;
					newListColumns.add(listColumn);
				} else {
					String listFieldKey=getListFieldKey(listColumn);
					if (listColumn.getSeqColType() == SeqColumnType.EntryEntitySeq) {
						fieldProp = entityType.findProperty(listFieldKey);
					} else {
						fieldProp = entityType.findProperty(listFieldKey.split("\\.")[0]);
					}
					// 初始化简单的列
					initSimpleListColumns(entityType, listColumn, userConfigListColumns,i,amendIndex, fieldProp, blackFields);
					// 只加入属于需要加载的分录范围内的字段
					if (fieldProp != null && (EntityTypeUtil.isContainKey(entryEntityDtos, fieldProp.getParent().getName())
							|| listFieldKey.startsWith(fieldProp.getParent().getName() + "__"))) {
						newListColumns.add(listColumn);
					} else {
						// Voucher-number and approver columns have no field on the entity; they
						// are kept only when the main entity itself is in the loaded range.
						if ((listColumn instanceof VoucherNoListColumn || listColumn instanceof ApproverListColumn)
								&& EntityTypeUtil.isContainKey(entryEntityDtos, entityType.getName())) {
							newListColumns.add(listColumn);
						}
					}
				}
			}
			i++;
		}
		return newListColumns;
	}

	/**
	 * 遍历Container,获取Container下所有的IListColumn<br/>
	 * 
	 * @param parentControl
	 *            从父控件往下追溯
	 * @param listColumns
	 *            获得控件
	 */
	private static void getListColumn(Container parentControl, List<IListColumn> listColumns,ControlContext context,Container parentView) {
		// Walks the container tree depth-first, adding list columns in item order and descending
		// into any nested container. Each column records its direct container as parent and parent
		// view key.
		for (Control control : parentControl.getItems()) {
			if (control instanceof IListColumn) {
				IListColumn listColumn = (IListColumn) control;
				listColumns.add(listColumn);
				listColumn.setParentViewKey(parentControl.getKey());
				listColumn.setParent(parentControl);
				// With no context, each column gets empty can-not-read and blacklist collections
				// and single-org mode off. Otherwise each column gets its own ListColumnContext
				// built from the shared context's collections.
				if (context == null) {
					listColumn.setContext(new ListColumnContext(new HashSet<String>(0), new ArrayList<String>(0),//无缓存标志的细字段控制集合和黑名单字段集合
							false));//多组织
				} else {
					listColumn.setContext(new ListColumnContext(context.getCanNotReadFields(), context.getBlackFields(),
							context.isSingleOrgMode()));
				}
			} else if (control instanceof Container) {
				getListColumn((Container) control, listColumns,context,parentView);

			}
		}
	}
	/**
	 * Groups are collected before their contents, and nested groups inside a group are collected
	 * too, each tagged with the key of its direct container.
	 */
	private static void getListColumnGroup(Container parentControl, List<ListColumnGroup> listColumnGroups) {
		for (Control control : parentControl.getItems()) {
			if (control instanceof ListColumnGroup) {
				ListColumnGroup listColumnGroup = (ListColumnGroup) control;
				listColumnGroups.add(listColumnGroup);
				listColumnGroup.setParentViewKey(parentControl.getKey());
				getListColumnGroup(listColumnGroup, listColumnGroups);
			} else if (control instanceof Container) {
				getListColumnGroup((Container) control, listColumnGroups);

			}
		}
	}

	/**
	 * 收集列信息入口
	 */
	@Deprecated
	public static BeforeCreateListColumnsArgs createContainerListColumns(Container container) {
		// Passes a null context, so every column gets an empty field context.
		return createContainerListColumns(container, null);
	}

	/**
	 * 收集列信息入口
	 */
	public static BeforeCreateListColumnsArgs createContainerListColumns(Container container, ControlContext context) {
		List<IListColumn> listColumns = new ArrayList<IListColumn>();
		List<ListColumnGroup> listColumnGroups = new ArrayList<ListColumnGroup>();

		List<IListColumn> thisListColumns = new ArrayList<IListColumn>();
		List<ListColumnGroup> thisListColumnGroups = new ArrayList<ListColumnGroup>();
		// Columns and groups are gathered in two separate tree walks over the same container.
		getListColumn(container, thisListColumns, context, container);
		getListColumnGroup(container, thisListColumnGroups);
		listColumns.addAll(thisListColumns);
		listColumnGroups.addAll(thisListColumnGroups);
		return new BeforeCreateListColumnsArgs(container, listColumns, listColumnGroups);
	}

	/**
	 * 收集列信息入口（BillList专用）
	 */
	public static BeforeCreateListColumnsArgs createBeforeCreateListColumnArgs(BillList billList) {
		List<IListColumn> listColumns = new ArrayList<IListColumn>();
		List<ListColumnGroup> listColumnGroups = new ArrayList<ListColumnGroup>();
		// One context object is shared by all containers of the list; its can-not-read fields are
		// replaced only when the list has an entity id.
		ControlContext context = billList.getContext();
		if (StringUtils.isNotBlank(billList.getEntityId())) {
			context.setCanNotReadFields(billList.getListCanNotReadFields());
		}
		// Only containers directly under the list are scanned; non-container items at this level
		// are ignored.
		for (Control item : billList.getItems()) {
			if (item instanceof Container) {
				BeforeCreateListColumnsArgs beforeCreateListColumnsArgs = createContainerListColumns((Container) item,
						context);
				listColumns.addAll(beforeCreateListColumnsArgs.getListColumns());
				listColumnGroups.addAll(beforeCreateListColumnsArgs.getListGroupColumns());
			}
		}
		return new BeforeCreateListColumnsArgs(billList, listColumns, listColumnGroups);
	}

	/**
	 * 根据分录的子分录补充父分录<br/>
	 * 
	 * @param entryEntityDtos
	 * @param mainEntityType
	 * @return
	 */
	public static List<EntryEntityDto> getFullEntryEntityDtos(List<EntryEntityDto> entryEntityDtos,
			MainEntityType mainEntityType) {
		// Keeps the input order and appends, after each entry, the entries
		// EntityTypeUtil.getParentEntryEntities returns for its parent key, skipping any already
		// in the result. An entry with a blank parent key adds nothing more.
		List<EntryEntityDto> newEntryEntityDtos = new ArrayList<EntryEntityDto>();
		List<EntryEntityDto> allEntryEntityDtos = EntityTypeUtil.getEntryEntities(mainEntityType);
		for (EntryEntityDto entryEntityDto : entryEntityDtos) {
			if (!newEntryEntityDtos.contains(entryEntityDto)) {
				newEntryEntityDtos.add(entryEntityDto);
			}
			if (StringUtils.isBlank(entryEntityDto.getParentKey())) {
				continue;
			}
			// A DTO built from just the parent key is used for the contains checks, so they rely
			// on EntryEntityDto equality matching on that key.
			EntryEntityDto pEntityDto = new EntryEntityDto(entryEntityDto.getParentKey());
			if (entryEntityDtos.contains(pEntityDto) || newEntryEntityDtos.contains(pEntityDto)) {
				continue;
			}
			List<EntryEntityDto> pEntityDtos = EntityTypeUtil.getParentEntryEntities(allEntryEntityDtos,
					entryEntityDto.getParentKey());
			for (EntryEntityDto parentEntryEntityDto : pEntityDtos) {
				if (!newEntryEntityDtos.contains(parentEntryEntityDto)) {
					newEntryEntityDtos.add(parentEntryEntityDto);
				}
			}
		}
		return newEntryEntityDtos;
	}

	/**
	 * Builds a triple of value, display name and image key. Styles 1 and 2 keep the image key,
	 * while any other style puts null in its place.
	 */
	private static List<Object> createEnumItem(Object value, LocaleString displayValue, String imageKey, int showStyle) {
		List<Object> item = new ArrayList<Object>();
		item.add(value);

		switch (showStyle) {
		case 1:
			item.add(displayValue);
			item.add(imageKey);
			break;
		case 2:
			item.add(displayValue);
			item.add(imageKey);
			break;
		default:
			item.add(displayValue);
			item.add(null);
			break;
		}

		return item;
	}

	/**
	 * 根据展示风格，通过枚举生成前端需要的数据格式
	 * 
	 * @param showStyle
	 * @return
	 */
	public static List<Object> getStore(int showStyle, final List<ValueMapItem> items) {

		// Each combo item becomes one triple in item order, and a final "******" entry is always
		// appended, so even an empty item list yields one entry.
		List<Object> myItems = new ArrayList<Object>(10);
		for (ValueMapItem item : items) {
			myItems.add(createEnumItem(item.getValue(), item.getName(), item.getImageKey(), showStyle));
		}
		myItems.add(createEnumItem("******", new LocaleString("******"), "", showStyle));
		return myItems;

	}

	/**
	 * 为下拉框生成前端数据
	 */
	public static void setComboListColumnEditor(IListColumn col, ComboProp comboProp, Map<String, Object> editor) {
		// Show style comes from the column, defaulting to 2 for non-combo columns.
		setComboListColumnEditor(getShowStyle(col), comboProp, editor);
	}

	/**
	 * 为下拉框生成前端数据
	 */
	public static void setComboListColumnEditor(int showStyle, ComboProp comboProp, Map<String, Object> editor) {
		// Editor type is "mulcombo" for multi-select combo properties and "combo" otherwise; "st"
		// holds the store from getStore.
		if (comboProp instanceof MulComboProp) {
			editor.put("type", "mulcombo");
		} else {
			editor.put("type", "combo");
		}
		editor.put("st", getStore(showStyle, comboProp.getComboItems()));

	}

	/**
	 * 为下拉框生成前端数据
	 */
	static void setComboListColumnEditor(IListColumn col, ComboProp comboProp, Map<String, Object> editor,
			IDataEntityProperty srcFieldProp) {
		// Same as the style-based overload, with the show style taken from the column.
		setComboListColumnEditor(getShowStyle(col), comboProp, editor, srcFieldProp);
	}

	/**
	 * 为下拉框生成前端数据
	 */
	static void setComboListColumnEditor(int showStyle, ComboProp comboProp, Map<String, Object> editor,
			IDataEntityProperty srcFieldProp) {
		// Type comes from the property's client type. A single-select combo whose source field is
		// a multi-basedata property is switched to "mulcombo".
		if (comboProp instanceof MulComboProp) {
			editor.put("type", comboProp.getClientType());
		} else {
			editor.put("type", comboProp.getClientType());
			if (srcFieldProp instanceof MulBasedataProp) {
				editor.put("type", "mulcombo");
			} 
		}
		editor.put("st", getStore(showStyle, comboProp.getComboItems()));
	}

	/**
	 * Returns the combo column's own show style, or 2 for any other column type.
	 */
	public static int getShowStyle(IListColumn col) {
		int showStyle = 2;
		if (col instanceof ComboListColumn) {
			showStyle = ((ComboListColumn) col).getShowStyle();
		}
		return showStyle;
	}
	
	/**
	 * 前台高精度改造 向下兼容处理<br/>
	 * 
	 * @param fieldProp
	 * @param column
	 */
	@ScriptDeprecated
	protected static void setDecimalColumnEditor(IListColumn col, IDataEntityProperty fieldProp, Map<String, Object> column) {
		// The column must already hold an "editor" map, which receives type "number".
		@SuppressWarnings("unchecked")
		Map<String, Object> editor = (Map<String, Object>) column.get("editor");
		editor.put("type", "number");
		// Each of sz, zs, mask and df present on the column is moved onto the editor and removed
		// from the column.
		if (column.get("sz") != null) {
			editor.put("sz", column.remove("sz"));
		}
		if (column.get("zs") != null) {
			editor.put("zs", column.remove("zs"));
		}
		if (column.get("mask") != null) {
			editor.put("mask", column.remove("mask"));
		}
		if (column.get("df") != null) {
			editor.put("df", column.remove("df"));
		}
	}
	/**
	 * 创建精度编辑器
	 * 
	 * @param column
	 * @param editor
	 * @param decimalFieldMap
	 */
	protected static void createDecimalEditor(Map<String, Object> column, Map<String, Object> editor, Map<String, Map<String, Object>> decimalFieldMap) {
		// Precision data is looked up by the column's dataIndex. "D" number types take pc and sc;
		// any other type takes sf with fieldstyle 1.
		String key = (String) column.get("dataIndex");
		Map<String, Object> colType = decimalFieldMap.get(key);
		if (colType != null) {
			String numType = (String) colType.get("nt");
			editor.put("nt", numType);
			if ("D".equals(numType)) {
				editor.put("pc", colType.get("pc"));
				editor.put("sc", colType.get("sc"));
			} else {
				editor.put("sf", colType.get("sf"));
				editor.put("fieldstyle", 1);
			}
		}
		// The editor is always stored on the column, even when no precision data was found.
		column.put("editor", editor);
	}
	/**
	 * 获得列表列的可见性
	 */
	public static boolean getListColumnVisible(boolean isList, boolean isLookUp, int visibleValue) {
		// visibleValue is read as bit flags: bit 0 for a normal list, bit 1 for a lookup list and
		// bit 3 for a non-list view. The masked bit is shifted down to 1 when it lies above shift.
		// For example 9 (binary 1001) is visible in a normal list and a non-list view but not in a
		// lookup list.
		int mask,shift;
		if(!isList){
			mask=8;
			shift=3;
		}else{
			mask = isLookUp?2:1;
			shift=1;
		}
		int ret = visibleValue&mask;
		int bitVisible = ret>shift?ret>>shift:ret;
		return bitVisible == 1;
	}

	/**
	 * 检查是否同比环比
	 * 
	 */
	public static boolean checkCompare(List<Map<String, List<Object>>> fastFilterList) {
		boolean isCompare = false;
		// Only the first filter map is checked; a non-empty "Compare" list there means a
		// comparison filter is active. Null or empty input gives false.
		if(fastFilterList!=null&&fastFilterList.size()>0&&fastFilterList.get(0)!=null){
			List<Object> compare=fastFilterList.get(0).get("Compare");
			if(compare!=null&&compare.size()>0){
				isCompare=true;
			}
		}
		return isCompare;
	}
	
	/**
	 * 根据模型ID获取支持的比较符
	 * @param billFormId
	 * @return
	 */
	public static List<NlpAnalysisHttpRequest.EntityMeta.FieldBean> getCompareOpByNo(String billFormId) {
		// Reads the cached filter metadata of the form, parses its FilterContainer JSON and builds
		// one FieldBean per filter column. Missing metadata or a missing FilterContainer entry
		// yields an empty list.
		Map<String, Object> meta = FormMetadataCache.getFilterMeta(billFormId);
		List<NlpAnalysisHttpRequest.EntityMeta.FieldBean> fieldBeanList = new ArrayList<>(40);
		if (meta != null && meta.containsKey(FilterContainer.class.getSimpleName())) {
			String strFilterContainer = (String) meta.get(FilterContainer.class.getSimpleName());
			FilterContainer filterContainer = (FilterContainer) ControlTypes.fromJsonString(strFilterContainer);
			List<Control> items = filterContainer.getItems();
			// A LinkedHashMap keeps the first position of each field name; a repeated name keeps
			// that position but takes the later caption.
			Map<String, LocaleString> nameMap = new LinkedHashMap<String, LocaleString>();
			for (Control item : items) {
				if (item instanceof SchemeFilterView) {
					for (Control childitem : ((SchemeFilterView) item).getItems()) {
						// Every child of a SchemeFilterView is cast to FilterColumn, so such views
						// must contain only filter columns.
						FilterColumn filterColumn = ((FilterColumn) childitem);
						nameMap.put(filterColumn.getFieldName(), filterColumn.getCaption());
					}
				}
			}
			// Compare types are resolved against the main entity type named by the form config,
			// not the form id itself.
			FormConfig formConfig = FormMetadataCache.getFormConfig(billFormId);
			String entityNumber = formConfig.getEntityTypeId();
			MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
			for (Map.Entry<String, LocaleString> name : nameMap.entrySet()) {
				FilterField filterField = FilterField.create(dataEntityType, name.getKey());
				List<CompareType> customCompareTypes = filterField.getAllCompareTypes();
				//类型名称(值类型)，例如：枚举、文本、日期、基础资料、数值、多语言
				String filterControlType = filterField.getFilterControlType();
				// A text field that references another entity reports that entity id as its type;
				// an empty type becomes "text".
				if("text".equals(filterControlType)&&StringUtils.isNotBlank(filterField.getRefEntityId()))
					filterControlType =  filterField.getRefEntityId();
				else if (StringUtils.isEmpty(filterControlType)){
					filterControlType = "text";
				}
				//字段名称、值类型
				NlpAnalysisHttpRequest.EntityMeta.FieldBean fieldBean = new NlpAnalysisHttpRequest.EntityMeta.FieldBean(
						filterField.getFieldName(),name.getValue(),
						filterControlType,filterField.getComboItems(),customCompareTypes);
				fieldBeanList.add(fieldBean);
			}
			
		}
		return fieldBeanList;
	}

	/**
	 * Returns the service's NLP search guide for the entity, or null when the service lookup or
	 * the call throws; the exception is only logged.
	 */
	public static String checkOpenNlp(String entityNumber) {
		String openResult = null;
		try {
			AisEntityService aisEntityService = (AisEntityService) ServiceFactory.getService("AisEntityService");
			openResult = aisEntityService.getNLPSearchGuide(entityNumber);
		} catch (Exception e) {
			log.error("appid: bos", e);
		}
		return openResult;
	}

	
	/**
	 * 分析自然语言搜索内容,转化为过滤条件
	 * @param billFormId
	 * @param searchContent
	 * @return
	 * @throws IOException
	 */
	public static String analysisSearch2Sql(String billFormId, String searchContent) throws IOException {
		// A null form id returns null without calling the service; otherwise the search text is
		// passed unchanged and the service result is returned.
		String result = null;
		if(billFormId==null)
			return	result;
		AisEntityService aisEntityService = (AisEntityService) ServiceFactory.getService("AisEntityService");
		 result = aisEntityService.nlTofilter(billFormId,searchContent);
		return result;
	}

}
