package app.draroza.feature.main.ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.xw.callshow.draroza.app.PlayMyApplication
import com.xw.callshow.draroza.util.PlayThreadUtils

// No ad is loaded; the callback runs right away.
fun Activity.loadGGVideo(block: (() -> Unit)?) {
    block?.invoke()
}

/**
 * The cast holds because the listener is set on this view, so the clicked view is always T.
 */
fun <T: View> T.click(block: (T) -> Unit) = setOnClickListener {
    block(it as T)
}

fun showToast(str: String) {
    // Posts to the UI thread, so this can be called from any thread; the application context means
    // no Activity is needed.
    PlayThreadUtils.runOnUiThread {
        val ctx = PlayMyApplication.getContext()
        Toast.makeText(ctx, str, Toast.LENGTH_LONG).show()
    }
}
// Does nothing; the callback is not invoked.
fun Activity.loadGGNative(view: ViewGroup, block: (() -> Unit)?) {

}
// No ad is loaded; the callback runs right away.
fun Activity.loadGGRew(block: (() -> Unit)?) {
    block?.invoke()
}
// No ad is loaded; the callback runs right away.
fun Activity.loadGGIn(block: (() -> Unit)?) {
    block?.invoke()
}
