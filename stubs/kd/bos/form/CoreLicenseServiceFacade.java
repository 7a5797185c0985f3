// Stand-in for the platform's licence facade: grants nothing, so no licensed model type is in force.
package kd.bos.form;

public class CoreLicenseServiceFacade {
    public static int getModelType() {
        return 0;
    }
}
