// Stand-in for the ad SDK's entry point; ad services are not rebuilt.
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import com.xmiles.sceneadsdk.adcore.web.CommonWebViewActivity;

public class SceneAdSdk {
    private static final String TAG = "SceneAdSdk";

    public static void preLoadAd() {
        Log.i(TAG, "preLoadAd");
    }

    public static void checkUserLogout(Activity activity) {
        Log.i(TAG, "checkUserLogout");
    }

    public static void updateActivityChannel(String channel) {
        Log.i(TAG, "updateActivityChannel " + channel);
    }

    /** The SDK's account logout page. */
    public static void openLogoutPage(Activity activity) {
        activity.startActivity(new Intent(activity, CommonWebViewActivity.class)
                .putExtra("htmlUrl", "data:text/html;charset=utf-8," + Uri.encode("<h2>注销账号</h2>")));
    }
}
