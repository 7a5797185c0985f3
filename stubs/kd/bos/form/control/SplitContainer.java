// Stand-in for the platform's split container: folding a side is sent to the client.
package kd.bos.form.control;

import kd.bos.form.container.Container;

public class SplitContainer extends Container {
    public void changeFlexStatus(SplitDirection direction, boolean collapse) {
        clientViewProxy.invokeControlMethod(getKey(), "changeFlexStatus", direction.name(), collapse);
    }
}
