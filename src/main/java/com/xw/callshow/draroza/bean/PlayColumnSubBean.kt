/*
 * Models a column response: a header of description, paging and return-code fields, and a Data
 * block. The Data block's cols form a tree of Col entries, each carrying display text, image
 * addresses, a target id and a selection flag.
 */
package com.xw.callshow.draroza.bean

class PlayColumnSubBean(
    var data: Data,
    var desc: String,
    var more: String,
    var px: String,
    var retcode: String,
    var retdesc: String,
    var total: Int,
) {
    class Data(
        var cols: List<Col>,
        var id: String,
        var name: String,
        var type: String,
    ) {
        /**
         * Col nests itself: cols holds child entries and is null by default. Walks of the tree
         * must stop on null. isSelected starts false.
         */
        class Col(
            var desc: String,
            var detimg: String,
            var id: String,
            var intro: String,
            var name: String,
            var simg: String,
            var targetid: String,
            var type: String,
            var isSelected: Boolean = false,
            var cols: List<Col>? = null
        )
    }
}
