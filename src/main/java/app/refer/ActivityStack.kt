package app.refer

import android.app.Activity

/** The app's live activities, oldest first. */
class ActivityStack {
    val activities = ArrayList<Activity>()

    companion object {
        // The one shared stack, which the lifecycle callbacks add to and remove from.
        val state = ActivityStack()
    }
}
