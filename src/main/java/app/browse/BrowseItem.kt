package app.browse

import app.model.ProgramSpec

/**
 * One row of a device list (browse, playlists, demo songs): its entry, and while the page that
 * holds it has not arrived yet, a placeholder (hidden) that is asked for once it scrolls into view.
 * A row that replaces its placeholder is marked pendingReveal, and the adapter fades it in once.
 */
class BrowseItem(@JvmField val content: ProgramSpec) {
    @JvmField
    var hidden = false

    @JvmField
    var pendingReveal = false
}
