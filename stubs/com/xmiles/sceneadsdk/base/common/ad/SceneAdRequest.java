// Stand-in for the ad SDK's ad request: the ad position id.
package com.xmiles.sceneadsdk.base.common.ad;

public class SceneAdRequest {
    private final String positionId;

    public SceneAdRequest(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionId() {
        return positionId;
    }
}
