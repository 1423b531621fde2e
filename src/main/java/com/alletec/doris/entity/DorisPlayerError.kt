package com.alletec.doris.entity

import com.alletec.doris.service.BeaconService

/** A playback failure as reported to the output: an error code and name, and the cause. */
open class DorisPlayerError(val code: Int, val name: String, val exception: Exception?)

/** The beacon service stopped the playback: the status it got and why. */
class DorisBeaconError(code: Int, val reason: BeaconService.BeaconError) : DorisPlayerError(code, reason.name, null)

/** The cast receiver could not play the content. */
class DorisCastError @JvmOverloads constructor(name: String, exception: Exception? = null) :
    DorisPlayerError(-1, name, exception)
