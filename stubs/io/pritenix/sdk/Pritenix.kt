// Stand-in for the pritenix analytics SDK's entry point, configuration and contexts (the SDK
// itself can't be had). It keeps the configuration, sets the SDK's log level, and hands out
// contexts; a player context (DzAdapter, see media3/Extensions.kt) logs the player's events
// through the SDK logger instead of sending them to the pritenix collector.
package io.pritenix.sdk

import io.pritenix.sdk.logs.AndroidLogger
import io.pritenix.sdk.logs.LogLevel
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class Config private constructor(
    val configurationId: String,
    val isProduction: Boolean,
    val logLevel: LogLevel,
) {
    class Builder(private val configurationId: String) {
        private var production = false
        private var logLevel = LogLevel.OFF
        fun isProduction(production: Boolean) = apply { this.production = production }
        fun logLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }
        fun build() = Config(configurationId, production, logLevel)
    }
}

/** A collection context: an id that the player contexts made from it share. */
class BaseContext internal constructor(val id: String, val config: Config?)

object Pritenix {
    @Volatile
    var config: Config? = null
        private set

    private val contexts = CopyOnWriteArrayList<DzAdapter>()

    fun init(config: Config) {
        this.config = config
        AndroidLogger.setLevel(config.logLevel)
        AndroidLogger.i("init, configuration ${config.configurationId}, production ${config.isProduction}")
    }

    fun createBaseContext(): BaseContext = BaseContext(UUID.randomUUID().toString(), config)

    internal fun addContext(adapter: DzAdapter) {
        contexts.add(adapter)
    }

    fun removeContext(adapter: DzAdapter) {
        adapter.release()
        contexts.remove(adapter)
    }
}
