/*
 * Looks up album data through an Ixdavan JSON service and keeps per-lookup state and stored
 * preferences together. Construction reads the stored user id from the private "ixdavan"
 * preferences and sets clientId to the "VALUE" field of a payload decoded by PayloadCipher.
 * isKnownToc and rememberToc both read the "known_toc_list" entry, a JSON object whose "toc_list"
 * array holds TOC strings, and both compare against currentToc, so it must be set first.
 * lookupAsync hands its two arguments to runQuery on the main dispatcher, and the static
 * parseAlbums turns a response body into AlbumArt objects.
 */
package app.ixdavan

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import app.json.JsonFieldReader
import app.parser.PayloadCipher
import app.reporting.LocationPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * Ixdavan album lookup; keeps the list of known TOCs in the "ixdavan" preferences.
 */
class IxdavanLookup(context: Context, val listener: IxdavanListener) : CoroutineScope {

    /**
     * Coroutines launched from this scope without their own dispatcher run on Dispatchers.Default;
     * lookupAsync passes Dispatchers.Main, which takes precedence.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default
    val baseUrl = "https://cYOUR_CLIENT_ID.web.cddbp.net/webapi/json/1.0/"
    val clientId: String
    val charset: String = "UTF-8"
    var userId: String? = null

    /**
     * reset() empties this list along with the other per-lookup fields.
     */
    val pendingResults = ArrayList<AlbumArt>()

    var currentAlbum: AlbumArt? = null

    /** Loaded cover art */
    var coverArt: Bitmap? = null

    /** TOC ID for the current lookup */
    var currentToc: String? = null

    var currentTitle: String? = null

    var busy = false

    var lastQuery: String? = null

    /**
     * Starts at -1, and reset() does not restore it.
     */
    var selectedIndex = -1

    /**
     * The private "ixdavan" preferences hold both "user_id" and "known_toc_list".
     */
    val prefs: SharedPreferences = context.getSharedPreferences("ixdavan", Context.MODE_PRIVATE)

    /**
     * userId is loaded before clientId is derived, and neither depends on the other.
     */
    init {
        userId = prefs.getString("user_id", null)
        // The try is an expression, so clientId, a val, is assigned on both paths: the decoded
        // value, or "" when decoding or JSON parsing throws.
        clientId = try {
            val encrypted = byteArrayOf(119, -24, 29, 17, -6, 59, -79, 82, 95, -44, 52, 118, -93, -8, 46, 76, -1, 10, 16, 34, 10, -45, 68, 47, 2, -51, 44, 62, -51, 67, -109, 66, -113, 112, -127, -72, -14, -69, 119, 90, 41, -99, 1, -94, 110, -9, 118, -56, -25, -73, 68, 29, 80, 72, -80, 113, -82, 46, 12, -17, -69, -108, 98, -27, 84, -76, 44, 125, 32, 18, 48, -19, -40, 11, -103, -25, 26, -124, -78, 22, -63, -13, -116, -32, -69, -60, -127, -1, 37, 69, 29, 62, 30, 2, -6, 20, -9, -69, -59, 52, -16, 13, 3, 50, -11, -18, 7, -90, 62, -60, -16, -56, 16, -94, 26, -52, 61, 3, -7, 88, 75, -116, -6, 20, -105, 27, -15, 38, 16, 68, -100, -73, 41, 120, -21, 33, 115, -90, 67, -85, 10, 82, 3, -23, 14, -69, -74, 100, -75, 101, 31, -8, 80, 55, 18, 28, -75, 72, -79, 73, -98, -67, 106, 57, -75, -66, -80, 4, 55, 74, 35, 55, 17, 43, -40, 62, 29, -118, 96, -110, -124, -27, 92, 65, -85, -61, 71, -41, -22, -46, 67, 117, 12, 105, -12, 48, 20, 54, 35, 17, 108, -24, 93, 78, -61, 100, -100, 39, -42, -48, -128, 53, 8, 66, -44, 66, -29, -125, -29, 5, 81, 7, -99, 115, 17, 118, -69, -108, -25, -1, 100, -105, -31, -40, 2, -51, 56, -54, -106, 87, 87, -125, -25, 125, 113, 6, -111, 9, 102, -27, -125, -37, 115, 39, -86, -93)
            // optString returns "" when the decoded object has no "VALUE" key, so a missing field
            // and a failed decode end with the same value.
            JSONObject(PayloadCipher().decodeString(encrypted)).optString("VALUE", "")
        } catch (e: Exception) {
            // The exception message goes to LocationPrefs.checkLogMessage with a "decodeString"
            // prefix, and construction carries on.
            LocationPrefs.checkLogMessage("decodeString ${e.message}")
            ""
        }
    }

    /** Whether a user id has been stored */
    val isRegistered: Boolean
        get() {
            // Re-reads the preference only while userId is still null, so an id stored after
            // construction is picked up on a later check and then cached in userId.
            if (userId == null) userId = prefs.getString("user_id", null)
            return userId != null
        }

    /** Clean up all current state */
    fun reset() {
        // busy, lastQuery, selectedIndex and userId are left as they are.
        pendingResults.clear()
        currentAlbum = null
        coverArt = null
        currentToc = null
        currentTitle = null
    }

    /** Whether the current TOC is in the stored list of known TOCs */
    val isKnownToc: Boolean
        get() {
            // The stored list is re-read on every access, so a rememberToc commit is seen at once.
            // With {"toc_list":["A1","B2"]} stored and currentToc "B2" this yields true; with no
            // stored entry the list is empty and the result is false.
            val knownTocs = ArrayList<String>()
            val knownTocString = prefs.getString("known_toc_list", null)
            if (knownTocString != null) {
                // A stored object without a "toc_list" array counts as an empty list; a stored
                // value that is not JSON makes JSONObject throw JSONException out of this getter.
                val tocList = JSONObject(knownTocString).optJSONArray("toc_list") ?: JSONArray()
                for (i in 0 until tocList.length()) {
                    // Each element is cast to String; a non-string element throws
                    // ClassCastException.
                    knownTocs.add(tocList.get(i) as String)
                }
            }
            return knownTocs.contains(currentToc)
        }

    /** Runs query numTracks (the action: 0 register, 1 TOC lookup, 2 album fetch) with trackOffsets (its data) on the main dispatcher */
    fun lookupAsync(numTracks: Int, trackOffsets: String) {
        // launch returns at once; runQuery runs later on the main thread with the two arguments
        // passed through unchanged.
        launch(Dispatchers.Main) {
            runQuery(numTracks, trackOffsets)
        }
    }

    /** Store the current TOC so we know it for next time */
    fun rememberToc() {
        // Loads the list exactly as isKnownToc does.
        val knownTocs = ArrayList<String>()
        val knownTocString = prefs.getString("known_toc_list", null)
        if (knownTocString != null) {
            val tocList = JSONObject(knownTocString).optJSONArray("toc_list") ?: JSONArray()
            for (i in 0 until tocList.length()) {
                knownTocs.add(tocList.get(i) as String)
            }
        }
        // A TOC already in the list is not added again, so a second call for the same TOC writes
        // nothing. A new currentToc must be non-null or the !! throws. Example: stored ["A1"] and
        // currentToc "B2" write {"toc_list":["A1","B2"]}.
        if (!knownTocs.contains(currentToc)) {
            knownTocs.add(currentToc!!)
            val tocList = JSONArray()
            for (toc in knownTocs) {
                tocList.put(toc)
            }
            val knownTocsObj = JSONObject()
            knownTocsObj.put("toc_list", tocList)
            // commit() writes synchronously before returning, so the next isKnownToc read sees the
            // new TOC.
            prefs.edit().putString("known_toc_list", knownTocsObj.toString(0)).commit()
        }
    }

    companion object {
        /** Parse the albums of a Ixdavan JSON response */
        fun parseAlbums(jsonString: String): ArrayList<AlbumArt> {
            val albums = ArrayList<AlbumArt>()
            // Invalid JSON throws JSONException to the caller; a missing or empty "RESPONSE" array
            // yields an empty list.
            val responseRoot = JSONObject(jsonString)
            val responseArray = responseRoot.optJSONArray("RESPONSE") ?: JSONArray()
            if (responseArray.length() > 0) {
                // Only the first RESPONSE element is read; any further ones are ignored.
                val response = responseArray.get(0) as JSONObject
                val albumArray = response.optJSONArray("ALBUM") ?: JSONArray()
                val numAlbums = albumArray.length()
                for (albumIx in 0 until numAlbums) {
                    // Each ALBUM element must be a JSON object, or the cast throws
                    // ClassCastException.
                    val album = albumArray.get(albumIx) as JSONObject
                    val albumDict = JsonFieldReader(album)

                    // Fetch the album id
                    var albumId = ""
                    try {
                        // A missing GN_ID is caught and leaves albumId as "".
                        albumId = album.getString("GN_ID")
                    } catch (e: Exception) {
                    }

                    // Fetch the artist
                    var resArray = albumDict.getArray("ARTIST")
                    var artist = ""
                    if (resArray.length() > 0) {
                        // Only the first ARTIST entry is used; an entry without "VALUE" leaves
                        // artist as "".
                        val dict = resArray.get(0) as JSONObject
                        try {
                            artist = dict.getString("VALUE")
                        } catch (e: Exception) {
                            artist = ""
                        }
                    }

                    // Fetch the album title
                    resArray = albumDict.getArray("TITLE")
                    var title = ""
                    if (resArray.length() > 0) {
                        // As with the artist, only the first TITLE entry counts.
                        val dict = resArray.get(0) as JSONObject
                        try {
                            title = dict.getString("VALUE")
                        } catch (e: Exception) {
                            title = ""
                        }
                    }

                    // The album is built from id, artist and title first; date, tracks and images
                    // are then set on this same object.
                    val albumInfo = AlbumArt(albumId, artist, title)

                    // Fetch the album genre
                    resArray = albumDict.getArray("GENRE")
                    var genre: String? = null
                    if (resArray.length() > 0) {
                        val dict = resArray.get(0) as JSONObject
                        try {
                            genre = dict.getString("VALUE")
                        } catch (e: Exception) {
                        }
                    }

                    // Fetch the album year
                    resArray = albumDict.getArray("DATE")
                    if (resArray.length() > 0) {
                        val dict = resArray.get(0) as JSONObject
                        var date = ""
                        try {
                            date = dict.getString("VALUE")
                        } catch (e: Exception) {
                            date = ""
                        }
                        // When DATE is present, its first entry's value goes into coverArtUrl, or
                        // "" if that entry has no VALUE.
                        albumInfo.coverArtUrl = date
                    }

                    // Fetch the list of tracks
                    val trackArray = albumDict.getArray("TRACK")
                    val numTracks = trackArray.length()
                    // Tracks without a non-empty TITLE array add nothing. For example,
                    // [{"TRACK_NUM":"1","TITLE":[{"VALUE":"Intro"}]},{"TRACK_NUM":"2"}] adds only
                    // ArtworkEntry("Intro","1") to images.
                    for (trackIx in 0 until numTracks) {
                        val track = trackArray.get(trackIx) as JSONObject

                        var trackNum = ""
                        try {
                            trackNum = track.getString("TRACK_NUM")
                        } catch (e: Exception) {
                            trackNum = ""
                        }

                        // Fetch the title for the track
                        val titleArray = track.optJSONArray("TITLE") ?: JSONArray()
                        if (titleArray.length() > 0) {
                            val dict = titleArray.get(0) as JSONObject
                            var trackTitle = ""
                            try {
                                trackTitle = dict.getString("VALUE")
                            } catch (e: Exception) {
                                trackTitle = ""
                            }
                            albumInfo.images.add(ArtworkEntry(trackTitle, trackNum))
                        }
                    }

                    // Fetch list of images
                    val imageArray = albumDict.getArray("URL")
                    val numImages = imageArray.length()
                    for (imageIx in 0 until numImages) {
                        val image = imageArray.get(imageIx) as JSONObject

                        var type = ""
                        try {
                            type = image.getString("TYPE")
                        } catch (e: Exception) {
                            type = ""
                        }
                        // Only URL entries whose TYPE is exactly "COVERART" are kept, and a
                        // missing SIZE or VALUE becomes "" rather than dropping the entry. For
                        // example,
                        // [{"TYPE":"COVERART","SIZE":"LARGE","VALUE":"u"},{"TYPE":"OTHER"}] adds
                        // one CoverArtInfo("LARGE","u").
                        if ("COVERART" == type) {
                            var size = ""
                            try {
                                size = image.getString("SIZE")
                            } catch (e: Exception) {
                                size = ""
                            }

                            var url = ""
                            try {
                                url = image.getString("VALUE")
                            } catch (e: Exception) {
                                url = ""
                            }

                            albumInfo.imageEntries.add(CoverArtInfo(size, url))
                        }
                    }

                    // Albums are appended in response order, so a list index matches the ALBUM
                    // array index.
                    albums.add(albumInfo)
                }
            }
            return albums
        }
    }

}
