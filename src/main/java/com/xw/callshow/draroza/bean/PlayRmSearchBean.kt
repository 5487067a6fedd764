/*
 * All fields default to null, so it can be built without arguments.
 */
package com.xw.callshow.draroza.bean

class PlayRmSearchBean(
    var data: List<String>? = null,
    var desc: String? = null,
    var retcode: String? = null,
    var retdesc: String? = null
)
