/*
 * Exposes the user's agreement flag as a property backed by the app_config store in PlaySPUtils,
 * read and written on every access.
 */
package app.draroza.feature.main.ads

import com.xw.callshow.draroza.util.PlaySPUtils

object AppConfig {
    /**
     * Kept in the app_config preferences; reads false until first set.
     */
    var agreementStatus: Boolean
        get() = PlaySPUtils.getInstance("app_config").getBoolean("agreement_status", false)
        set(v) {
            // Each set writes straight through and nothing is cached here, so the next get sees
            // the new value.
            PlaySPUtils.getInstance("app_config").put("agreement_status", v)}
}
