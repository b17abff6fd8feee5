/*
 * Sends queries to the server one at a time, guarded by busy. A call that arrives during a run is
 * parked in selectedIndex and lastQuery, and a later call overwrites an earlier one. Each action
 * builds an XML request from clientId, userId and data, posts it on the IO dispatcher and parses
 * the JSON reply. Registration stores and persists the user id. A TOC lookup fills pendingResults
 * and chains a fetch for the chosen album through lookupAsync. A fetch sets currentAlbum,
 * remembers its id for the TOC and starts the cover download. After every outcome busy is cleared
 * and any parked query is replayed.
 */
package app.ixdavan

import app.model.RoomInfo
import app.reporting.LocationPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Actions: 0 registers the client, 1 looks up albums by TOC, 2 fetches one album.
suspend fun IxdavanLookup.runQuery(action: Int, data: String) {
    if (busy) {
        selectedIndex = action
        lastQuery = data
        // A TOC lookup for the TOC already in progress is dropped, and so is any query parked
        // before it, because the pending slot is cleared.
        if (action == 1 && data == currentToc) {
            selectedIndex = -1
            lastQuery = null
        }
        return
    }
    // Clearing the slot here means only calls made during this run can be replayed at the end.
    selectedIndex = -1
    lastQuery = null

    busy = true

    val uhl = listener
    // A new TOC clears currentTitle. A fetch stores its album id in currentTitle, which action 2
    // later saves under the current TOC.
    when (action) {
        1 -> {
            currentToc = data
            currentTitle = null
        }
        2   -> currentTitle = data
    }

    val client = clientId

    // Any action other than 0, 1 or 2 gives no body, so nothing is posted, but busy is still
    // cleared and any parked query is replayed.
    val postBody = when (action) {
        0       -> buildRegisterQuery(
            "<QUERIES><QUERY CMD=\"REGISTER\"><CLIENT>",
            client,
            "</CLIENT></QUERY></QUERIES>"
        )
        1 ->
            buildQueryStart("<QUERIES><AUTH><CLIENT>", client, "</CLIENT><USER>")
                .append(userId).append("</USER></AUTH><QUERY CMD=\"ALBUM_TOC\"><TOC><OFFSETS>")
                .append(data).append("</OFFSETS></TOC></QUERY></QUERIES>").toString()
        2   ->
            buildQueryStart("<QUERIES><AUTH><CLIENT>", client, "</CLIENT><USER>")
                .append(userId).append("</USER></AUTH>")
                .append("<QUERY CMD=\"ALBUM_FETCH\"><GN_ID>").append(data)
                .append("</GN_ID>")
                .append("<OPTION><PARAMETER>SELECT_EXTENDED</PARAMETER><VALUE>COVER</VALUE></OPTION>")
                .append("<OPTION><PARAMETER>COVER_SIZE</PARAMETER>")
                .append("<VALUE>XLARGE,LARGE,MEDIUM,SMALL,THUMBNAIL</VALUE></OPTION>")
                .append("</QUERY></QUERIES>").toString()
        else -> null
    }

    postBody?.let { post ->
        val resp = withContext(Dispatchers.IO) { postToIxdavan(this@runQuery, post) }

        if (resp != null) {
            try {
                // The formatted text is discarded; this step only logs replies that are not a JSON
                // object.
                JSONObject(resp).toString(3)
            } catch (jse: JSONException) {
                LocationPrefs.checkLogMessage("VIEW_RESULT_JSON " + jse.message)
            }
        }

        resp?.let { resp ->
            val prefs = prefs
            when (action) {
                0 -> {
                    // Reads RESPONSE[0].USER[0].VALUE. A missing array or any parse failure gives
                    // null, and a missing VALUE gives an empty string.
                    val user = try { JSONObject(resp).let { all ->
                        val respArray: JSONArray = try { all.getJSONArray("RESPONSE") } catch (e: Exception) { JSONArray() }
                        if (respArray.length() > 0) {
                            val response = respArray.get(0) as JSONObject
                            val userArray: JSONArray = try { response.getJSONArray("USER") } catch (e: Exception) { JSONArray() }
                            if (userArray.length() > 0) {
                                (userArray.get(0) as JSONObject).optString("VALUE", "")
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    } } catch (e: Exception) { null }

                    // userId is overwritten even with null or an empty string, but only a
                    // non-empty id is written to prefs.
                    userId = user
                    if (user != null && user.length > 0) {
                        prefs.edit().putString(
                            "user_id",
                            userId
                        ).commit()
                    }
                }

                1 -> {
                    currentAlbum = null
                    pendingResults.apply {
                        clear()
                        // A parse failure is treated the same as an empty result.
                        addAll(try { IxdavanLookup.parseAlbums(resp) } catch (e: Exception) { ArrayList() })
                        if (isEmpty()) {
                            // No albums found: refresh and clear the cover art
                            (uhl as RoomInfo).let { uhl ->
                                uhl.onIxdavanResult()
                                    coverArt = null
                                    uhl.onIxdavanError()
                            }
                        } else {
                            // Prefer the album last chosen for this TOC
                            val storedTitle: String? = prefs.getString(
                                "gnid_for_toc_" + currentToc, ""
                            )
                            // The stored id is consulted only when there are several results, so a
                            // single result is always taken. With no stored id, the first result
                            // is taken. If several results exist and none matches the stored id,
                            // useRes is null and no fetch starts.
                            val useRes = if (storedTitle!!.isNotEmpty() && size > 1 ) {
                                this.firstOrNull { it.albumId == storedTitle }
                            } else {
                                this[0]
                            }
                            useRes?.apply {
                                // This runs while busy is still true; the fetch itself goes
                                // through lookupAsync.
                                lookupAsync(
                                    2,
                                    albumId
                                )
                            }
                        }
                    }
                }

                2 -> {
                    (try { IxdavanLookup.parseAlbums(resp) } catch (e: Exception) { ArrayList<AlbumArt>() }).let { albums ->
                        // Keep the first result and remember it for this TOC
                        if (!albums.isEmpty()) {
                            // Only the first parsed album is kept. Its id, held in currentTitle,
                            // is saved as the preferred album for currentToc, which the TOC branch
                            // reads back later.
                            currentAlbum = albums[0]
                            prefs.edit().putString(
                                "gnid_for_toc_" + this.currentToc,
                                this.currentTitle
                            ).commit()
                        } else {
                            currentAlbum = null
                        }
                    }
                    // Cleared before the download so the listener, notified below, does not show
                    // the previous album's art. fetchCoverArt notifies again once the new bitmap
                    // is stored.
                    coverArt = null
                    currentAlbum?.let { album ->
                        val albArt = album.getCoverArt()
                        launch(Dispatchers.Main) {
                            fetchCoverArt(albArt)
                        }
                    }
                    (uhl as RoomInfo).let { uhl ->
                        uhl.onIxdavanResult()
                    }
                }
            }
        }
    }

    // Run the query that came in while busy
    busy = false
    // The parked query is replayed whatever happened above, including a null response.
    if (selectedIndex != -1 && lastQuery != null) {
        lookupAsync(selectedIndex, lastQuery!!)
    }
}

/**
 * Concatenates first, middle and second into a builder that the caller can keep appending to.
 */
private fun buildQueryStart(first: String, middle: String, second: String): StringBuilder {
    val startBuilder = StringBuilder(first)
    startBuilder.append(middle)
    startBuilder.append(second)
    return startBuilder
}

private fun buildRegisterQuery(first: String, middle: String, second: String): String {
    return buildQueryStart(first, middle, second).toString()
}
