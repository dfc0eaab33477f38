/*
 * Sends one HTTPS request with retries and exponential backoff, and hands back an HttpResponse
 * instead of throwing. invoke checks connectivity through NetworkHelper, then opens a Firebase
 * Performance-instrumented connection for each attempt, applies the headers and writes the body
 * for POST. On the status, 2xx and non-retryable codes end the loop, while 500, 502, 503, 429 and
 * 1 sleep and retry until maxRetries. Bodies are read with NetworkHelper.readResponseBody.
 * Failures are printed and recorded in Crashlytics, and the last assigned response is returned.
 */
package rateapp

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedOutputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random
import javax.net.ssl.HttpsURLConnection

internal class RetryingHttpRequest(
    private val userAgent: String?, private val helper: NetworkHelper, private val url: String, private val maxRetries: Int,
    private val connectTimeout: Int, private val readTimeout: Int,
    private val jsonBody: Boolean, private val headers: Map<String, String>,
    private val method: String, private val body: String
) {

    /**
     * Never throws an Exception: every failure is printed, sent to Crashlytics, and turned into
     * the returned HttpResponse.
     */
    operator fun invoke(): HttpResponse {
        val rand = Random()
        // With no user agent given, this builds one from the lowercased package name and the
        // version code, as "<name>-v<code>".
        val currentUserAgent = userAgent
            ?: helper.context.packageName.lowercase() + "-v" + RateHelper.currentVersion(helper.context)
        // Code 0 marks that no attempt has produced a response yet; it is checked after the loop.
        var returnedResponse = HttpResponse(null, 0)
        var connection: HttpsURLConnection? = null
        try {
            if(!NetworkHelper.isNetworkAvailable(helper, helper.context)){
                // Code 2 marks no connectivity; the throw skips every attempt and reaches the
                // outer catch, which returns this response.
                returnedResponse = HttpResponse("no se bajo!. Celular sin conexion", 2)
                throw Exception("no se bajo!. Celular sin conexion")
            }

            val urlObj = URL(url)
            var lastErrorAt = "terminar los intentos del backoff"
            var httpCode = 1
            // set once a response ends the retry loop early
            var finished = false

            // Runs maxRetries + 1 attempts numbered 0 to maxRetries; with maxRetries 0 there is a
            // single attempt and no sleep.
            for (retry in 0..maxRetries) {
                var lastEx: Exception? = null
                var outputStream: OutputStream? = null
                try {
                    connection = FirebasePerfUrlConnection.instrument(
                        urlObj.openConnection()
                    ) as HttpsURLConnection
                    connection.apply {
                        setRequestProperty("User-Agent", currentUserAgent)
                        setConnectTimeout(this@RetryingHttpRequest.connectTimeout)
                        setReadTimeout(this@RetryingHttpRequest.readTimeout)
                        // Set before the caller's headers, so a Content-Type entry in headers
                        // replaces this default.
                        setRequestProperty("Content-Type",
                            if (jsonBody) "application/json" else "application/x-www-form-urlencoded")

                        for ((k, v) in headers) {
                            setRequestProperty(k, v)
                        }

                        if (method.uppercase() == "POST") {
                            setDoOutput(true)
                            // The raw stream is kept in outputStream so a failed write can still
                            // be closed on the exception path below.
                            val os = BufferedOutputStream(getOutputStream().also { outputStream = it })
                            os.write(body.toByteArray(Charsets.UTF_8))
                            os.close()
                        }
                        // Reading responseCode sends the request and waits for the status, so
                        // timeouts and I/O errors surface here and go to the catch.
                        httpCode = responseCode
                        when (httpCode) {
                            in 200..299 -> {
                                val responseStr = if(contentLength != 0) { //if there is a response
                                    // Before the last attempt, readResponseBody throws when it has
                                    // to fall back to the error stream, and the catch below turns
                                    // that into another retry.
                                    val doNotFail = retry == maxRetries
                                    NetworkHelper.readResponseBody(this, doNotFail)
                                } else {
                                    null //no response. No need to read from stream anyway
                                }
                                // Every 2xx status is stored as 200, so a 204 with zero content
                                // length gives body null and code 200.
                                returnedResponse = HttpResponse(responseStr, 200)
                                finished = true
                            }
                            HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_BAD_GATEWAY,
                            HttpURLConnection.HTTP_UNAVAILABLE, 429, 1 -> {
                                //Lets make the process sleep as some server issues could be only temporary
                                if(retry != maxRetries){
                                    disconnect()
                                    // Backoff doubles per attempt plus up to one second of jitter:
                                    // retry 0 sleeps 1000 to 2000 ms and retry 2 sleeps 4000 to
                                    // 5000 ms.
                                    Thread.sleep((1 shl retry) * 1000L + rand.nextInt(1001))
                                } else {
                                    // On the last attempt the retryable status is returned with
                                    // whatever body could be read; finished stays false, but the
                                    // loop ends anyway.
                                    val responseStr = NetworkHelper.readResponseBody(this, doNotFail = true)
                                    returnedResponse = HttpResponse(responseStr, httpCode)
                                    disconnect()
                                    lastErrorAt = "${retry + 1} intentos"
                                }
                            }
                            else -> {
                                // Any other status, such as 404, is returned at once with its body
                                // and is not retried.
                                val responseStr =
                                    NetworkHelper.readResponseBody(this, doNotFail = true)
                                returnedResponse = HttpResponse(responseStr, httpCode)
                                disconnect()
                                lastErrorAt =
                                    "${retry + 1} intentos"
                                finished = true
                            }
                        }
                    }
                } catch (ex: Exception) {
                    lastEx = ex
                }
                if (lastEx != null) {
                    outputStream?.close()
                    connection?.disconnect()
                    if (retry < maxRetries) {
                        //before repeating the backoff, lets make the process sleep for a while
                        Thread.sleep((1 shl retry) * 1000L + rand.nextInt(1001))
                    } else {
                        // After the final failed attempt, the code is the last status seen, or 1
                        // if no response was ever received or the last one seen was a 2xx.
                        returnedResponse = HttpResponse(
                            ". Ultima exception captada: ${lastEx.message} - ${lastEx.stackTraceToString()} ",
                            if (httpCode in 200..299) 1 else httpCode
                        )
                    }
                }
                if (finished) break
            }
            // If no branch assigned a response, the exception built here goes to the outer catch,
            // and the caller still receives this response afterwards.
            if (returnedResponse.code == 0) {
                if (httpCode in 200..299) {//ok
                    returnedResponse = HttpResponse(returnedResponse.body, 1)
                }
                val responseBody = returnedResponse.body
                val bodyStr = if (responseBody == null) {
                    "no se pudo leer el texto de respuesta."
                } else {
                    " con errores, siendo la respuesta: $responseBody"
                }
                throw Exception("Despu\u00e9s de $lastErrorAt con la url: $url, el proceso termin\u00f3 con http code: $httpCode pero $bodyStr")
            }
            return returnedResponse
        }catch (ex: Exception){
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
        } finally {
            // Runs on both the normal return and the catch path, releasing the connection from the
            // last attempt.
            connection?.disconnect()
        }
        return returnedResponse
    }

}
