/*
 * Holds three mutable integer settings, defaulting to 2, 0 and 0, in one Serializable object.
 */
package com.xw.callshow.draroza.ui.rc

import java.io.Serializable

class RemindSettingBean(
    var type: Int = 2,
    var data: Int = 0,
    var customType: Int = 0
) : Serializable
