// Stand-in for the platform's event before the export query (only named here).
package kd.bos.form.events;

public class BeforeQueryOfExportEvent {
}
