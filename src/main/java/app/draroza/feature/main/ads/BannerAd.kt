package app.draroza.feature.main.ads

import android.app.Activity
import android.view.ViewGroup

/** Banner into `container` (no ad is loaded). */
fun loadAd(activity: Activity, container: ViewGroup, block: (() -> Unit)?) = activity.loadGGNative(container, block)
