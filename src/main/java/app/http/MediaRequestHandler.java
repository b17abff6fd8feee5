/*
 * Serves one HTTP connection per thread, streaming MediaStore audio tracks and album art to a DLNA
 * renderer. run admits only a client whose address equals the host of the renderer of a session
 * that is playing. It reads the request line and matches either /audio/<id>/ or /albumart/<uri>;
 * for audio it scans the headers for a Range. It resolves the id through getDataPath,
 * openDescriptor and getDisplayName, then sendAudioFile writes headers and bytes, while
 * sendAlbumArt sends a JPEG. Each responder sends "Connection: close", drains the client's input
 * until end of stream and then closes; socket, service and tag must be set before the thread
 * starts.
 */
package app.http;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Size;


import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.MediaHttpService;

import app.session.SessionController;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MediaRequestHandler extends Thread {

    /**
     * Sessions used to admit the client; when null, run answers 400 without reading the request.
     */
    public SessionController session;
    /**
     * Supplies the ContentResolver, resources and cache directory used by the responders.
     */
    public MediaHttpService service;
    /**
     * Accepted client connection, owned by this thread; run closes it on every path.
     */
    public Socket socket;
    /**
     * Sent as the value of the Server header in every response.
     */
    public String tag;

    /*
     * read a line from the data read from socket
     */
    public static String readLine(InputStream is) throws IOException {
        // A line may hold at most 1022 content bytes, because both CR and LF must fit in the
        // 1024-byte buffer; a longer line returns null.
        final int MAX_LINE_LENGTH = 1024;
        byte[] buf = new byte[MAX_LINE_LENGTH];

        int bi = 0;
        for (int i = is.read(); i != -1; i = is.read()) {
            buf[bi] = (byte) i;
            // The line ends only at CR followed by LF, and the returned string excludes both: for
            // "GET /\r\n" the LF lands at bi 6, so bytes 0 to 4 ("GET /") are decoded. A bare
            // "\r\n" gives "", which run treats as the end of the headers.
            if (bi > 0 && buf[bi - 1] == 13 && buf[bi] == 10) {
                return new String(buf, 0, bi - 1, "UTF-8");
            }
            bi++;
            if (bi >= MAX_LINE_LENGTH) {
                return null;
            }
        }
        // The stream ended before any byte was read.
        if (bi == 0) {
            return null;
        }
        // The stream ended without a CRLF, so the partial bytes are returned as they are.
        return new String(buf, 0, bi, "UTF-8");
    }

    public final String getDisplayName(String id) {
        if (id == null) {
            return null;
        }
        // The id is parsed as a long, so a non-numeric id throws NumberFormatException, which the
        // catch in run absorbs.
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
        ContentResolver resolver = service.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            int columnDisplayName = cursor.getColumnIndex(
                    MediaStore.Audio.Media.DISPLAY_NAME);
            cursor.moveToFirst();
            String name = cursor.getString(columnDisplayName);
            cursor.close();
            return name;
        }
        return null;
    }

    public final ParcelFileDescriptor openDescriptor(String id) {
        if (id == null) {
            return null;
        }
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
        ContentResolver resolver = service.getContentResolver();
        try {
            // Opens the track read-only; on API Q and above, sendAudioFile copies the track from
            // this descriptor.
            return resolver.openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            // A track with no file gives a null descriptor.
            e.printStackTrace();
        }
        return null;
    }

    public final String getDataPath(String id) {
        if (id == null) {
            return null;
        }
        ContentResolver resolver = service.getContentResolver();
        // Looks up the DATA column of the row whose _ID equals id, passing id as a selection
        // argument rather than in the SQL text.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA},
                BaseColumns._ID + " = ?",
                new String[]{id}, null);
        String path = null;
        int count = cursor.getCount();
        // With no matching row the path stays null.
        if (count != 0) {
            cursor.moveToNext();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        }
        cursor.close();
        return path;
    }

    public final void sendAlbumArt(String url) {
        String decodeUrl;
        try {
            // The URI captured from the request line is percent-decoded before it is parsed as a
            // content URI.
            decodeUrl = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        Bitmap albumArt = null;
        MediaHttpService service = this.service;
        ContentResolver resolver = service.getContentResolver();

        InputStream inputStream = null;
        // On API Q and above a thumbnail is loaded at the general_480 dimension, converted to
        // pixels by getDimension; older versions decode the full stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int width = (int) service.getResources().getDimension(R.dimen.general_480);
            int height = (int) service.getResources().getDimension(R.dimen.general_480);
            Size size = new Size(width, height);
            Uri uri = Uri.parse(decodeUrl);
            try {
                albumArt = resolver.loadThumbnail(uri, size, null);
            } catch (IOException e) {
                // ignore
            }
        } else {
            try {
                inputStream = resolver.openInputStream(Uri.parse(decodeUrl));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            albumArt = BitmapFactory.decodeStream(inputStream);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The image is encoded fully in memory at JPEG quality 100, so its length is known before
        // the headers are written.
        albumArt.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        Socket socket = this.socket;
        PrintStream pstream;
        try {
            pstream = new PrintStream(socket.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        String CRLF = "\r\n"; // end of line

        pstream.print("HTTP/1.1 200 OK");
        pstream.print(CRLF);

        pstream.print("Content-Type: image/jpeg");
        pstream.print(CRLF);

        pstream.print("Accept-Ranges: bytes");
        pstream.print(CRLF);

        pstream.print("Server: " + tag);
        pstream.print(CRLF);

        pstream.print("Connection: close");
        pstream.print(CRLF);

        int bytesLeft = bos.toByteArray().length;
        pstream.print("Content-Length: " + String.valueOf(bytesLeft));
        pstream.print(CRLF);

        pstream.print(CRLF);

        // send image
        final int bufsize = 10000;
        int index = 0;
        byte[] projectedByteArray = bos.toByteArray();
        // Sends the image in chunks of at most 10000 bytes and flushes each one; 25000 bytes go
        // out as 10000, 10000 and 5000.
        while (bytesLeft > 0) {
            int numToRead = bufsize;
            if (bytesLeft < bufsize) {
                numToRead = bytesLeft;
            }
            pstream.write(projectedByteArray, index, numToRead);
            pstream.flush();
            bytesLeft -= numToRead;
            index += numToRead;
        }

        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        pstream.flush();

        // Reads and discards client input, sleeping 10 ms per byte, until the client closes its
        // side, so the response is fully consumed before this side closes.
        try {
            InputStream is = socket.getInputStream();
            while (is.read() != -1) {
                Thread.sleep(10);
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }

        // Closing the PrintStream closes the socket's output stream, and that closes the socket.
        pstream.close();
    }

    /**
     * title is used only to name the cache copy, path gives the pre-Q file and the content type,
     * and start and end are the raw Range bounds, which are both null for a full response.
     */
    public final void sendAudioFile(String path, ParcelFileDescriptor descriptor,
                               String title, String start, String end) {

        Socket socket = this.socket;
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaHttpService service = this.service;
            // On API Q and above the whole track is copied through the descriptor into the cache
            // directory, named after the last path component of title; the copy is deleted once
            // sending ends.
            file = new File(service.getCacheDir(), new File(title).getName());
            try (FileInputStream fis = new FileInputStream(descriptor.getFileDescriptor());
                 FileOutputStream fos = new FileOutputStream(file)) {
                android.os.FileUtils.copy(fis, fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            file = new File(path);
        }
        file.getName();

        int startInt = 0;
        int endInt = 0;
        int containsRange = 0;
        String startStr = start;
        String endStr = end;
        // The file size is cast to int, and all offsets and counts below are ints.
        int contentSize = (int) file.length();
		/*
		  Content-Range: bytes 54-71/200
		  Content-Length: 18
		*/
        if (startStr != null && endStr != null) {

            // An empty start means 0; a start and end both present switch the response to 206.
            if (startStr.equals("")) {
                startInt = 0;
                containsRange = 1;
            } else {
                startInt = Integer.valueOf(startStr);
                containsRange = 1;
            }

            // An empty end means the last byte: "bytes=100-" on a 1000-byte file gives 100 to 999.
            if (endStr.equals("")) {
                endInt = contentSize - 1;
                containsRange = 1;
            } else {
                endInt = Integer.valueOf(endStr);
                containsRange = 1;
            }

        }
		/*
		  Response header
		 */
        PrintStream pstream;
        try {
            pstream = new PrintStream(socket.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        String CRLF = "\r\n";

        String Http_200 = null;

        if (containsRange == 1) {
            Http_200 = "HTTP/1.1 206 Partial Content";

        } else {
            Http_200 = "HTTP/1.1 200 OK";
        }
        pstream.print(Http_200);
        pstream.print(CRLF);

        // The Content-Type is chosen from the path's extension, matched case-insensitively through
        // character classes; an unmatched extension sends no Content-Type header.
        if (path.matches(".+\\.[Ww][Aa][Vv]") || path.matches(".+\\.[Ww][Aa][Vv][Ee]")) {
            pstream.print("Content-Type: audio/wav");
            pstream.print(CRLF);
        } else if (path.matches(".+\\.[Mm][Pp]3")) {
            pstream.print("Content-Type: audio/mpeg");
            pstream.print(CRLF);
        } else if (path.matches(".+\\.[Mm]4[Aa]") || path.matches(".+\\.[Mm][Pp]4")
                || path.matches(".+\\.[Aa][Aa][Cc]")) {
            pstream.print("Content-Type: audio/mp4");
            pstream.print(CRLF);
        } else if (path.matches(".+\\.3[Gg][Pp]") || path.matches(".+\\.3[Gg]2")) {
            pstream.print("Content-Type: audio/3gpp");
            pstream.print(CRLF);
        } else if (path.matches(".+\\.[Ff][Ll][Aa]") || path.matches(".+\\.[Ff][Ll][Aa][Cc]")) {
            pstream.print("Content-Type: audio/flac");
            pstream.print(CRLF);
        } else if (path.matches(".+\\.[Ww][Mm][Aa]") || path.matches(".+\\.[Aa][Ss][Ff]")) {
            pstream.print("Content-Type: audio/x-ms-wma");
            pstream.print(CRLF);
        }

        /*
         transferMode
         */
        pstream.print("TransferMode.DLNA.ORG: Streaming");
        pstream.print(CRLF);

		/*
		 control ContentLength
		 if contain Range ,Content-Length is not whole content length
		 */
        if (containsRange == 1) {
            pstream.print("Content-Range: bytes " + String.valueOf(startInt) + "-" + String.valueOf(endInt) + "/" + String.valueOf(contentSize));
            pstream.print(CRLF);
            // Range bounds are inclusive, so the count is end - start + 1; 100-999 of 1000 gives
            // 900.
            int count = endInt - (startInt - 1);
            pstream.print("Content-Length: " + String.valueOf(count));

        } else {
            pstream.print("Content-Length: " + String.valueOf(contentSize));
        }
        pstream.print(CRLF);

        pstream.print("Accept-Ranges: bytes");
        pstream.print(CRLF);
        pstream.print("Server: " + tag);
        pstream.print(CRLF);
        pstream.print("Connection: close");
        pstream.print(CRLF);
        pstream.print(CRLF);

		/*
		 send content
		 */
        try {
            DataInputStream inStream = new DataInputStream(new FileInputStream(file));
            int bytesLeft = 0;
            if (containsRange == 1) {
                // Uses the same inclusive count as the Content-Length header.
                bytesLeft = endInt - (startInt - 1);
            } else {
                bytesLeft = (int) file.length();
            }
            byte[] buff;
            int numToRead = 0;
            final int bufSize = 65536;
            // skip to the start of the range
            if (containsRange == 1 && startInt != 0) {
                int toSkip = startInt;
                buff = new byte[Math.min(toSkip, bufSize)];
                while (toSkip > 0) {
                    int n = Math.min(toSkip, buff.length);
                    inStream.readFully(buff, 0, n);
                    toSkip -= n;
                }
            }

            // Sends the body in chunks of at most 64 KiB, allocating an array for each chunk and
            // flushing after each one.
            while (bytesLeft > 0) {
                numToRead = bufSize;
                if (bytesLeft < bufSize) {
                    numToRead = bytesLeft;
                }
                buff = new byte[numToRead];
                inStream.readFully(buff, 0, buff.length);
                pstream.write(buff, 0, buff.length);
                pstream.flush();
                bytesLeft -= numToRead;
            }

            inStream.close();
        } catch (Exception e) {
            // Any failure here ends the body early; the headers have already gone out, so no error
            // status can follow.
            e.toString();
        }
        pstream.flush();


        try {
            InputStream is = socket.getInputStream();
            while (is.read() != -1) {
                Thread.sleep(10);
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }
        pstream.close();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Removes the cache copy made on API Q and above.
            file.delete();
        }
    }

    /**
     * Sends a 400 with an empty body, then drains the client's input and closes, as the other
     * responders do.
     */
    public final void sendBadRequest() {
        Socket socket = this.socket;
        PrintStream pstream;
        try {
            pstream = new PrintStream(socket.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        String CRLF = "\r\n"; // end of line

        pstream.print("HTTP/1.1 400 Bad Request");
        pstream.print(CRLF);

        pstream.print("Server: " + tag);
        pstream.print(CRLF);

        pstream.print("Connection: close");
        pstream.print(CRLF);

        pstream.print("Content-Length: 0");
        pstream.print(CRLF);

        pstream.print(CRLF);

        pstream.flush();

        try {
            InputStream is = socket.getInputStream();
            while (is.read() != -1) {
                Thread.sleep(10);
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }

        pstream.close();
    }

    @Override
    public final void run() {
        Socket clientSocket = this.socket;

        // This textual IP is compared with the renderer's host string, so the two must be written
        // the same way.
        String clientAddr = clientSocket.getInetAddress().getHostAddress();
        clientSocket.getPort();

        SessionController catalog = this.session;
        if (catalog == null) {
            sendBadRequest();
            try {
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        // The first session that is playing and whose renderer host equals the client address
        // handles the request; run returns after it without checking the rest.
        for (PlaybackController session : (List<PlaybackController>) catalog.sessions) {
            if (session.isPlaying()) {
                String hostUrl = null;
                DlnaRendererController renderer = session.playbackThread;
                if (renderer != null) {
                    hostUrl = renderer.host;
                }
                if (clientAddr.equals(hostUrl)) {
                    try {
                        InputStream is = clientSocket.getInputStream();

                        // Only the request line is read here; the header loop below reads from the
                        // same stream.
                        String content = readLine(is);
                        if (content != null) {
                            String path = "";
                            String displayName = "";
                            ParcelFileDescriptor descriptor = null;
                            String range = "Range: bytes=(.*)-(.*)";
                            String rangeStart = "";
                            String rangeEnd = "";
                            // group(1) is the MediaStore id; the first pattern allows a query
                            // string after the slash, and the second covers a request with none.
                            String audioStr = "GET /audio/(.+)/\\?.* HTTP/1.1";
                            String audioNoQueryStr = "GET /audio/(.+)/ HTTP/1.1";
                            Pattern audioPattern = Pattern.compile(audioStr);
                            Matcher audioMatcher = audioPattern.matcher(content);
                            boolean isAudio = audioMatcher.find();
                            if (!isAudio) {
                                // audio request without a query string
                                audioMatcher = Pattern.compile(audioNoQueryStr).matcher(content);
                                isAudio = audioMatcher.find();
                            }

                            boolean isRange = false;
                            if (isAudio) {
                                //GET /audio/440/?v=1681013837 HTTP/1.1

                                Pattern rangePattern = Pattern.compile(range);
                                InputStream input = clientSocket.getInputStream();
                                // Reads header lines until a blank line, end of stream or an
                                // over-long line, stopping at the first Range header and leaving
                                // any later headers unread.
                                while (true) {
                                    String str = readLine(input);
                                    if (str == null || str.equals("")) {
                                        break;
                                    }

                                    Matcher rangeMatcher = rangePattern.matcher(str);
                                    if (rangeMatcher.find()) {
                                        isRange = true;
                                        // The id is resolved only once a Range header is found;
                                        // without one it is resolved after the loop.
                                        path = getDataPath(audioMatcher.group(1));
                                        descriptor = openDescriptor(audioMatcher.group(1));
                                        displayName = getDisplayName(audioMatcher.group(1));
                                        rangeStart = rangeMatcher.group(1);
                                        rangeEnd = rangeMatcher.group(2);
                                        break;
                                    }

                                    input = clientSocket.getInputStream();
                                }
                                if (isRange) {
                                    sendAudioFile(path, descriptor, displayName, rangeStart, rangeEnd);
                                } else {
                                    path = getDataPath(audioMatcher.group(1));
                                    descriptor = openDescriptor(audioMatcher.group(1));
                                    displayName = getDisplayName(audioMatcher.group(1));
                                    sendAudioFile(path, descriptor, displayName, null, null);
                                }

                            } else {
                                // group(1) is the still-encoded album art URI, which sendAlbumArt
                                // decodes.
                                Pattern artistPATTERN = Pattern.compile("GET /albumart/(.+) HTTP/1.1");
                                Matcher artistMatcher = artistPATTERN.matcher(content);
                                if (artistMatcher.find()) {
                                    sendAlbumArt(artistMatcher.group(1));
                                } else {
                                    // Any other request closes the input without writing a
                                    // response.
                                    is.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The socket is closed after every handled request, including one that
                        // failed.
                        clientSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }
        // No playing session's renderer matched the client, so the request is refused without
        // being read.
        sendBadRequest();
        try {
            clientSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
