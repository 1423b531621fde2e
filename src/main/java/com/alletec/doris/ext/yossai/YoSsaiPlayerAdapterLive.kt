package com.alletec.doris.ext.yossai

import com.alletec.doris.ext.yossai.internal.YoTimeManager

/** The player adapter of a live session: the playhead is the wall-clock time of the position. */
class YoSsaiPlayerAdapterLive(timeManager: YoTimeManager) : YoSsaiPlayerAdapter(false, timeManager)
