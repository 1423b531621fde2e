// Stand-in for the MediaTailor SDK's LogLevel (the SDK is not served): a higher level logs more.
package com.amazon.mediatailorsdk.logs

enum class LogLevel(val level: Int) {
    OFF(0),
    ERROR(1),
    WARN(2),
    INFO(3),
    DEBUG(4),
    VERBOSE(5),
}
