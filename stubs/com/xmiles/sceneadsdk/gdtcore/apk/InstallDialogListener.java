// Stand-in for the ad SDK's install prompt callback: cancelled, or the app activated.
package com.xmiles.sceneadsdk.gdtcore.apk;

public interface InstallDialogListener {
    void onCancel(GdtApkType.Type type);

    void onActivation(GdtApkType.Type type);
}
