/*
 * Message event carrying one immutable image type string.
 */
package com.zallaria.fake.event

data class ImageTypeEvent(
        val imageType: String
) : MessageEvent()
