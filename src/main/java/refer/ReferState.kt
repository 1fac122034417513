/*
 * Holds app-wide start and background flags, starting as a cold start.
 */
package refer

object ReferState {
    var isColdStart = true
    var isInBackground = false
    var isHotStart = false
}
