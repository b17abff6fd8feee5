/*
 * Drives a UPnP/DLNA media renderer through its AVTransport SOAP control interface so that it
 * plays tracks from the device's media store. Callers queue TrackInfo requests with enqueue. The
 * action code picks the SOAP call: 1 SetAVTransportURI, 2 Play, 3 Pause, 4 Stop, 5
 * GetTransportInfo, 6 Seek. openConnection turns a request into a posted HTTP request, and the
 * thread started by the constructor drains the list, parked by waitForWork while it is empty.
 * Transport-info replies pass through readStream(controller, stream), which copies the renderer
 * state into the PlaybackQueue and PlaybackController status. When a started track stops, it moves
 * on with nextUri and tryLoadItem. The request list is guarded by queueLock, and the worker Thread
 * object's monitor is used to wake the thread.
 */
package app.http;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.e_2;

import app.session.SessionController;

import com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.MediaHttpService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class DlnaRendererController {
    public boolean active = false;

    public MediaHttpService mediaService = null;
    /**
     * Only the host name taken from the constructor's host URL; it stays null if that URL is
     * malformed.
     */
    public String host = null;
    public String controlPath = null;
    /**
     * Queue item last reported as playing; cleared on stop or error so that the next PLAYING
     * report announces the track again.
     */
    public String currentUri = null;

    /**
     * Once set by shutdown, requestTransportInfo stops queuing polls; resetPlayback clears it
     * again.
     */
    public boolean terminated = false;
    /**
     * Set by requestStop so that a STOPPED report after playback has started ends the session
     * instead of advancing the queue.
     */
    public boolean stopRequested = false;
    /**
     * Becomes true after a PLAYING or PAUSED_PLAYBACK report; before that, STOPPED reports only
     * count toward idleCount.
     */
    public boolean playbackStarted = false;

    /**
     * Each of these counters reaches its limit at 10 reports and then triggers onRendererError;
     * only resetPlayback sets them back to zero.
     */
    public int idleCount = 0;
    public int unknownStateCount = 0;
    /**
     * Bit set of enabled formats checked by tryLoadItem: 1 WAV, 2 MP3, 4 M4A/MP4/AAC, 8 3GP, 16
     * FLAC, 32 WMA, 64 ASF.
     */
    public int formatMask = 0;
    /**
     * Static, so every instance sends the value passed to the most recently constructed
     * controller.
     */
    public static String userAgent = "";

    public Timer timer = null;
    /** Consecutive failed transport-info polls (action 5); the worker retries up to 10 times. */
    public int retryCount = 0;
    /** Set when the session drops this renderer: the worker ends once its queue is empty. */
    public boolean released = false;
    /**
     * Pending TrackInfo requests, guarded by queueLock and capped in enqueue.
     */
    public final ArrayList queue = new ArrayList();

    public PlaybackController listener = null;
    public PlaybackQueue playQueue;

    /**
     * baseUrl is the prefix used for the audio and album-art URLs sent to the renderer. If baseUrl
     * or host is null, the constructor returns before any field is set or the worker is started.
     */
    public DlnaRendererController(String baseUrl, String host, MediaHttpService service, int formatMask, String userAgent, PlaybackQueue playQueue, PlaybackController playbackController) {
        if (baseUrl == null || host == null) {
            return;
        }
        this.listener = playbackController;
        this.playQueue = playQueue;
        this.mediaService = service;
        this.controlPath = baseUrl;
        this.formatMask = formatMask;
        DlnaRendererController.userAgent = userAgent;
        try {
            this.host = new URL(host).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The worker is given this controller and runs until shutdown or release; readers of
        // worker must take its monitor before calling wait or notify.
        worker = new Thread(new e_2(29, this));
        worker.start();
    }

    public Thread worker = null;
    public boolean waiting = false;
    public final Object queueLock = new Object();

    /**
     * Adds a request and wakes the worker. Requests arriving while the list already holds 65
     * entries are dropped without notice.
     */
    public final void enqueue(TrackInfo request) {
        synchronized (queueLock) {
            if (queue.size() > 64) {
                queue.size();
                return;
            }
            queue.add(request);
            // notify needs the worker's monitor. The notify happens only once waitForWork has set
            // waiting, so an earlier add is simply picked up on the worker's next pass.
            synchronized (worker) {
                if (waiting) {
                    worker.notify();
                }
            }
        }
    }

    public int lastIndex = 0;


    /**
     * Builds the DIDL-Lite description for SetAVTransportURI. The protocolInfo MIME type comes
     * from the extension of fileName, matched case-insensitively over the whole name. Unsupported
     * extensions give null, which makes openConnection abandon the request.
     */
    public static String buildMetadata(String baseUrl, String uri, String album, String title, String artist, String albumId, String fileName, int discNumber, int duration) {
        String metadata;
        if (fileName.matches(".+\\.[Ww][Aa][Vv]") || fileName.matches(".+\\.[Ww][Aa][Vv][Ee]")) {
            metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"><item><res protocolInfo=\"http-get:*:audio/wav:DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000\"";
        } else {
            if (fileName.matches(".+\\.[Mm][Pp]3")) {
                metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"><item><res protocolInfo=\"http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000\"";
            } else if (fileName.matches(".+\\.[Mm]4[Aa]") || fileName.matches(".+\\.[Mm][Pp]4") || fileName.matches(".+\\.[Aa][Aa][Cc]")) {
                metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"><item><res protocolInfo=\"http-get:*:audio/mp4:DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000\"";
            } else if (fileName.matches(".+\\.3[Gg][Pp]") || fileName.matches(".+\\.3[Gg]2")) {
                metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"><item><res protocolInfo=\"http-get:*:audio/3gpp:DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000\"";
            } else if (fileName.matches(".+\\.[Ff][Ll][Aa]") || fileName.matches(".+\\.[Ff][Ll][Aa][Cc]")) {
                metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"><item><res protocolInfo=\"http-get:*:audio/flac:DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000\"";
            } else if (fileName.matches(".+\\.[Ww][Mm][Aa]") || fileName.matches(".+\\.[Aa][Ss][Ff]")) {
                metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"><item><res protocolInfo=\"http-get:*:audio/x-ms-wma:DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000\"";
            } else {
                return null;
            }
        }

        // openConnection passes the file size in bytes here, and a value of zero or less omits the
        // attribute.
        if (duration > 0) {
            metadata = metadata + " size=\"" + duration + "\"";
        }
        // openConnection passes the length in seconds here. For example, 215 becomes
        // duration="00:03:35.000".
        if (discNumber > 0) {
            metadata = metadata + " duration=\"" + formatDuration(discNumber) + "\"";
        }
        String withUri = metadata + ">" + uri;
        if (albumId == null) {
            // Tag values are escaped once inside the DIDL, and then the whole DIDL is escaped
            // again so that it can sit as text inside the CurrentURIMetaData element of the SOAP
            // body.
            return escapeXml(withUri + "</res>" + ("<dc:title>" + escapeXml(title) + "</dc:title>") + ("<upnp:artist>" + escapeXml(artist) + "</upnp:artist>") + ("<upnp:album>" + escapeXml(album) + "</upnp:album>") + "</item></DIDL-Lite>");
        }
        try {
            // albumId carries the artwork content URI from queryTrackInfo. It is URL-encoded into
            // a path under baseUrl so that the renderer fetches the art over HTTP.
            String albumArtUri = baseUrl + "albumart/" + URLEncoder.encode(albumId, "UTF-8");

            StringBuilder sb = new StringBuilder();
            sb.append("</res>");
            sb.append("<dc:title>");
            sb.append(escapeXml(title));
            sb.append("</dc:title>");
            sb.append("<upnp:artist>");
            sb.append(escapeXml(artist));
            sb.append("</upnp:artist>");
            sb.append("<upnp:album>");
            sb.append(escapeXml(album));
            sb.append("</upnp:album>");
            sb.append("<upnp:albumArtURI>");
            sb.append(albumArtUri);
            sb.append("</upnp:albumArtURI>");
            sb.append("</item></DIDL-Lite>");

            withUri = withUri + sb.toString();

        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the album-art tags are left out and the metadata ends after the
            // URI, without the closing tags.
            e.printStackTrace();
        }
        return escapeXml(withUri);
    }

    /**
     * Looks up one media-store audio row by _id and returns it as a SetAVTransportURI (action 1)
     * request, or null when the id is null or no row matches.
     */
    public static TrackInfo queryTrackInfo(MediaHttpService service, String id) {
        if (id == null) {
            return null;
        }
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor resolverQuery = service.getContentResolver().query(uri, new String[]{"album", "artist", "title", "album_id", "_id", "_data", "duration", "_size"}, "_id = ?", new String[]{id}, null);

        TrackInfo trackInfo = null;
        if (resolverQuery.getCount() != 0) {
            trackInfo = new TrackInfo();
            trackInfo.action = 1;
            // Fields are filled by position, not by name: title holds the id, artist the file path
            // (_data), genre the album, path the artist, album the title. openConnection and
            // tryLoadItem read them with that mapping.
            trackInfo.title = id;
            resolverQuery.moveToNext();
            trackInfo.artist = resolverQuery.getString(resolverQuery.getColumnIndex("_data"));
            trackInfo.genre = resolverQuery.getString(resolverQuery.getColumnIndex("album"));
            trackInfo.path = resolverQuery.getString(resolverQuery.getColumnIndex("artist"));
            trackInfo.album = resolverQuery.getString(resolverQuery.getColumnIndex("title"));
            Uri uriWithAppendedPath = null;
            // From API 29 the artwork URI is the track's own content URI; on older versions it is
            // the album-art URI built from album_id.
            if (Build.VERSION.SDK_INT >= 29) {
                uriWithAppendedPath = Uri.withAppendedPath(uri, id);
                if (uriWithAppendedPath != null) {
                    trackInfo.artwork = uriWithAppendedPath.toString();
                }
            } else if (resolverQuery.getColumnIndex("album_id") != -1) {
                long albumId = resolverQuery.getInt(resolverQuery.getColumnIndex("album_id"));
                uriWithAppendedPath = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
                if (uriWithAppendedPath != null) {
                    trackInfo.artwork = uriWithAppendedPath.toString();
                }
            }

            if (resolverQuery.getColumnIndex("duration") != -1) {
                // Stored in seconds, so 215400 ms becomes 215; in duration below, _size is kept in
                // bytes.
                trackInfo.discNumber = resolverQuery.getInt(resolverQuery.getColumnIndex("duration")) / 1000;
            }
            if (resolverQuery.getColumnIndex("_size") != -1) {
                trackInfo.duration = resolverQuery.getInt(resolverQuery.getColumnIndex("_size"));
            }
        }
        resolverQuery.close();
        return trackInfo;
    }

    // Reads at most 1023 bytes; longer or empty responses yield null.
    public static String readStream(InputStream inputStream) throws IOException {
        // The buffer also catches one byte too many, so reaching 1024 bytes tells an oversized
        // reply apart from one that fits.
        byte[] bytes = new byte[1024];
        int read = inputStream.read();
        int i = 0;
        while (read != -1) {
            bytes[i] = (byte) read;
            i++;
            if (i >= 1024) {
                return null;
            }
            read = inputStream.read();
        }
        if (i == 0) {
            return null;
        }
        return new String(bytes, 0, i, "UTF-8");
    }

    /**
     * Matches on getNodeName, which includes any prefix. For example, "u:UPnPError" does not match
     * "UPnPError", which is why callers fall back to findChildElement.
     */
    public static Node findChildByName(String name, Node parent) {
        Node child = parent.getChildNodes().item(0);
        while (child != null) {
            if (child.getNodeName().equals(name)) {
                return child;
            }
            try {
                child = child.getNextSibling();
            } catch (IndexOutOfBoundsException e) {
                child = null;
            }

        }
        return null;
    }

    /**
     * Namespace-aware match on local name and namespace URI. Children with no local name, such as
     * text nodes, are skipped.
     */
    public static Node findChildElement(Node parent, String namespace, String localName) {
        if (parent == null) {
            return null;
        }
        NodeList childNodes = parent.getChildNodes();
        if (childNodes == null) {
            return null;
        }
        Node item = childNodes.item(0);
        while (item != null) {
            if (item.getLocalName() == null) {
                item.getNodeName();
            } else if (item.getLocalName().equals(localName) && item.getNamespaceURI().equals(namespace)) {
                return item;
            }
            try {
                item = item.getNextSibling();
            } catch (IndexOutOfBoundsException e) {
                item = null;
            }

        }
        return null;
    }

    /**
     * Turns whole seconds into H:MM:SS-style renderer time. For example, 3725 gives 5 seconds, 62
     * minutes, 2 minutes and 1 hour, so "01:02:05.000"; hours above 99 simply get more digits.
     */
    public static String formatDuration(int i) {
        int seconds = i % 60;
        int totalMinutes = i / 60;
        int minutes = totalMinutes % 60;
        int hours = totalMinutes / 60;
        Locale locale = Locale.ENGLISH;
        return String.format(locale, "%02d", Integer.valueOf(hours)) + ":" + String.format(locale, "%02d", Integer.valueOf(minutes)) + ":" + String.format(locale, "%02d", Integer.valueOf(seconds)) + ".000";
    }

    /**
     * Opens the control URL, sets the headers, and writes the SOAP envelope for the request's
     * action. The connection is returned for the caller to read the reply. It returns null for
     * actions outside 1..6, for setup failures, and for tracks whose format buildMetadata rejects.
     */
    public static HttpURLConnection openConnection(String baseUrl, String controlUrl, TrackInfo trackInfo) {
        String soapAction;
        int type = trackInfo.action;
        if (type != 1 && type != 2 && type != 3 && type != 4 && type != 5 && type != 6) {
            return null;
        }
        HttpURLConnection httpURLConnection;
        try {
            httpURLConnection = (HttpURLConnection) new URL(controlUrl).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.addRequestProperty("User-Agent", userAgent);
            // Asks the renderer to close the socket after each reply, so every request opens a
            // fresh connection.
            httpURLConnection.addRequestProperty("Connection", "Close");

            int actionType = trackInfo.action;
            if (actionType == 1) {
                soapAction = "\"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"";
            } else if (actionType == 2) {
                soapAction = "\"urn:schemas-upnp-org:service:AVTransport:1#Play\"";
            } else if (actionType == 3) {
                soapAction = "\"urn:schemas-upnp-org:service:AVTransport:1#Pause\"";
            } else if (actionType == 4) {
                soapAction = "\"urn:schemas-upnp-org:service:AVTransport:1#Stop\"";
            } else if (actionType == 5) {
                soapAction = "\"urn:schemas-upnp-org:service:AVTransport:1#GetTransportInfo\"";
            } else {
                soapAction = "\"urn:schemas-upnp-org:service:AVTransport:1#Seek\"";
            }
            httpURLConnection.addRequestProperty("SOAPACTION", soapAction);
            httpURLConnection.addRequestProperty("CONTENT-TYPE", "text/xml; charset=\"utf-8\"");
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }

        int bodyType = trackInfo.action;
        String body = null;
        if (bodyType == 1) {
            // title holds the media id, so id 42 yields baseUrl + "audio/42/", the track's URL on
            // the local HTTP service.
            String uri = baseUrl + "audio/" + trackInfo.title + "/";
            String metadata = null;
            try {
                // The file path is URL-encoded before it is passed as fileName. The dot before the
                // extension is kept, so the extension checks in buildMetadata still work.
                metadata = buildMetadata(baseUrl, uri, trackInfo.genre, trackInfo.album, trackInfo.path, trackInfo.artwork, URLEncoder.encode(trackInfo.artist, "UTF-8"), trackInfo.discNumber, trackInfo.duration);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (metadata == null) {
                return null;
            }
            body = "<u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><CurrentURI>" + uri + "</CurrentURI><CurrentURIMetaData>" + metadata + "</CurrentURIMetaData></u:SetAVTransportURI>";
        } else if (bodyType == 2) {
            body = "<u:Play xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><Speed>1</Speed></u:Play>";
        } else if (bodyType == 3) {
            body = "<u:Pause xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:Pause>";
        } else if (bodyType == 4) {
            body = "<u:Stop xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:Stop>";
        } else if (bodyType == 5) {
            body = "<u:GetTransportInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:GetTransportInfo>";
        } else if (bodyType == 6) {
            // The seek target in seconds comes from trackNumber, and a negative value seeks to the
            // start.
            int target = trackInfo.trackNumber;
            body = ("<u:Seek xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><Unit>REL_TIME</Unit><Target>" + (target >= 0 ? formatDuration(target) : "00:00:00")) + "</Target></u:Seek>";
        }

        if (body != null) {
            String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body + "</s:Body></s:Envelope>";
            OutputStreamWriter outputStreamWriter = null;
            try {
                outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
                outputStreamWriter.write(envelope);
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return httpURLConnection;
                }
                // A write failure still returns the connection, so the caller finds the error when
                // it reads the reply.
                return httpURLConnection;
            } catch (IOException e) {
                if (outputStreamWriter == null) {
                    return httpURLConnection;
                }
                try {
                    outputStreamWriter.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                return httpURLConnection;
            } catch (Throwable t) {
                if (outputStreamWriter != null) {
                    try {
                        outputStreamWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                throw t;
            }
        }
        return null;

    }

    /**
     * Concatenates the node values of all direct children. It returns null only when there are
     * none, and "" is never returned.
     */
    public static String getNodeText(Node node) {
        Node firstChild = node.getFirstChild();
        if (firstChild == null) {
            return null;
        }
        String text = "";
        while (firstChild != null) {
            text = text + firstChild.getNodeValue();
            try {
                firstChild = firstChild.getNextSibling();
            } catch (IndexOutOfBoundsException e) {
                firstChild = null;
            }
        }
        return text;
    }

    public static String escapeXml(String str) {
        if (str == null) {
            return null;
        }
        // & is replaced first, so the entities added by the later replacements are not escaped
        // again. For example, a<b becomes a&lt;b.
        return str.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
    }

    /**
     * Pulls the UPnP error code text from a SOAP fault reply, following Body, Fault, detail,
     * UPnPError, errorCode. Each of the last two is tried by plain name and then by namespace. It
     * returns null when any step is missing, and a parse failure is rethrown unchecked.
     */
    public static String readErrorCode(DlnaRendererController controller, InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        String xml = null;
        try {
            xml = readStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (xml == null) {
            return null;
        }
        DocumentBuilderFactory newInstance = DocumentBuilderFactory.newInstance();
        newInstance.setNamespaceAware(true);
        try {
            Node body = findChildElement(newInstance.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement(), "http://schemas.xmlsoap.org/soap/envelope/", "Body");
            if (body != null) {
                Node fault = findChildElement(body, "http://schemas.xmlsoap.org/soap/envelope/", "Fault");
                if (fault != null) {
                    Node detail = findChildByName("detail", fault);
                    if (detail != null) {
                        Node upnpError = findChildByName("UPnPError", detail);
                        if (upnpError == null && (upnpError = findChildElement(detail, "urn:schemas-upnp-org:control-1-0", "UPnPError")) == null) {
                            return null;
                        }
                        Node errorCode = findChildByName("errorCode", upnpError);
                        if (errorCode == null && (errorCode = findChildElement(upnpError, "urn:schemas-upnp-org:control-1-0", "errorCode")) == null) {
                            return null;
                        }
                        return getNodeText(errorCode);
                    }
                }
                return null;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Handles a connection failure. It clears pending requests, reports ERROR_CONNECT to both
     * status holders, and stops polling. The notification appears only when the listener's path
     * matches the session id and the service has a content intent and a nonzero message resource.
     */
    public static void notifyError(final DlnaRendererController controller) {
        synchronized (controller.queueLock) {
            controller.queue.clear();
        }
        // With no play queue, only the pending requests are dropped and the rest of the error
        // handling is skipped.
        if (controller.playQueue == null) {
            return;
        }
        controller.playQueue.setStatus("ERROR_CONNECT");
        controller.listener.setStatus("ERROR_CONNECT");
        controller.shutdown();
        PlaybackController listener = controller.listener;
        String path = listener.currentPath;
        SessionController sessionController = listener.bridge;
        if (path != null) {
            if (path.equals((String) sessionController.sessionId)) {
                MediaHttpService mediaHttpService = (MediaHttpService) sessionController.service;
                if (mediaHttpService.contentIntent != null) {
                    int messageId = mediaHttpService.errorCode;
                    if (messageId != 0) {
                        mediaHttpService.showNotification(mediaHttpService.getString(messageId), "", "OK_STOPPED", true);
                    }
                }
            }
        }
        controller.currentUri = null;
    }

    /**
     * Handles a GetTransportInfo reply. A reply that cannot be read, or that lacks
     * CurrentTransportState or CurrentTransportStatus, is ignored without changing any state.
     */
    public static void readStream(DlnaRendererController controller, InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        String xml = null;
        try {
            xml = readStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (xml == null) {
            return;
        }
        DocumentBuilderFactory instance = DocumentBuilderFactory.newInstance();
        instance.setNamespaceAware(true);
        String state = null;
        String status = null;
        try {
            Node response = findChildElement(findChildElement(instance.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement(), "http://schemas.xmlsoap.org/soap/envelope/", "Body"), "urn:schemas-upnp-org:service:AVTransport:1", "GetTransportInfoResponse");
            if (response != null) {
                Node stateNode = findChildByName("CurrentTransportState", response);
                if (stateNode != null) {
                    state = getNodeText(stateNode);
                    Node statusNode = findChildByName("CurrentTransportStatus", response);
                    if (statusNode != null) {
                        status = getNodeText(statusNode);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        if (status.equals("OK")) {
            if (state.equals("PLAYING")) {
                if (controller.playQueue != null) {
                    // A PLAYING report announces a track only when it differs from the last one
                    // announced, so repeated polls of the same track do not trigger updateSource
                    // again.
                    if (controller.currentUri == null || (controller.getCurrentUri() != null && !controller.getCurrentUri().equals(controller.currentUri))) {

                        TrackInfo queryTrackInfo = queryTrackInfo(controller.mediaService, controller.getCurrentUri());

                        if (queryTrackInfo != null) {
                            PlaybackController listener = controller.listener;
                            String currentUri1 = controller.getCurrentUri();
                            listener.updateSource(currentUri1, queryTrackInfo);
                        }
                        controller.currentUri = controller.getCurrentUri();
                    }

                    controller.playQueue.setStatus("OK_PLAYING");
                    controller.listener.setStatus("OK_PLAYING");
                }
            } else if (state.equals("PAUSED_PLAYBACK")) {
                if (controller.playQueue != null) {
                    controller.playQueue.setStatus("OK_PAUSED_PLAYBACK");
                    controller.listener.setStatus("OK_PAUSED_PLAYBACK");
                }
            } else if (state.equals("STOPPED")) {
                if (controller.playQueue != null) {
                    controller.playQueue.setStatus("OK_STOPPED");
                    controller.listener.setStatus("OK_STOPPED");
                    controller.currentUri = null;
                }
                if (controller.playbackStarted) {

                    // A STOPPED report after playback began means either the stop came from
                    // requestStop, which ends the session, or the track finished, which moves on
                    // to the next playable item.
                    if (controller.stopRequested) {
                        controller.shutdown();
                        return;
                    }
                    boolean first = true;
                    int attempts = 0;
                    while (true) {
                        String next = controller.nextUri();
                        // attempts is compared before it is incremented, so up to items.size() + 1
                        // items are tried. With 3 items, four loads are attempted and the fifth
                        // pass shuts down. A null next item also ends the session.
                        if (next == null || attempts++ > controller.playQueue.items.size()) {
                            controller.shutdown();
                            return;
                        }
                        // One Stop is queued before the first load attempt, so the renderer is
                        // stopped before the new URI is set.
                        if (first) {
                            controller.requestStop();
                            first = false;
                        }
                        // Items whose format is disabled or whose media-store row is missing are
                        // skipped, and the loop moves on to the next item.
                        if (!controller.tryLoadItem(next)) {
                            continue;
                        }
                        // resetPlayback queues Play and a new poll, and clears stopRequested, so
                        // this Stop does not end the session.
                        controller.resetPlayback();
                        return;
                    }
                }
                // The tenth STOPPED report since the last resetPlayback, before any playback has
                // started, counts as a renderer failure.
                controller.idleCount++;
                if (controller.idleCount >= 10L) {
                    controller.onRendererError();


                    // After the error is reported, the queue still moves on. If an item loads,
                    // resetPlayback clears terminated so that polling resumes.
                    boolean first = true;
                    int attempts = 0;
                    while (true) {
                        String nexturi = controller.nextUri();
                        if (nexturi == null || attempts++ > controller.playQueue.items.size()) {
                            controller.shutdown();
                            return;
                        }
                        if (first) {
                            controller.requestStop();
                            first = false;
                        }
                        if (!controller.tryLoadItem(nexturi)) {
                            continue;
                        }
                        controller.resetPlayback();
                        return;
                    }
                }

                return;
            } else {
                // Any state other than PLAYING, PAUSED_PLAYBACK or STOPPED is counted, and the
                // tenth such report counts as a renderer failure.
                controller.unknownStateCount++;
                if (controller.unknownStateCount >= 10L) {
                    controller.onRendererError();
                }

                return;
            }
            // Reached only for PLAYING and PAUSED_PLAYBACK, which mark playback as begun for the
            // STOPPED handling.
            controller.playbackStarted = true;
        } else {
            // A status other than OK is treated as a renderer failure.
            controller.onRendererError();
            synchronized (controller.queueLock) {
                controller.queue.clear();
            }
        }
    }

    /**
     * Parks the worker until enqueue or release notifies it. The emptiness check runs under the
     * worker's monitor, and enqueue must take that monitor to notify. So a request added after the
     * check still wakes the thread, because notify waits until wait has released the monitor.
     */
    public static void waitForWork(DlnaRendererController controller) {
        synchronized (controller.queueLock) {
            controller.waiting = true;
        }
        synchronized (controller.worker) {
            if (controller.queue.size() == 0) {
                try {
                    // An interrupt or spurious wakeup just returns to the caller.
                    controller.worker.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Handles an internal failure: it drops pending requests, reports ERROR_INTERNAL, stops
     * polling and tells the listener playback stopped.
     */
    public static void notifyFailure(final DlnaRendererController controller) {
        synchronized (controller.queueLock) {
            controller.queue.clear();
        }
        PlaybackQueue playbackQueue = controller.playQueue;
        if (playbackQueue == null) {
            return;
        }

        playbackQueue.setStatus("ERROR_INTERNAL");
        controller.listener.setStatus("ERROR_INTERNAL");
        controller.shutdown();
        controller.listener.notifyStopped();
        controller.currentUri = null;
    }



        /** Ends the worker once its queue is empty (the session dropped this renderer). */
        public final void release() {
            // The notify wakes a worker parked in waitForWork so that it sees the flag; notify
            // needs the worker's monitor held.
            released = true;
            if (worker != null) {
                synchronized (worker) {
                    worker.notify();
                }
            }
        }

        /**
         * Stops further polling and cancels the timer. Requests already in the list are left for
         * the caller or the error handlers to clear.
         */
        public final void shutdown() {
            terminated = true;
            Timer timer = this.timer;
            if (timer != null) {
                timer.cancel();
                this.timer = null;
            }
        }


        // Advances the queue according to shuffle and repeat mode and returns the new current item.
        public final String nextUri() {
            // mode 1 walks shuffleOrder, while other modes walk items in order. repeatMode 1
            // leaves the index unchanged, 2 wraps around, and any other value stops at the end.
            // The caller treats a null item as the end of the queue.
            PlaybackQueue playbackQueue = this.playQueue;
            if (playbackQueue == null) {
                return null;
            }
            if (playbackQueue.mode == 1) {
                int repeat = playbackQueue.repeatMode;
                if (repeat != 1) {
                    if (repeat != 2) {
                        int position = playbackQueue.shufflePosition;
                        if (position == -1) {
                            playbackQueue.currentIndex = -1;
                        } else {
                            int[] order = playbackQueue.shuffleOrder;
                            // Without repeat, shuffle stops after the last slot. With an order of
                            // length 3, a position of 2 clears both the position and the index to
                            // -1.
                            if (position >= order.length - 1) {
                                playbackQueue.shufflePosition = -1;
                                playbackQueue.currentIndex = -1;
                            } else {
                                playbackQueue.shufflePosition = position + 1;
                                playbackQueue.currentIndex = order[position + 1];
                            }
                        }
                    } else {
                        int position = playbackQueue.shufflePosition;
                        int[] order = playbackQueue.shuffleOrder;
                        if (position < order.length - 1) {
                            // When shuffleStarted is set, the order is reshuffled before the
                            // position is advanced, so the next index is read from the new order.
                            if (playbackQueue.shuffleStarted) {
                                playbackQueue.shuffle();
                            }
                            int next = ++playbackQueue.shufflePosition;
                            playbackQueue.currentIndex = playbackQueue.shuffleOrder[next];
                        } else {
                            int last = order[position];
                            // At the end of a repeat-all shuffle, playback stops instead of
                            // reshuffling when the queue is paused on the last item played.
                            if (playbackQueue.paused && playbackQueue.pendingIndex == last) {
                                playbackQueue.currentIndex = -1;
                            } else {
                                playbackQueue.shuffle();
                                playbackQueue.currentIndex = playbackQueue.shuffleOrder[playbackQueue.shufflePosition];
                            }
                        }
                    }
                }
            } else {
                int repeat = playbackQueue.repeatMode;
                if (repeat != 1) {
                    if (repeat == 2) {
                        // Linear repeat-all wraps around. For example, index 2 of 3 items becomes
                        // 0, and it becomes -1 if the queue is paused on that item.
                        playbackQueue.currentIndex = playbackQueue.currentIndex < playbackQueue.items.size() - 1 ? playbackQueue.currentIndex + 1 : 0;
                        if (playbackQueue.paused && playbackQueue.pendingIndex == playbackQueue.currentIndex) {
                            playbackQueue.currentIndex = -1;
                        }
                    } else {
                        int index = playbackQueue.currentIndex;
                        // Without repeat, the last item or a cleared index gives -1. For example,
                        // index 2 of 3 items ends the queue.
                        if (index == -1 || index >= playbackQueue.items.size() - 1) {
                            playbackQueue.currentIndex = -1;
                        } else {
                            playbackQueue.currentIndex = playbackQueue.currentIndex + 1;
                        }
                    }
                }
            }
            return playbackQueue.getItem(playbackQueue.currentIndex);
        }

        /**
         * Reads the current item without advancing the queue.
         */
        public final String getCurrentUri() {
            PlaybackQueue playbackQueue = this.playQueue;
            if (playbackQueue == null) {
                return null;
            }
            return playbackQueue.getItem(playbackQueue.currentIndex);
        }

        /**
         * Queues a GetTransportInfo poll; after shutdown no polls are added until resetPlayback
         * clears terminated.
         */
        public final void requestTransportInfo() {
            if (terminated) {
                return;
            }
            TrackInfo trackInfo = new TrackInfo();
            trackInfo.action = 5;
            enqueue(trackInfo);
        }

        /**
         * Handles a renderer failure: it drops pending requests, reports ERROR_DMR, stops polling
         * and tells the listener playback stopped.
         */
        public final void onRendererError() {
            synchronized (queueLock) {
                queue.clear();
            }
            PlaybackQueue playbackQueue = this.playQueue;
            if (playbackQueue == null) {
                return;
            }
            playbackQueue.setStatus("ERROR_DMR");
            this.listener.setStatus("ERROR_DMR");
            shutdown();
            listener.notifyStopped();
            this.currentUri = null;
        }

        /**
         * Play is added ahead of the new poll, and clearing the flags and counters makes the
         * STOPPED and unknown-state limits count from zero for the new track.
         */
        public final void resetPlayback() {
            TrackInfo trackInfo = new TrackInfo();
            trackInfo.action = 2;
            enqueue(trackInfo);
            stopRequested = false;
            this.playbackStarted = false;
            idleCount = 0;
            unknownStateCount = 0;
            terminated = false;
            requestTransportInfo();
        }

        // Queues the item only if its file format is enabled in the renderer's format mask.
        public final boolean tryLoadItem(String str) {
            // The item's file path sits in artist, as filled in by queryTrackInfo.
            TrackInfo queryTrackInfo = queryTrackInfo(this.mediaService, str);
            if (queryTrackInfo == null) {
                return false;
            }
            String path = queryTrackInfo.artist;
            int mask = this.formatMask;
            // A path passes only if its extension group's bit is set in formatMask. For example,
            // mask 6 accepts .mp3 and .m4a but rejects .flac, so the caller tries the next item.
            if ((!path.matches(".+\\.[Ww][Aa][Vv]") && !path.matches(".+\\.[Ww][Aa][Vv][Ee]") || (mask & 1) != 1)
                    && (!path.matches(".+\\.[Mm][Pp]3") || (mask & 2) != 2)
                    && (!path.matches(".+\\.[Mm]4[Aa]") && !path.matches(".+\\.[Mm][Pp]4") && !path.matches(".+\\.[Aa][Aa][Cc]") || (mask & 4) != 4)
                    && (!path.matches(".+\\.3[Gg][Pp]") && !path.matches(".+\\.3[Gg]2") || (mask & 8) != 8)
                    && (!path.matches(".+\\.[Ff][Ll][Aa]") && !path.matches(".+\\.[Ff][Ll][Aa][Cc]") || (mask & 16) != 16)
                    && (!path.matches(".+\\.[Ww][Mm][Aa]") || (mask & 32) != 32)
                    && (!path.matches(".+\\.[Aa][Ss][Ff]") || (mask & 64) != 64)) {
                return false;
            }
            // queryTrackInfo already set action 1, so this queues SetAVTransportURI for the item.
            enqueue(queryTrackInfo);
            this.listener.updateSource(str, queryTrackInfo);
            return true;
        }

        /**
         * Queues Stop, reports OK_STOPPED straight away, and sets stopRequested so the next
         * STOPPED report after playback ends the session. If resetPlayback runs first, the flag is
         * cleared again.
         */
        public final void requestStop() {
            TrackInfo trackInfo = new TrackInfo();
            trackInfo.action = 4;
            enqueue(trackInfo);
            this.stopRequested = true;
            PlaybackQueue playbackQueue = this.playQueue;
            if (playbackQueue == null) {
                return;
            }
            playbackQueue.setStatus("OK_STOPPED");
            this.listener.setStatus("OK_STOPPED");
            this.currentUri = null;
        }
    }
