// Stand-in for SwipeRevealLayout's ViewBinderHelper: keeps each row's open state by id across
// recycling, and with openOnlyOne closes the other rows when one opens.
package com.chauthai.swipereveallayout

class ViewBinderHelper {
    private val openIds = mutableSetOf<String>()
    private val layouts = mutableMapOf<String, SwipeRevealLayout>()
    private var openOnlyOne = false

    fun setOpenOnlyOne(openOnlyOne: Boolean) { this.openOnlyOne = openOnlyOne }

    fun bind(layout: SwipeRevealLayout, id: String) {
        layouts.entries.removeAll { it.value === layout }
        layouts[id] = layout
        layout.onStateChanged = { open ->
            if (open) {
                if (openOnlyOne) openIds.filter { it != id }.forEach { closeLayout(it) }
                openIds.add(id)
            } else openIds.remove(id)
        }
        if (id in openIds) layout.open(false) else layout.close(false)
    }

    fun openLayout(id: String) { openIds.add(id); layouts[id]?.open(true) }

    fun closeLayout(id: String) { openIds.remove(id); layouts[id]?.close(true) }
}
