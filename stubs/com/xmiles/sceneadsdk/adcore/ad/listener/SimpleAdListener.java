// Stand-in for the ad SDK's (com.xmiles.sceneadsdk) ad listener; ad services are not rebuilt.
package com.xmiles.sceneadsdk.adcore.ad.listener;

public class SimpleAdListener {
    public void onAdLoaded() {}

    public void onAdFailed(String msg) {}

    public void onAdClicked() {}

    public void onAdShowed() {}

    public void onAdClosed() {}

    public void onVideoFinish() {}
}
