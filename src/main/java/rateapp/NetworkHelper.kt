/*
 * Checks whether the device has a usable network and reads HTTPS response bodies into UTF-8
 * strings. Callers use the companion's static helpers: isNetworkAvailable forwards to the private
 * instance check. readResponseBody detects a gzip Content-Encoding and reads the normal stream
 * through readAllBytes. If that read fails, it drains the error stream, and the doNotFail flag
 * decides whether that body is returned or an exception is thrown.
 */
package rateapp

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.GZIPInputStream
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class NetworkHelper(val context: Context) {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others in this scope,
     * and Dispatchers.IO runs them on the blocking-I/O thread pool.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Suppress("DEPRECATION")
    private fun isNetworkAvailable(context: Context): Boolean {
        val service = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var result = false
        // From API 23 the active network's capabilities are checked; older releases use the
        // deprecated NetworkInfo, hence the suppression above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = service.activeNetwork ?: return false
            val networkCapabilities = service.getNetworkCapabilities(network) ?: return false
            // Only Wi-Fi, cellular and Ethernet transports count; any other transport, or a
            // missing active network or capabilities, yields false.
            result = when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                else -> false
            }
        } else {
            val activeNetworkInfo = service.activeNetworkInfo
            if(activeNetworkInfo != null) {
                result = activeNetworkInfo.isConnectedOrConnecting
            }
        }
        return result
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun readAllBytes(stream: InputStream): ByteArray {
            // For an in-memory stream available() is the exact number of remaining bytes, so one
            // read fills the array.
            if (stream is ByteArrayInputStream) {
                val size = stream.available()
                val bytes = ByteArray(size)
                stream.read(bytes, 0, size)
                return bytes
            }
            val b = ByteArrayOutputStream()

            val bytes = ByteArray(1024)
            var readNum: Int
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte stream takes reads of
            // 1024, 1024 and 452 bytes.
            while (stream.read(bytes, 0, bytes.size).also { readNum = it } != -1) {
                b.write(bytes, 0, readNum)
            }
            return b.toByteArray()
        }

        @JvmStatic
        @Throws(Exception::class)
        fun readResponseBody(connection: HttpsURLConnection, doNotFail: Boolean): String {
            try {
                var isGzipped = false
                val headerFields = connection.headerFields
                if(headerFields.isNotEmpty()){//is this a zip response?
                    // Header names are compared ignoring case and only the first Content-Encoding
                    // value is checked, so "Content-Encoding: GZIP" selects the gzip path.
                    for ((key, list) in headerFields) {
                        if ("Content-Encoding".equals(key, ignoreCase = true) && list[0].equals("gzip", ignoreCase = true)) {
                            isGzipped = true
                            break
                        }
                    }
                }
                return if(isGzipped){
                    // An error status, or a body that fails to decompress, falls back to the error
                    // stream below like any other failed read.
                    try {
                        val gis = GZIPInputStream(connection.inputStream)
                        gis.use { String(readAllBytes(it), Charsets.UTF_8) }
                    } catch (ex: Exception){
                        // Wrapping every failure as IOException makes it land in the catch below
                        // instead of escaping to the caller.
                        throw IOException("Error tratando de unzip la respuesta del servidor:" + ex.message, ex)
                    }
                } else{
                    connection.inputStream.use { String(readAllBytes(it), Charsets.UTF_8) }
                }
            } catch (ex: IOException){
                // the input could not be read, fall back to the error stream
            }
            val bytes = connection.errorStream.use { readAllBytes(it) }
            // The error body has already been consumed here, so with doNotFail false the caller
            // gets an exception and never sees that body.
            if (!doNotFail) throw Exception("again")
            return String(bytes, Charsets.UTF_8)
        }

        @JvmStatic
        fun isNetworkAvailable(networkHelper: NetworkHelper, context: Context): Boolean {
            return networkHelper.isNetworkAvailable(context)
        }
    }
}
