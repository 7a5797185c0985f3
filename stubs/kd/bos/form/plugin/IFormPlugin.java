// Stand-in for the platform's form plugin interface.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;

public interface IFormPlugin {
    void setView(IFormView view);

    String getPluginName();

    void initialize();

    void registerListener(EventObject e);
}
