// Stand-in for the platform's map of a form's data binders: a type registered with ControlTypes, nothing more.
package kd.bos.form;

public class BinderMap {
}
