// Stand-in for the pritenix SDK's LogLevel: a higher level lets more kinds of message through.
package io.pritenix.sdk.logs

enum class LogLevel(val level: Int) {
    OFF(0),
    ERROR(1),
    WARNING(2),
    DEBUG(3),
    INFO(4),
    VERBOSE(5),
}
