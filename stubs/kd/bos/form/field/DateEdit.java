// Stand-in for the platform's date field editor: a type registered with ControlTypes, nothing more.
package kd.bos.form.field;

public class DateEdit extends DateTimeEdit {
}
