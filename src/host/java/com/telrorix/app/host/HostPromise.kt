/*
 * Implements React Native's Promise so that each outcome becomes one output line: resolve prints
 * the value as JSON, and every reject overload funnels into the four-argument reject. That reject
 * prints only the code and message.
 */
package com.telrorix.app.host

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap

/** React Native's part: a promise whose outcome goes to [sink] as one line. */
class HostPromise(private val label: String, private val sink: (String) -> Unit) : Promise {

    /**
     * Json.write flattens readable maps and arrays, so a WritableMap result prints as a plain JSON
     * object.
     */
    override fun resolve(value: Any?) = sink("promise $label resolve ${Json.write(value)}")

    /**
     * A null message falls back to the throwable's message, and a null code still prints as an
     * explicit JSON null.
     */
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) =
        sink("promise $label reject ${Json.write(mapOf("code" to code, "message" to (message ?: throwable?.message)))}")

    /**
     * Each overload fills its missing arguments with null, so reject(throwable) prints code null
     * and the throwable's message.
     */
    override fun reject(code: String, message: String?) = reject(code, message, null, null)
    override fun reject(code: String, throwable: Throwable?) = reject(code, null, throwable, null)
    override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message, throwable, null)
    override fun reject(throwable: Throwable) = reject(null, null, throwable, null)
    override fun reject(throwable: Throwable, userInfo: WritableMap) = reject(null, null, throwable, userInfo)
    override fun reject(code: String, userInfo: WritableMap) = reject(code, null, null, userInfo)
    override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap) = reject(code, null, throwable, userInfo)
    override fun reject(code: String, message: String?, userInfo: WritableMap) = reject(code, message, null, userInfo)
    @Deprecated("React Native deprecates it too")
    override fun reject(message: String) = reject(null, message, null, null)
}
