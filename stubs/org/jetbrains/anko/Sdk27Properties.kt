// Stand-in for the Anko members the app calls (Anko is not served here): a TextView's text colour as a property.
@file:JvmName("Sdk27PropertiesKt")
package org.jetbrains.anko

import android.widget.TextView

/**
 * This getter returns currentTextColor; Anko's getter is a compile error.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
