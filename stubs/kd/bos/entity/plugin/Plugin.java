// Stand-in for the platform's plugin registration: the plugin's class name.
package kd.bos.entity.plugin;

public class Plugin {
    private String className;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
