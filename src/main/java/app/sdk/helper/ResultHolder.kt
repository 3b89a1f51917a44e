/*
 * Holds two process-wide mutable values that any code may set or read.
 */
package app.sdk.helper

object ResultHolder {
    var lastMessage: String = ""
    var appName: String? = null
}
