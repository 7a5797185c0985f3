// Stand-in for the platform's hot tips service: tips are switched off.
package kd.bos.service.tips;

import java.util.Collections;
import java.util.List;

public interface IHotTipsService {
    boolean enableHotTips();

    List<Object> getHotTips(String pageId);

    public static class StandIn implements IHotTipsService {
        @Override
        public boolean enableHotTips() {
            return false;
        }

        @Override
        public List<Object> getHotTips(String pageId) {
            return Collections.emptyList();
        }
    }
}
