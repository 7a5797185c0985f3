// Stand-in for the platform's RichTextEditor control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class RichTextEditor extends Control {
}
