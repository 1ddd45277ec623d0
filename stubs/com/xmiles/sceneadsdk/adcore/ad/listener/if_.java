// Stand-in for the ad SDK's banner ad listener.
package com.xmiles.sceneadsdk.adcore.ad.listener;

public class if_ extends SimpleAdListener {
}
