/*
 * Runs one blocking HTTP exchange described by a TunerScope and packs the outcome into an
 * android.os.Message. request.retries selects the HTTP method, whether request.name is sent as a
 * bearer token, and which parser reads the body; request.token, when present, is written as the
 * request body. Every failure leaves through the labelled run block, so arg2 is set in one place
 * at the end. The call blocks on network I/O and must run off the main thread, as dispatchResponse
 * does on Dispatchers.IO.
 */
package app.rooms

import android.os.Bundle
import android.os.Message
import app.model.NameHolder
import app.model.NamePair
import app.model.ProgramBase
import app.parser.ResponseParser
import app.reporting.LocationPrefs
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/**
 * Performs the HTTP request described by [request].
 * @return The parsed response in Message.obj; Message.arg2 is 0 for HTTP 200, -1 without a URL,
 * -3 when the connection or transfer failed, and the response code otherwise.
 */
fun performRequest(request: TunerScope): Message {
    var responseCode = -3    // kept when the connection or transfer fails
    val message = Message()
    message.what = 0
    message.arg1 = 0
    message.arg2 = 0
    message.obj = null

    // The request code is kept in the low bits with bit 24 set; for example, retries 49413
    // (0xC105) gives what = 0x0100C105.
    message.what = request.retries or 0x01000000
    message.arg1 = 0

    val bundle = Bundle()
    val rootPath = request.url
    // The URL and a null leaf value travel in the Message's data Bundle, so the receiver gets the
    // URL back with the result.
    bundle.putString("key_rootpath", rootPath)
    bundle.putString("key_leafvalue", null)
    message.data = bundle

    var resBody: String
    var connection: HttpURLConnection

    val t0 = System.currentTimeMillis()
    LocationPrefs.checkMessage("ccs $rootPath")

    // A null or empty URL returns at once with arg2 = -1 and no connection attempt, skipping the
    // final status mapping.
    if (rootPath == null || rootPath == "") {
        message.arg2 = -1
        return message
    }

    // Each return@request leaves only this block, so responseCode stays -3 and the code after it
    // still sets arg2 and returns the message.
    run request@{
        try {
            val uri = URL(rootPath)
            // openConnection does not connect yet; a malformed URL throws MalformedURLException,
            // an IOException, which is caught here.
            connection = uri.openConnection() as HttpURLConnection
        } catch (e: IOException) {
            return@request
        }

        try {
            // 49410 and 49412 use DELETE, 49413 and 49415 use GET, and all other codes, 49414
            // included, use POST. Only 49413 and 49416 attach request.name as a bearer
            // Authorization header.
            when (request.retries) {
                49410, 49412 -> connection.requestMethod = "DELETE"
                49413 -> {
                    connection.requestMethod = "GET"
                    if (request.name != null) {
                        connection.addRequestProperty("Authorization", "Bearer " + request.name)
                    }
                }
                49415 -> connection.requestMethod = "GET"
                49416 -> {
                    connection.requestMethod = "POST"
                    if (request.name != null) {
                        connection.addRequestProperty("Authorization", "Bearer " + request.name)
                    }
                }
                else -> connection.requestMethod = "POST"
            }
            // Connecting waits at most 10 s and each read at most 66 s; a timeout throws an
            // IOException that ends the block with -3.
            connection.connectTimeout = 10000
            connection.readTimeout = 66000
            connection.addRequestProperty("User-Agent", "MusicCast")
            connection.addRequestProperty("Connection", "Close")
        } catch (e: IOException) {
            return@request
        }

        // A failed body write is swallowed and the request goes on, but a failure to close the
        // writer ends the block with -3.
        if (request.token != null) {
            var outputStream: OutputStreamWriter? = null
            try {
                outputStream = OutputStreamWriter(connection.outputStream)
                outputStream.write(request.token!!)
            } catch (e: IOException) {
                // a failed body write still sends the request
            } finally {
                try {
                    outputStream?.close()
                } catch (e: IOException) {
                    return@request
                }
            }
        }

        val resCode: Int
        try {
            // connect() does nothing if writing the body already opened the connection;
            // responseCode blocks until the status line arrives.
            connection.connect()
            resCode = connection.responseCode
        } catch (e: IOException) {
            return@request
        }

        var `is`: InputStream? = null
        try {
            // Non-200 codes read the error stream, so an error body is still parsed into obj.
            // errorStream may be null, in which case obj stays null but the status is still
            // reported.
            `is` = if (resCode == 200) connection.inputStream else connection.errorStream

            if (`is` != null) {
                val buffReader = BufferedReader(InputStreamReader(`is`!!))
                val stringBuilder = StringBuilder()
                // readLine drops line terminators, so the parsers get the lines joined with no
                // separator: a body split as {"a": and 1} on two lines becomes {"a":1}.
                while (true) {
                    val line = buffReader.readLine()
                    if (line == null) break
                    stringBuilder.append(line)
                }
                resBody = stringBuilder.toString()
                buffReader.close()

                // token responses carry the access token and are not logged
                if (request.retries != 49414) {
                    LocationPrefs.checkMessage("ccs resbody= $resBody")
                }
                try {
                    // The code that chose the method also picks the parser: presets for 49413,
                    // token holder for 49414, URL pair for 49415, status only for 49416, skills
                    // for all others.
                    when (request.retries) {
                        49413 -> message.obj = ResponseParser.parsePresets(resBody)
                        49414 -> {
                            val j = JSONObject(resBody)
                            val nameHolder = NameHolder()
                            nameHolder.name = null
                            // Missing fields fall back to 0 or null instead of failing, so a body
                            // of {} still yields a NameHolder with frequency 0 and name null.
                            nameHolder.frequency = try {
                                j.getInt("response_code")
                            } catch (e: Exception) {
                                0
                            }
                            nameHolder.name = try {
                                j.getString("access_token")
                            } catch (e: Exception) {
                                null
                            }
                            val ttl = try {
                                j.getInt("expires_in")
                            } catch (e: Exception) {
                                0
                            }
                            // type of token. Not used.
                            val type = try {
                                j.getString("token_type")
                            } catch (e: Exception) {
                                null
                            }
                            message.obj = nameHolder
                        }
                        49415 -> {
                            val j = JSONObject(resBody)
                            val namePair = NamePair()
                            namePair.name = null
                            namePair.value = null
                            namePair.frequency = try {
                                j.getInt("response_code")
                            } catch (e: Exception) {
                                0
                            }
                            namePair.name = try {
                                j.getString("alexa_app_url")
                            } catch (e: Exception) {
                                null
                            }
                            namePair.value = try {
                                j.getString("lwa_fallback_url")
                            } catch (e: Exception) {
                                null
                            }
                            message.obj = namePair   // regardless of response_code
                        }
                        49416 -> {
                            val j = JSONObject(resBody)
                            val responseCode3 = ProgramBase()
                            responseCode3.frequency = try {
                                j.getInt("response_code")
                            } catch (e: Exception) {
                                0
                            }
                            message.obj = responseCode3   // regardless of response_code
                        }
                        else -> message.obj = ResponseParser.parseSkills(resBody)
                    }
                } catch (e: JSONException) {
                    // an unparseable body leaves Message.obj unset
                }
            }
        } catch (e: IOException) {
            return@request
        }

        // Reached only when the status was read and the body was read without an IOException; a
        // JSON parse failure still gets here.
        responseCode = resCode
    }

    val t1 = System.currentTimeMillis()
    LocationPrefs.checkMessage("ccs rescode= " + responseCode)
    // 200 is reported as 0, so arg2 == 0 alone means success; a 404 stays 404, and an aborted
    // exchange gives -3.
    if (responseCode != 200) {
        message.arg2 = responseCode
    } else {
        message.arg2 = 0
    }
    return message
}
