// Stand-in for the platform's format info helpers: material precision is not applied to quantities in the stand-in.
package kd.bos.entity.datamodel;

public class FmtInfoUtils {
    public static boolean applyMaterialPrecision() {
        return false;
    }
}
