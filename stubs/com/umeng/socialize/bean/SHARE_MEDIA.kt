// Stand-in for UMeng share's platforms (the SDK is not served).
package com.umeng.socialize.bean

/**
 * Holds only WEIXIN, while UMeng's SHARE_MEDIA lists many more share platforms.
 */
enum class SHARE_MEDIA(val packageName: String) {
    WEIXIN("com.tencent.mm")
}
