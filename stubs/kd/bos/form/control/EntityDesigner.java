// Stand-in for the platform's EntityDesigner control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class EntityDesigner extends Control {
}
