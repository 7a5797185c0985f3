// Stand-in for the platform's script plugin of a form: a type registered with ControlTypes, nothing more.
package kd.bos.entity.plugin;

public class DynamicScriptPlugin {
}
