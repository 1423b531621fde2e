// Stand-in for the pritenix SDK's Logger contract (the SDK itself can't be had): what AndroidLogger implements.
package io.pritenix.sdk.logs

interface Logger {
    fun setLevel(logLevel: LogLevel)
    fun e(e: String)
    fun w(w: String)
    fun d(d: String)
    fun i(i: String)
    fun v(v: String)

    companion object {
        const val TAG = "Pritenix"
    }
}
