// Stand-in for the platform's control base: a key, the hosting view and its client proxy.
package kd.bos.form.control;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public class Control implements Serializable {
    protected String key;
    protected transient IFormView view;
    protected transient IClientViewProxy clientViewProxy;

    @SimplePropertyAttribute(name = "Key")
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
        this.clientViewProxy = view == null ? null : view.getService(IClientViewProxy.class);
    }

    public IDataModel getModel() {
        return view == null ? null : view.getModel();
    }

    public void bindData(BindingContext bindingContext) {
    }

    public void postBack(Object value) {
    }

    // Controls that send their visibility to the client keep it; the base has none.
    public void setVisible(int visible) {
    }

    // Hidden controls are sent with "vi" 0; nothing hides a control here.
    public boolean isInvisible() {
        return false;
    }

    public Map<String, Object> createClientConfig() {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("id", getKey());
        return config;
    }
}
