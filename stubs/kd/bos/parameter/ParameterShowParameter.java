// Stand-in for the platform's parameters of a parameter form to show: a type registered with ControlTypes, nothing more.
package kd.bos.parameter;

import kd.bos.form.FormShowParameter;

public class ParameterShowParameter extends FormShowParameter {
}
