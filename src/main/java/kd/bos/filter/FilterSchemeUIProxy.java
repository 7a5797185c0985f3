/*
 * Does the scheme work of a filter panel for one form: it sends the scheme list to the client and
 * saves, deletes, shares and sets default schemes through the filter model.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.filter.FilterSchemeDto;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.userconfig.UserConfigQuery;

/**
 * Does the scheme work of a filter panel for one form: sends the scheme list to the client, and
 * saves, deletes, shares and marks schemes as default through the filter model. Results and errors
 * go to the client of the given view; the client control is the callback control key.
 */
public class FilterSchemeUIProxy {
    /**
     * The form on which a user picks whom to share a scheme with. It returns through a close
     * callback "shareScheme$schemeId[$billFormId]".
     */
    static final String SHARE_FORM_ID = "bos_filterscheme_share";
    private static final String BOS_FORM_CORE = "bos-form-core";

    private final IFormView view;
    private final IFilterModel filterModel;
    private final String formId;
    private final String callbackControlKey;
    private final String billFormId;
    private boolean lookUp;
    private boolean allSchemeMode;
    private boolean rename;
    private IFormPlugin plugin;

    public FilterSchemeUIProxy(IFormView view, IFilterModel filterModel, String formId, String callbackControlKey,
            Map<String, List<CompareType>> fieldCompareTypeMap, String billFormId) {
        this.view = view;
        this.filterModel = filterModel;
        this.formId = formId;
        this.callbackControlKey = callbackControlKey;
        this.billFormId = billFormId;
    }

    /**
     * Scheme sharing is offered unless the public list parameter "sharescheme" turns it off ("0"
     * or "false").
     */
    public static boolean isNeedShareScheme() {
        Object option = ListSysPublicParameter.option("sharescheme");
        return option == null || !("0".equals(option.toString()) || "false".equalsIgnoreCase(option.toString()));
    }

    /**
     * Throws a business error when the scheme no longer exists.
     */
    public static void checkFilterSchemeNull(FilterScheme filterScheme) {
        if (filterScheme == null) {
            throw new KDBizException(ResManager.loadKDString("方案已不存在，请刷新页面。", "FilterContainer_19",
                    BOS_FORM_CORE, new Object[0]));
        }
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public void setAllSchemeMode(boolean allSchemeMode) {
        this.allSchemeMode = allSchemeMode;
    }

    public void setRename(boolean rename) {
        this.rename = rename;
    }

    /**
     * A plugin given here, instead of the callback control, receives the share form's result.
     */
    public void setPlugin(IFormPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Sends the client method loadSchemeList with {schemes, sharedSchemes, append}: the user's own
     * schemes and the schemes shared with the user, each as FilterSchemeService.createSchemeMap
     * gives it. With append the client adds them to its list, otherwise it replaces the list.
     */
    public void loadSchemeList(List<FilterScheme> filterSchemes, List<FilterScheme> sharedSchemes, boolean append,
            SchemeCodeType codeType) {
        Map<String, Object> schemeList = new HashMap<>(4);
        schemeList.put("schemes", createSchemeMaps(filterSchemes, false, codeType));
        schemeList.put("sharedSchemes", createSchemeMaps(sharedSchemes, true, codeType));
        schemeList.put("append", append);
        getClientViewProxy().invokeControlMethod(callbackControlKey, "loadSchemeList", schemeList);
    }

    private static List<Map<String, Object>> createSchemeMaps(List<FilterScheme> filterSchemes, boolean isShared,
            SchemeCodeType codeType) {
        List<Map<String, Object>> schemeMaps = new ArrayList<>(filterSchemes.size());
        for (FilterScheme filterScheme : filterSchemes) {
            schemeMaps.add(FilterSchemeService.createSchemeMap(filterScheme, isShared, codeType));
        }
        return schemeMaps;
    }

    /**
     * Saves the scheme the client sent: {id (blank for a new scheme), name, scheme (the condition
     * rows), entryEntity, isDefault, f7}. A rename changes only the name of the stored scheme. The
     * validator may stop the save; after a successful save onSaved runs, a default scheme becomes
     * the only default, and the client gets updateScheme with the saved scheme.
     */
    public boolean saveSchemeWithVerify(Map<String, Object> filterSchemeMap, Consumer<FilterSchemeDto> onSaved,
            Predicate<FilterSchemeDto> validator) {
        String schemeId = (String) filterSchemeMap.get("id");
        FilterScheme filterScheme;
        if (StringUtils.isNotBlank(schemeId)) {
            filterScheme = filterModel.getScheme(schemeId);
            checkFilterSchemeNull(filterScheme);
        } else {
            filterScheme = new FilterScheme();
            filterScheme.setFormId(formId);
            filterScheme.setUserId(RequestContext.get().getCurrUserId());
            filterScheme.setF7(Boolean.TRUE.equals(filterSchemeMap.get("f7")));
        }
        filterScheme.setSchemeName((String) filterSchemeMap.get("name"));
        if (!rename) {
            filterScheme.setScheme(SerializationUtils.serializeToBase64(filterSchemeMap.get("scheme")));
            filterScheme.setEntryEntity((String) filterSchemeMap.get("entryEntity"));
        }
        FilterSchemeDto filterSchemeDto = new FilterSchemeDto(filterScheme);
        if (!validator.test(filterSchemeDto)) {
            return false;
        }
        StringBuilder errorMessage = new StringBuilder();
        if (!filterModel.saveScheme(filterScheme, errorMessage)) {
            showError("保存失败,失败原因：%s", "FilterSchemeUIProxy_1", errorMessage);
            return false;
        }
        boolean isDefault = Boolean.TRUE.equals(filterSchemeMap.get("isDefault"));
        if (isDefault && !updateDefault(filterScheme.getId(), true, lookUp)) {
            return false;
        }
        onSaved.accept(filterSchemeDto);
        FilterScheme saved = filterModel.getScheme(filterScheme.getId());
        getClientViewProxy().invokeControlMethod(callbackControlKey, "updateScheme", FilterSchemeService
                .createSchemeMap(saved == null ? filterScheme : saved, false, SchemeCodeType.BASE64));
        return true;
    }

    /**
     * Copies the user setting stored under fromKey (column or sort settings of the scheme copied
     * from) to toKey. A scheme shared by another user keeps its settings under its owner.
     */
    public void copySetting(String schemeId, String fromKey, String toKey) {
        String setting = view.getModel().getCurrUserSetting(fromKey);
        long currUserId = RequestContext.get().getCurrUserId();
        if (StringUtils.isBlank(setting)) {
            FilterScheme filterScheme = filterModel.getScheme(schemeId);
            if (filterScheme != null && filterScheme.isShare() && filterScheme.getUserId() != currUserId) {
                setting = new UserConfigQuery().getUserConfig(fromKey, filterScheme.getUserId()).getSetting();
            }
        }
        if (StringUtils.isNotBlank(setting)) {
            view.getModel().setCurrUserSetting(currUserId, toKey, setting);
        }
    }

    /**
     * Deletes the user's own scheme; for a scheme shared with the user only the user's share is
     * removed. The client gets deleteScheme with the id. Returns whether it succeeded.
     */
    public boolean deleteSchemeR(String schemeId) {
        FilterScheme filterScheme = filterModel.getScheme(schemeId);
        checkFilterSchemeNull(filterScheme);
        StringBuilder errorMessage = new StringBuilder();
        boolean isOthers = filterScheme.getUserId() != RequestContext.get().getCurrUserId();
        boolean deleted = isOthers && (filterScheme.isShare() || filterScheme.isFixed())
                ? filterModel.deleteShareUser(schemeId, errorMessage)
                : filterModel.deleteScheme(schemeId, errorMessage);
        if (!deleted) {
            showError("删除失败,失败原因：%s", "FilterSchemeUIProxy_14", errorMessage);
            return false;
        }
        getClientViewProxy().invokeControlMethod(callbackControlKey, "deleteScheme", schemeId);
        return true;
    }

    public void shareScheme(String schemeId) {
        showShareForm(schemeId, false);
    }

    public void shareF7Scheme(String schemeId) {
        showShareForm(schemeId, true);
    }

    /**
     * Opens the share form again for a scheme the user owns; false with an error for someone
     * else's or a deleted scheme.
     */
    public boolean updateShareSchemeWithVerify(String schemeId) {
        return verifyOwnScheme(schemeId) && showShareForm(schemeId, false);
    }

    public boolean updateF7ShareSchemeWithVerify(String schemeId) {
        return verifyOwnScheme(schemeId) && showShareForm(schemeId, true);
    }

    private boolean verifyOwnScheme(String schemeId) {
        FilterScheme filterScheme = filterModel.getScheme(schemeId);
        if (filterScheme == null) {
            view.showErrorNotification(ResManager.loadKDString("方案已不存在，请刷新页面。", "FilterContainer_19",
                    BOS_FORM_CORE, new Object[0]));
            return false;
        }
        if (filterScheme.getUserId() != RequestContext.get().getCurrUserId()) {
            view.showErrorNotification(ResManager.loadKDString("只能修改自己创建的方案。", "FilterSchemeUIProxy_2",
                    BOS_FORM_CORE, new Object[0]));
            return false;
        }
        return true;
    }

    private boolean showShareForm(String schemeId, boolean isF7) {
        checkFilterSchemeNull(filterModel.getScheme(schemeId));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(SHARE_FORM_ID);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("schemeId", schemeId);
        parameter.setCustomParam("formId", formId);
        parameter.setCustomParam("f7", isF7);
        String actionId = "shareScheme$" + schemeId + (StringUtils.isBlank(billFormId) ? "" : "$" + billFormId);
        CloseCallBack closeCallBack;
        if (plugin != null) {
            closeCallBack = new CloseCallBack(plugin, actionId);
        } else {
            closeCallBack = new CloseCallBack();
            closeCallBack.setControlKey(callbackControlKey);
            closeCallBack.setActionId(actionId);
        }
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
        return true;
    }

    /**
     * Makes the scheme the user's only default list scheme, or clears its flag.
     */
    public void setDefaultScheme(String schemeId, boolean isDefault) {
        updateDefault(schemeId, isDefault, false);
    }

    /**
     * Same for the schemes of the lookup (F7) list.
     */
    public void setF7DefaultScheme(String schemeId, boolean isDefault) {
        updateDefault(schemeId, isDefault, true);
    }

    /**
     * Writes the user's default flag of a shared or fixed scheme.
     */
    public void setDefaultSchemeForShared(boolean isDefault, String schemeId) {
        filterModel.setDefaultScheme(isDefault, schemeId);
    }

    /**
     * The all-scheme mode covers all of the user's schemes, otherwise the F7 or the list schemes.
     */
    private boolean updateDefault(String schemeId, boolean isDefault, boolean isF7) {
        StringBuilder errorMessage = new StringBuilder();
        boolean updated;
        if (allSchemeMode) {
            updated = filterModel.updateAllScheme(schemeId, isDefault, errorMessage);
        } else if (isF7) {
            updated = filterModel.updateF7Scheme(schemeId, isDefault, errorMessage);
        } else {
            updated = filterModel.updateScheme(schemeId, isDefault, errorMessage);
        }
        if (!updated) {
            showError("设置默认方案失败,失败原因：%s", "FilterSchemeUIProxy_3", errorMessage);
        }
        return updated;
    }

    private void showError(String text, String resourceId, StringBuilder errorMessage) {
        view.showErrorNotification(String.format(ResManager.loadKDString(text, resourceId, BOS_FORM_CORE,
                new Object[0]), errorMessage));
    }

    private IClientViewProxy getClientViewProxy() {
        return view.getService(IClientViewProxy.class);
    }
}
