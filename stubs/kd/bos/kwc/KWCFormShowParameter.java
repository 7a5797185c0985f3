// Stand-in for the platform's parameters of a web-component form to show: a type registered with ControlTypes, nothing more.
package kd.bos.kwc;

import kd.bos.form.FormShowParameter;

public class KWCFormShowParameter extends FormShowParameter {
}
