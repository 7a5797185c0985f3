// Stand-in for the platform's event before the list cells of a page are packaged (it carries nothing here).
package kd.bos.entity.datamodel.events;

public class BeforePackageDataEvent {
}
