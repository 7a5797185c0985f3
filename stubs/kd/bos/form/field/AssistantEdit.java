// Stand-in for the platform's assistant-data field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class AssistantEdit extends BasedataEdit {
}
