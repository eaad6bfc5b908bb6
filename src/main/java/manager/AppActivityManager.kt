/*
 * Keeps strong references in a plain list, so each activity has to be removed when it is
 * destroyed. Duplicates are kept, and remove drops the first match.
 */
package manager

import android.app.Activity

/** The app's live activities, in the order they were created. */
object AppActivityManager {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }
}
