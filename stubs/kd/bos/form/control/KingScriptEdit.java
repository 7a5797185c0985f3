// Stand-in for the platform's KingScriptEdit control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class KingScriptEdit extends Control {
}
