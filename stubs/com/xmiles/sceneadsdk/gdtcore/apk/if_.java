// Stand-in for the ad SDK's install prompt for apps its ads downloaded. No such app is pending
// here, so the prompt answers cancelled at once.
package com.xmiles.sceneadsdk.gdtcore.apk;

public class if_ {
    public static void do__4(do_ callback) {
        callback.do__4(GdtApkType.Type.INSTALL);
    }
}
