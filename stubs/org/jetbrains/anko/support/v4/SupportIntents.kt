// Stand-in for the Anko members the app calls (Anko is not served here): start an activity from a Fragment.
package org.jetbrains.anko.support.v4

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * It takes no extras, unlike Anko's vararg Pair parameters.
 */
inline fun <reified T : android.app.Activity> Fragment.startActivity() = startActivity(Intent(requireContext(), T::class.java))
