// Stand-in for the platform's event before list cells are packaged (only named here).
package kd.bos.entity.datamodel.events;

public class BeforePackageDataEvent {
}
