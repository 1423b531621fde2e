// Stand-in for the true[X] (Infillion) ad renderer SDK (com.truex.adrenderer), which can't be
// had: the members the project calls. No engagement service is contacted.
package com.truex.adrenderer;

import java.util.Map;

public interface TruexEventHandler {
    void handleEvent(TruexAdEvent event, Map<String, ?> data);
}
