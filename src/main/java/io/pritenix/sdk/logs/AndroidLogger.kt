/*
 * Filters SDK log messages by one shared, mutable level and forwards those that pass to
 * LogInstrumentation under Logger.TAG. Each method forwards its message only when the stored
 * level's number is at least that of its own severity's level, so setLevel decides which of the
 * five methods print.
 */
package io.pritenix.sdk.logs

import com.newrelic.agent.android.instrumentation.LogInstrumentation

/**
 * The logging implementation for Android
 */
internal object AndroidLogger : Logger {
    /**
     * Starts as OFF and is changed only by setLevel; every logging call reads it at call time.
     */
    private var logLevel: LogLevel = LogLevel.OFF

    /**
     * sets the log level
     */
    override fun setLevel(logLevel: LogLevel) {
        this.logLevel = logLevel
    }

    override fun e(e: String) {
        if (logLevel.level >= LogLevel.ERROR.level)
            LogInstrumentation.e(Logger.TAG, e)
    }

    override fun w(w: String) {
        if (logLevel.level >= LogLevel.WARNING.level)
            LogInstrumentation.w(Logger.TAG, w)
    }

    override fun d(d: String) {
        if (logLevel.level >= LogLevel.DEBUG.level)
            LogInstrumentation.d(Logger.TAG, d)
    }

    override fun i(i: String) {
        if (logLevel.level >= LogLevel.INFO.level)
            LogInstrumentation.i(Logger.TAG, i)
    }

    override fun v(v: String) {
        if (logLevel.level >= LogLevel.VERBOSE.level)
            LogInstrumentation.v(Logger.TAG, v)
    }
}
