/*
 * Holds the ad setups AdConfigParser builds for a source; each one is null when that kind of ad is
 * absent.
 */
package com.galrefen.sdk.android.source.ad

import com.alletec.doris.entity.AmtSsaiProperties
import com.alletec.doris.entity.ImaCsaiProperties
import com.alletec.doris.entity.YoSsaiProperties

data class AdConfig(
    val imaCsaiProperties: ImaCsaiProperties? = null,
    val yoSsaiProperties: YoSsaiProperties? = null,
    val amtSsaiProperties: AmtSsaiProperties? = null
)
