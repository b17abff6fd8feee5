/*
 * Sends one POST to owner.baseUrl with 10-second connect and read timeouts, writing the body
 * encoded in owner.charset. The request is set up in a first try block and run in a second, so a
 * failure while writing the body is only logged, and the connection is still opened and its status
 * read. Only the body of an HTTP 200 response is collected, then decoded with the same charset.
 * Any I/O failure during connect or read is swallowed, and because no bytes were kept the result
 * is null.
 */
package app.ixdavan

import app.reporting.LocationPrefs
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

// Posts the body to the server. Returns the response text, the status code when the text
// can't be decoded, or null when nothing was read.
fun postToIxdavan(owner: IxdavanLookup, body: String?): String? {
    val serverAddr = owner.baseUrl
    val charset = owner.charset

    var status = 0
    var result: ByteArray? = null
    var url: URL? = null
    var urlConn: HttpURLConnection? = null
    var wr: DataOutputStream? = null
    var inputStream: InputStream? = null
    try {
        url = URL(serverAddr)
        urlConn = url.openConnection() as HttpURLConnection
        urlConn.connectTimeout = 10000
        urlConn.readTimeout = 10000
        urlConn.setRequestMethod("POST")
        // The body is written below (the JDK's connection refuses the output stream without it).
        urlConn.doOutput = true
        // A null body skips writing entirely; the connection is still opened and read below.
        if (body != null) {
            try {
                wr = DataOutputStream(urlConn.outputStream)
                wr.write(body.toByteArray(Charset.forName(charset)))
            } catch (e: IOException) {
                LocationPrefs.checkLogMessage("IxdavanUtil post " + e.message)
            } finally {
                try {
                    wr?.close()
                } catch (e: IOException) {
                    LocationPrefs.checkLogMessage("IxdavanUtil post close " + e.message)
                }
            }
        }
    } catch (e: IOException) {
        // If URL parsing or openConnection throws, urlConn stays null, so the read stage is
        // skipped and the function returns null.
        LocationPrefs.checkLogMessage("IxdavanUtil IOException " + e.message)
    }

    // OPEN CONNECTION AND READ RESPONSE
    System.currentTimeMillis()
    if (urlConn != null) {
        try {
            urlConn.connect()
            status = urlConn.responseCode
            // Any other status, such as 404, leaves result null, so the caller gets null rather
            // than the status code.
            if (status == HttpURLConnection.HTTP_OK) {
                inputStream = urlConn.inputStream
            } else {
                inputStream = null
            }
            if (inputStream != null) {
                val outputStream = ByteArrayOutputStream()
                val buffer = ByteArray(1024)
                // read returns -1 at end of stream, and each pass appends only the bytes it
                // filled; a 2348-byte body arrives as 1024, 1024, then 300.
                while (true) {
                    val length = inputStream.read(buffer)
                    if (length < 0) {
                        break
                    }
                    outputStream.write(buffer, 0, length)
                }
                result = outputStream.toByteArray()
            }
            // Not reached when connect or read throws, because control jumps to the empty catch.
            urlConn.disconnect()
        } catch (e: IOException) {
        }
    }

    // PARSE AND RETURN RESULT
    if (result != null) {
        var resultString: String? = null
        try {
            resultString = String(result, Charset.forName(charset))
        } catch (e: UnsupportedEncodingException) {
        }

        System.currentTimeMillis()
        // The status text is returned only when resultString is still null; after a 200 response
        // it would read "200".
        return resultString ?: status.toString()
    } else {
        System.currentTimeMillis()
        return null
    }
}
