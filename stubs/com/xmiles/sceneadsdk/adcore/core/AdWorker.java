// Stand-in for the ad SDK's ad worker; ad services are not rebuilt. By default every request
// answers no fill (onAdFailed). A test's own call to setFill(ecpm) makes requests fill: load
// answers onAdLoaded, show puts a plain placeholder into the container and answers onAdShowed,
// a tap on it answers onAdClicked, and onAdClosed follows a few seconds later (a splash ad closes
// then; a banner's listener leaves it shown).
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import com.xmiles.sceneadsdk.adcore.ad.listener.SimpleAdListener;
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest;

public class AdWorker {
    private static final long SHOW_MILLIS = 3000;
    private static Double fillEcpm;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SceneAdRequest request;
    private final AdWorkerParams params;
    private final SimpleAdListener listener;
    private AdInfo adInfo;
    private TextView adView;

    public AdWorker(Activity activity, SceneAdRequest request, AdWorkerParams params, SimpleAdListener listener) {
        this.request = request;
        this.params = params;
        this.listener = listener;
    }

    /** ecpm null: no fill (the default) */
    public static void setFill(Double ecpm) {
        fillEcpm = ecpm;
    }

    public void load() {
        final Double ecpm = fillEcpm;
        Log.i("AdWorker", "load " + request.getPositionId() + (ecpm == null ? ": no fill" : ": fill " + ecpm));
        handler.post(() -> {
            if (ecpm == null) {
                listener.onAdFailed("no fill");
            } else {
                adInfo = new AdInfo(ecpm);
                listener.onAdLoaded();
            }
        });
    }

    public void show(Activity activity) {
        ViewGroup container = params.getBannerContainer();
        if (adInfo == null || container == null) {
            return;
        }
        adView = new TextView(activity);
        adView.setText("广告 " + request.getPositionId());
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
        adView.setGravity(Gravity.CENTER);
        adView.setOnClickListener(v -> listener.onAdClicked());
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShowed();
        handler.postDelayed(listener::onAdClosed, SHOW_MILLIS);
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    public AdWorkerParams getParams() {
        return params;
    }

    public static class AdInfo {
        private final double ecpm;

        AdInfo(double ecpm) {
            this.ecpm = ecpm;
        }

        public double getEcpm() {
            return ecpm;
        }
    }
}
