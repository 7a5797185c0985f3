// Stand-in for the platform's EmbedForm control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control.embedform;

import kd.bos.form.control.Control;

public class EmbedForm extends Control {
}
