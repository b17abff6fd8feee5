package app.tasks

import app.discovery.DeviceInfo
import app.reporting.LocationPrefs.checkLogMessage

import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL

/** Downloads and parses the device description of the owning task's device. */
internal class FetchDescription(private val owner: XmlParseTask) {
    operator fun invoke(): DeviceInfo? {
        val url = owner.url
        if (url == null || url == "0.0.0.0") return null
        val urlString = owner.name
        if (urlString == null || urlString == "") return null
        try {
            val urlConnection = URL(urlString).openConnection() as HttpURLConnection
            urlConnection.readTimeout = 6000
            urlConnection.connectTimeout = 6000
            urlConnection.addRequestProperty("User-Agent", "MusicCast")
            urlConnection.addRequestProperty("Connection", "Close")
            urlConnection.connect()
            return if (urlConnection.responseCode == 200) {
                val inputStream = urlConnection.inputStream
                if (inputStream == null) {
                    null
                } else {
                    val device = DeviceInfo()
                    // The device gets the request URL as its base before parseXml fills it from
                    // the response body.
                    device.setBaseUrl(urlString)
                    XmlParseTask.parseXml(owner, inputStream, device)
                    urlConnection.disconnect()
                    device
                }
            } else {
                // For example, a 404 logs "DeviceDescription ResponseCode=404" followed by the
                // URL, and no device is built.
                checkLogMessage("DeviceDescription ResponseCode=" + urlConnection.responseCode + " " + urlString)
                urlConnection.disconnect()
                null
            }
        } catch (e: SocketTimeoutException) {
            checkLogMessage("SocketTimeoutException: $urlString")
        } catch (e: FileNotFoundException) {
            checkLogMessage("FileNotFoundException: $urlString")
        } catch (e: MalformedURLException) {
            checkLogMessage("MalformedURLException: $urlString")
        } catch (e: IOException) {
            checkLogMessage("IOException: $urlString")
        } catch (e: IllegalArgumentException) {
            checkLogMessage("IllegalArgumentException: $urlString")
        }
        return null
    }
}
