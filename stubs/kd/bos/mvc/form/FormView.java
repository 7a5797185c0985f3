// Stand-in for the platform's form view: hosts the page's controls, services, plugins and the
// forms it opens; messages and opened forms are recorded on the client proxy.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.mvc.cache.PageCache;

public class FormView implements IFormView {
    private static final Map<String, IFormView> OPEN_VIEWS = new ConcurrentHashMap<>();

    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final ClientViewProxy clientViewProxy = new ClientViewProxy();
    private final IPageCache pageCache;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<ConfirmCallBackListener> confirms = new ArrayList<>();
    private FormViewPluginProxy pluginProxy = new FormViewPluginProxy();
    private IFormView parentView;

    public FormView(FormShowParameter formShowParameter, IDataModel model) {
        this.formShowParameter = formShowParameter;
        this.model = model;
        this.pageCache = new PageCache(formShowParameter.getPageId());
        if (formShowParameter.getPageId() != null) {
            OPEN_VIEWS.put(formShowParameter.getPageId(), this);
        }
    }

    public void addControl(Control control) {
        controls.put(control.getKey(), control);
        control.setView(this);
    }

    public FormViewPluginProxy getPluginProxy() {
        return pluginProxy;
    }

    public void setPluginProxy(FormViewPluginProxy pluginProxy) {
        this.pluginProxy = pluginProxy;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    public ClientViewProxy getClientViewProxy() {
        return clientViewProxy;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    // Confirmations shown and not answered yet, the last one on top.
    public List<ConfirmCallBackListener> getConfirms() {
        return confirms;
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return formShowParameter.getFormId();
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass == IClientViewProxy.class) {
            return (T) clientViewProxy;
        }
        if (serviceClass == IPageCache.class) {
            return (T) pageCache;
        }
        if (serviceClass == FormViewPluginProxy.class) {
            return (T) pluginProxy;
        }
        return (T) services.computeIfAbsent(serviceClass, c -> {
            try {
                // A service interface carries its stand-in as the nested class StandIn.
                Class<?> impl = c.isInterface() ? Class.forName(c.getName() + "$StandIn") : c;
                return impl.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no service " + c.getName(), e);
            }
        });
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("formId", parameter.getFormId());
        shown.put("showType", parameter.getOpenStyle().getShowType());
        shown.put("customParams", parameter.getCustomParams());
        shown.put("closeCallBack", parameter.getCloseCallBack());
        // The form is not opened here, unlike in the platform, where it opens on the client; the
        // request is only kept in shownForms and recorded as a showForm action.
        clientViewProxy.addAction("showForm", shown);
    }

    private void message(String kind, String... texts) {
        clientViewProxy.addAction(kind, Arrays.asList(texts));
    }

    @Override
    public void showMessage(String message) {
        message("showMessage", message);
    }

    @Override
    public void showErrMessage(String message, String title) {
        message("showErrMessage", message, title);
    }

    @Override
    public void showTipNotification(String message) {
        message("showTipNotification", message);
    }

    @Override
    public void showErrorNotification(String message) {
        message("showErrorNotification", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        message("showSuccessNotification", message);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("visible", visible);
        args.put("keys", Arrays.asList(keys));
        clientViewProxy.addAction("setVisible", args);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmType, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, confirmType, listener);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener listener) {
        confirms.add(listener);
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("message", message);
        args.put("detail", detail);
        args.put("options", options);
        args.put("callBackId", listener.getCallBackId());
        clientViewProxy.addAction("showConfirm", args);
    }

    @Override
    public void showOperationResult(OperationResult result, String title) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("title", title);
        args.put("success", result.isSuccess());
        args.put("successPkIds", result.getSuccessPkIds());
        clientViewProxy.addAction("showOperationResult", args);
    }

    // A plain form has no data operations to run: the request is only recorded.
    @Override
    public void invokeOperation(String operationKey) {
        clientViewProxy.addAction("invokeOperation", operationKey);
    }

    @Override
    public IFormView getParentViewNoPlugin() {
        return parentView;
    }

    @Override
    public IFormView getView(String pageId) {
        return pageId == null ? null : OPEN_VIEWS.get(pageId);
    }
}
