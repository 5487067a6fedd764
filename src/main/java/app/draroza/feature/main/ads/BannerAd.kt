package app.draroza.feature.main.ads

import android.app.Activity
import android.view.ViewGroup

/** Banner into `container` (the ad stand-in loads none). */
fun loadAd(activity: Activity, container: ViewGroup, block: (() -> Unit)?) = activity.loadGGNative(container, block)
