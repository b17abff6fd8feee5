package app.ui

import app.adapters.ValueHolder
import app.util.StringUtils

/**
 * kind 0 requests line data for the visible rows. Any other kind turns off fast scrolling.
 */
class ScrollPositionTask(val owner: PlayQueueDialogFragment,val kind : Int) : Runnable {
  override fun run() {
    when(kind) {
      0->run0()
      else->run1()
    }
  }
  // request line data for the first visible row that has none yet
  private fun run0() {
    val listView = owner.sortableListView!!
    val first = listView.firstVisiblePosition
    val visibleCount = listView.lastVisiblePosition - first + 1
    for (i in 0 until visibleCount) {
      val index = first + i
      // Guards against a visible range that reaches past the item count.
      if (listView.count > index) {
        // A placeholder row (no track name yet) has not been loaded: its page is requested.
        val valueHolder = listView.getItemAtPosition(index) as ValueHolder
        if (valueHolder.info.name == null) {
          StringUtils.debugLog("getArroundLineData position=", index)
          // Skips resending for the same row. The request uses index plus windowOffset, so row 3
          // with an offset of 100 asks for 103.
          if (owner.playingIndex != index) {
            owner.playingIndex = index
            owner.deviceManager!!.clientManager.setPlaylistIndex(owner.zoneNumber, index + owner.windowOffset, owner.controlUrl)
          }
          break
        }
      }
    }
  }
  private fun run1() {
    val listView = owner.sortableListView!!
    listView.isFastScrollEnabled = false
  }
}
