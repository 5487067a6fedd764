/*
 * A process-wide singleton list of activities, kept in the order of addActivity calls. Activities
 * enter and leave it only through these calls.
 */
package com.xw.callshow.draroza.util

import android.app.Activity

/** The stack of live activities. */
class ActivityUtil private constructor() {
    private val stack = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        stack.add(activity)
    }

    /** Removes it, and finishes it unless it is already finishing. */
    fun finishActivity(activity: Activity) {
        stack.remove(activity)
        if (!activity.isFinishing) activity.finish()
    }

    /**
     * Returns the most recently added activity of exactly that class, so subclasses don't match.
     * Returns null if there is none.
     */
    fun getActivity(cls: Class<*>): Activity? = stack.lastOrNull { it.javaClass == cls }

    /** Finishes every activity: the app's exit. */
    fun popAllActivity() {
        // Works on a copy and clears the stack first, so later finishActivity calls for these
        // activities find nothing left to remove.
        val all = stack.toList()
        stack.clear()
        all.forEach { if (!it.isFinishing) it.finish() }
    }

    companion object {
        private val INSTANCE = ActivityUtil()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
