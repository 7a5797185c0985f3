// Stand-in for the platform's root container of a web-component form: a type registered with ControlTypes, nothing more.
package kd.bos.kwc;

import kd.bos.form.container.FormRoot;

public class KWCFormRoot extends FormRoot {
}
