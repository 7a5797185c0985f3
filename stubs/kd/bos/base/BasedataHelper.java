// Stand-in for the platform's base data helper: creates the controllers a base data entity names.
package kd.bos.base;

import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDException;

public class BasedataHelper {
    public static List<IBasedataController> createPlugin(List<String> controllerClassNames) {
        List<IBasedataController> controllers = new ArrayList<>();
        if (controllerClassNames == null) {
            return controllers;
        }
        for (String className : controllerClassNames) {
            try {
                controllers.add((IBasedataController) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new KDException("Cannot create base data controller " + className);
            }
        }
        return controllers;
    }
}
