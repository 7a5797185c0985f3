/*
 * Reads saved filter schemes, their names per language and their share records through the ORM and
 * turns the rows back into their bean classes; FilterModel, FilterContainer and the list read
 * schemes through it.
 */
package kd.bos.list.query;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.FilterSchemeL;
import kd.bos.entity.filter.LocaleFilterScheme;
import kd.bos.entity.filter.SchemeShareUser;
import kd.bos.entity.filter.ShareFilterScheme;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Reads saved filter schemes. Schemes (bos_filterscheme), their names per language
 * (bos_filterscheme_l), share records (bos_share_filterscheme) and the users a share reaches
 * (bos_schemeshareusers) are read through the ORM and turned back into their bean classes.
 * A user's own list holds the schemes the user saved plus the fixed (system) schemes of the form;
 * the shared list holds the schemes other users shared with the user.
 */
public class SchemeQuery {

    /**
     * The scheme, named in the current language when a name for it is stored; null when unknown.
     */
    public FilterScheme getScheme(String schemeId) {
        List<FilterScheme> schemes = load(FilterScheme.class, new QFilter("id", "=", schemeId));
        return schemes.isEmpty() ? null : localize(schemes.get(0));
    }

    /**
     * The scheme's names and descriptions by language id.
     */
    public LocaleFilterScheme getSchemeL(String schemeId) {
        LocaleFilterScheme localeFilterScheme = new LocaleFilterScheme();
        for (FilterSchemeL schemeL : load(FilterSchemeL.class, new QFilter("schemeId", "=", schemeId))) {
            localeFilterScheme.setItem(schemeL.getLocaleId(), schemeL);
        }
        return localeFilterScheme;
    }

    /**
     * Every scheme saved for the form, by any user.
     */
    public List<FilterScheme> getSchemeList(String formId) {
        return sort(load(FilterScheme.class, new QFilter("formId", "=", formId)));
    }

    /**
     * The user's own schemes of the form and its fixed schemes, in sequence order.
     */
    public List<FilterScheme> getScheme(String formId, String userId) {
        return getUserSchemes(formId, toLong(userId));
    }

    /**
     * The schemes a lookup (F7) list of the form offers the user; stored like the list's own.
     */
    public List<FilterScheme> getF7Scheme(String formId, String userId) {
        return getUserSchemes(formId, toLong(userId));
    }

    /**
     * All schemes of the form the user owns or sees as fixed schemes.
     */
    public List<FilterScheme> getAllScheme(String formId, long userId) {
        return getUserSchemes(formId, userId);
    }

    /**
     * Schemes of the form that other users shared with the user.
     */
    public List<FilterScheme> getSharedScheme(String formId, String userId) {
        return getSharedSchemes(formId, toLong(userId));
    }

    public List<FilterScheme> getF7SharedScheme(String formId, String userId) {
        return getSharedSchemes(formId, toLong(userId));
    }

    public List<FilterScheme> getAllSharedScheme(String formId, long userId) {
        return getSharedSchemes(formId, userId);
    }

    /**
     * The share record of the scheme; null when the scheme is not shared.
     */
    public ShareFilterScheme getSharedScheme(String schemeId) {
        List<ShareFilterScheme> shares = load(ShareFilterScheme.class, new QFilter("scheme", "=", schemeId));
        return shares.isEmpty() ? null : shares.get(0);
    }

    /**
     * The users a share record reaches.
     */
    public List<SchemeShareUser> getSchemeShareUsers(long shareSchemeId) {
        return load(SchemeShareUser.class, new QFilter("id", "=", shareSchemeId));
    }

    /**
     * The user's rows among the users the scheme's share record reaches.
     */
    public List<SchemeShareUser> getSchemeShareUsers(String schemeId, Long userId) {
        List<SchemeShareUser> result = new ArrayList<>();
        ShareFilterScheme share = getSharedScheme(schemeId);
        if (share != null) {
            for (SchemeShareUser shareUser : getSchemeShareUsers(share.getId())) {
                if (userId.equals(shareUser.getUserId())) {
                    result.add(shareUser);
                }
            }
        }
        return result;
    }

    /**
     * For each given shared scheme, "1" when the user made it the default, else "0".
     */
    public Map<String, String> getShareSchemeByIdList(List<String> schemeIdList, Long userId) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, Integer> entry : getShareSchemeMap(userId, schemeIdList).entrySet()) {
            result.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return result;
    }

    /**
     * For each given scheme shared with the user, 1 when the user made it the default, else 0.
     */
    public Map<String, Integer> getShareSchemeMap(long userId, List<String> schemeIdList) {
        Map<String, Integer> result = new HashMap<>();
        for (String schemeId : schemeIdList) {
            for (SchemeShareUser shareUser : getSchemeShareUsers(schemeId, userId)) {
                result.put(schemeId, shareUser.isDefault() ? 1 : 0);
            }
        }
        return result;
    }

    /**
     * Key of the user's share row of the scheme; 0 when the scheme does not reach the user.
     */
    public Long getSchemeshareusersPkid(String schemeId, Long userId) {
        List<SchemeShareUser> shareUsers = getSchemeShareUsers(schemeId, userId);
        return shareUsers.isEmpty() ? 0L : shareUsers.get(0).getPkId();
    }

    /**
     * Keys of all share rows of the form's schemes.
     */
    public List<Long> getShareUserFpkid(String formId) {
        List<Long> pkIds = new ArrayList<>();
        for (FilterScheme scheme : getSchemeList(formId)) {
            ShareFilterScheme share = getSharedScheme(scheme.getId());
            if (share != null) {
                for (SchemeShareUser shareUser : getSchemeShareUsers(share.getId())) {
                    pkIds.add(shareUser.getPkId());
                }
            }
        }
        return pkIds;
    }

    private List<FilterScheme> getUserSchemes(String formId, long userId) {
        List<FilterScheme> schemes = new ArrayList<>();
        for (FilterScheme scheme : getSchemeList(formId)) {
            if (scheme.isFixed() || (scheme.getUserId() != null && scheme.getUserId() == userId)) {
                schemes.add(localize(scheme));
            }
        }
        return schemes;
    }

    private List<FilterScheme> getSharedSchemes(String formId, long userId) {
        Set<Long> shareIds = new HashSet<>();
        for (SchemeShareUser shareUser : load(SchemeShareUser.class, new QFilter("userId", "=", userId))) {
            shareIds.add(shareUser.getId());
        }
        List<FilterScheme> schemes = new ArrayList<>();
        for (FilterScheme scheme : getSchemeList(formId)) {
            ShareFilterScheme share = getSharedScheme(scheme.getId());
            if (share != null && shareIds.contains(share.getId())
                    && (scheme.getUserId() == null || scheme.getUserId() != userId)) {
                schemes.add(localize(scheme));
            }
        }
        return schemes;
    }

    private FilterScheme localize(FilterScheme scheme) {
        LocaleFilterScheme localeFilterScheme = getSchemeL(scheme.getId());
        FilterSchemeL schemeL = localeFilterScheme.get(RequestContext.get().getLang());
        if (schemeL != null && schemeL.getName() != null) {
            scheme.setSchemeName(schemeL.getName());
            scheme.setDescription(schemeL.getDescription());
        }
        if (!localeFilterScheme.isEmpty()) {
            scheme.setLocaleFilterScheme(localeFilterScheme);
        }
        return scheme;
    }

    private static List<FilterScheme> sort(List<FilterScheme> schemes) {
        schemes.sort(Comparator.comparingInt(FilterScheme::getSeq));
        return schemes;
    }

    private static long toLong(String userId) {
        return userId == null || userId.trim().isEmpty() ? 0L : Long.parseLong(userId.trim());
    }

    /**
     * Loads the stored rows of a bean entity and sets each row's values back on a new bean
     * through the setters that match the stored getters.
     */
    static <T> List<T> load(Class<T> beanType, QFilter filter) {
        String entityName = OrmUtils.getDataEntityType(beanType).getName();
        List<T> beans = new ArrayList<>();
        for (DynamicObject row : ORM.create().load(entityName, new QFilter[]{filter})) {
            try {
                T bean = beanType.getDeclaredConstructor().newInstance();
                for (Method getter : beanType.getMethods()) {
                    SimplePropertyAttribute attr = getter.getAnnotation(SimplePropertyAttribute.class);
                    if (attr == null || getter.getParameterCount() != 0) {
                        continue;
                    }
                    String property = getter.getName().replaceFirst("^(get|is)", "");
                    String storedName = attr.name().isEmpty() ? Introspector.decapitalize(property) : attr.name();
                    Method setter = beanType.getMethod("set" + property, getter.getReturnType());
                    setter.invoke(bean, convert(row.get(storedName), getter.getReturnType()));
                }
                beans.add(bean);
            } catch (ReflectiveOperationException e) {
                throw new KDException(e, BosErrorCode.systemError, "cannot read " + entityName);
            }
        }
        return beans;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            if (type == boolean.class) {
                return false;
            }
            return type.isPrimitive() ? 0 : null;
        }
        if ((type == Long.class || type == long.class) && value instanceof Number) {
            return ((Number) value).longValue();
        }
        if ((type == Integer.class || type == int.class) && value instanceof Number) {
            return ((Number) value).intValue();
        }
        if ((type == Boolean.class || type == boolean.class) && !(value instanceof Boolean)) {
            return Boolean.parseBoolean(value.toString()) || "1".equals(value.toString());
        }
        if (type == String.class && !(value instanceof String)) {
            return value.toString();
        }
        return value;
    }
}
