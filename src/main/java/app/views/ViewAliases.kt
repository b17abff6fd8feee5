package app.views

/** The view finder under the name the view bindings use. */
typealias ViewLookup = ViewFinder
