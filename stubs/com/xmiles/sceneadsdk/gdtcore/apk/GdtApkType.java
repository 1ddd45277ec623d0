// Stand-in for the ad SDK's downloaded-app install prompt types.
package com.xmiles.sceneadsdk.gdtcore.apk;

public class GdtApkType {
    public enum Type {
        INSTALL, ACTIVATE
    }
}
