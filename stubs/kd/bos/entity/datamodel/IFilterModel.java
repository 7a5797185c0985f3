// Stand-in for the platform's filter model interface: parses filter panel input into filter parameters and reads the user's filter schemes.
package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterModelContext;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.OrderByParameter;
import kd.bos.entity.filter.SortObject;

public interface IFilterModel {
    void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap);

    boolean isContainMainOrg();

    boolean isMainOrgNoLimit();

    boolean isContainBillStatus();

    boolean isContainUsedStatus();

    Map<String, Object> getSelectedValues();

    List<Long> getSelectedMainOrgIds();

    void setDataType(MainEntityType dataType);

    void setFormId(String formId);

    SortObject getSortObject();

    void setSortObject(SortObject sortObject);

    List<FilterScheme> getCurrenctUserSchemeList();

    List<FilterScheme> getSchemeList();

    List<FilterScheme> getF7SchemeList();

    FilterScheme getScheme(String schemeId);

    List<FilterScheme> getAllSharedSchemeList();

    List<FilterScheme> getSharedSchemeList();

    List<FilterScheme> getF7SharedSchemeList();

    FilterScheme load(String schemeId);

    FilterParameter getFastFilterParameter(List<Map<String, List<Object>>> fastFilterList);

    OrderByParameter getOrderByFilterParameter(List<Map<String, List<Object>>> orderByFilterList);

    FilterParameter getCommonFilterParameter(List<Map<String, List<Object>>> commonFilterList);

    FilterParameter getSchemeFilterParameter(List<Map<String, List<Object>>> schemeFilterList,
            List<Map<String, List<Object>>> andFilter);

    FilterObject getFilterObject();

    void setFilterModelContext(FilterModelContext filterModelContext);

    Map<String, String> getShareSchemeByIdList(List<String> schemeIdList, Long userId);

    boolean saveScheme(FilterScheme filterScheme, StringBuilder errorMessage);

    boolean updateScheme(String schemeId, boolean isDefault, StringBuilder errorMessage);

    boolean updateF7Scheme(String schemeId, boolean isDefault, StringBuilder errorMessage);

    boolean updateAllScheme(String schemeId, boolean isDefault, StringBuilder errorMessage);

    boolean deleteScheme(String schemeId, StringBuilder errorMessage);

    boolean deleteShareUser(String schemeId, StringBuilder errorMessage);

    void setDefaultScheme(boolean isDefault, String schemeId);
}
