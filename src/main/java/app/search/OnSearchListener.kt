package app.search

/**
 * Receives the query of a search dialog once the search action is confirmed.
 */
interface OnSearchListener {
    fun onSearch(query: String?)
}
