/*
 * Builds a resumed FragmentActivity with the given fragment in its content view, so fragment tests
 * get a full lifecycle without the app's own activities.
 */
package com.xw.callshow.draroza

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** Hosts a tab fragment in a plain themed activity, resumed, as MainActivity's container would. */
fun hostFragment(fragment: Fragment): ActivityController<FragmentActivity> {
    val controller = Robolectric.buildActivity(FragmentActivity::class.java)
    // The theme must be set before create, because the views inflated during creation read it.
    controller.get().setTheme(R.style.AppTheme)
    controller.create()
    // commitNow attaches the fragment synchronously while the activity is only created.
    controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return controller.start().resume()
}
