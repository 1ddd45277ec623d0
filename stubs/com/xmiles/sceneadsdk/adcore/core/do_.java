// Stand-in for the ad SDK's banner ad worker: const__2 loads, do__16 shows, import__2 gives its params.
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;
import com.xmiles.sceneadsdk.adcore.ad.listener.if_;
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest;

public class do_ extends AdWorker {
    public do_(Activity activity, SceneAdRequest request, AdWorkerParams params, if_ listener) {
        super(activity, request, params, listener);
    }

    public void const__2() {
        load();
    }

    public void do__16(Activity activity) {
        show(activity);
    }

    public AdWorkerParams import__2() {
        return getParams();
    }

    @Override
    boolean closesItself() {
        return false;
    }
}
