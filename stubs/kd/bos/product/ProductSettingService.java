// Stand-in for the platform's product settings: no product black-lists any control.
package kd.bos.product;

import java.util.Collections;
import java.util.List;

public interface ProductSettingService {
    List<String> getFormDisVistCtl(String entityId);

    public static class StandIn implements ProductSettingService {
        @Override
        public List<String> getFormDisVistCtl(String entityId) {
            return Collections.emptyList();
        }
    }
}
