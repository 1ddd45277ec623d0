// Stand-in for the ad SDK's install prompt callback: do__4 cancelled, if__3 activated.
package com.xmiles.sceneadsdk.gdtcore.apk;

public interface do_ {
    void do__4(GdtApkType.Type type);

    void if__3(GdtApkType.Type type);
}
