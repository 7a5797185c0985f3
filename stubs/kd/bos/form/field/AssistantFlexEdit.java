// Stand-in for the platform's assistant flex field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class AssistantFlexEdit extends AssistantEdit {
}
