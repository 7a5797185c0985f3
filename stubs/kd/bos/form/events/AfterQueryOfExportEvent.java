// Stand-in for the platform's event after the export query (only named here).
package kd.bos.form.events;

public class AfterQueryOfExportEvent {
}
