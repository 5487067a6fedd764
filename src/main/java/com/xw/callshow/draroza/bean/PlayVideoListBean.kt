/*
 * Models a list response with status strings, a total and a list of items; each item has string
 * fields, an optional song, and its own lists of videos and labels, and every field is nullable.
 */
package com.xw.callshow.draroza.bean

class PlayVideoListBean {
    var retcode: String? = null
    var total: Int? = null
    var desc: String? = null
    var retdesc: String? = null
    var px: String? = null
    var more: String? = null
    /**
     * Null, not empty, until assigned, so callers must check before iterating.
     */
    var data: List<DataDTO>? = null

    class DataDTO {
        var id: String? = null
        var nm: String? = null
        var tp: String? = null
        var url: String? = null
        var seton: String? = null
        var duration: String? = null
        var charge: String? = null
        var pvurl: String? = null
        var price: String? = null
        var height: String? = null
        var width: String? = null
        var size: String? = null
        var song: SongDTO? = null
        /**
         * Unlike the other fields it starts as false, not null, though its type still allows null.
         */
        var isSelected: Boolean? = false
        var videos: List<VideosDTO>? = null
        var labels: List<String>? = null

        class VideosDTO {
            var size: String? = null
            var height: String? = null
            var width: String? = null
            var url: String? = null
        }

        class SongDTO {
            var name: String? = null
            var singer: String? = null
        }
    }
}
