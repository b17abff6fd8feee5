package app.icons

import app.items.IconItem

/**
 * Orders the icons of an icon picker by the value they stand for, so the picker lists them in a
 * fixed order whatever order the icon table gives. kind names the picker (5: routine icons); owner
 * is the screen that opened it.
 */
class IconComparator(private val kind: Int, private val owner: Any?) : Comparator<IconItem> {
    override fun compare(first: IconItem, second: IconItem): Int {
        return first.resId.compareTo(second.resId)
    }
}
