// Stand-in for the ad SDK's install prompt for apps its ads downloaded. No such app is pending
// here, so the prompt answers cancelled at once.
package com.xmiles.sceneadsdk.gdtcore.apk;

public class GdtApkManager {
    public static void showInstallDialog(InstallDialogListener listener) {
        listener.onCancel(GdtApkType.Type.INSTALL);
    }
}
