/*
 * List response wrapper whose envelope fields are all required, while the entry list may be null.
 */
package com.xw.callshow.draroza.bean

class PlayColumnListBean(
    var data: List<Data>?,
    var desc: String,
    var retcode: String,
    var retdesc: String,
    var total: Int,
    var px: String,
    var more: String,
) {
    /**
     * One entry; all fields are non-null, including the mutable isPlaying flag.
     */
    class Data(
        var audiourl: String,
        var aword: String,
        var charge: String,
        var duration: String,
        var icon: String,
        var id: String,
        var imgurl: String,
        var listencount: String,
        var mp3sz: String,
        var singer: String,
        var tfns: String,
        var title: String,
        var isPlaying: Boolean,
    )
}
