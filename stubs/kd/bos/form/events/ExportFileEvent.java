// Stand-in for the platform's event after an export file is written (only named here).
package kd.bos.form.events;

public class ExportFileEvent {
}
