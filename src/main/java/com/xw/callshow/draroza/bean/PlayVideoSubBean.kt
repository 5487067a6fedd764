/*
 * Models a response whose data holds one entry with a list of columns, and each column can hold
 * further columns of the same type, forming a tree.
 */
package com.xw.callshow.draroza.bean

class PlayVideoSubBean {
    var retcode: String? = null
    var total: Int? = null
    var desc: String? = null
    var retdesc: String? = null
    var px: String? = null
    var more: String? = null
    var data: DataDTO? = null

    class DataDTO {
        var id: String? = null
        var type: String? = null
        var name: String? = null
        var cols: List<ColsDTO>? = null

        class ColsDTO {
            var isSelected = false
            var id: String? = null
            var type: String? = null
            var name: String? = null
            var simg: String? = null
            var detimg: String? = null
            var desc: String? = null
            var intro: String? = null
            var targetid: String? = null
            /**
             * Refers back to ColsDTO, so any walk over the tree must recurse; null ends a branch.
             */
            var cols: List<ColsDTO>? = null
        }
    }
}
