/*
 * Builds a coroutine block that asks the consent manager to forget a non-empty token, then sets
 * the toast text to match the outcome.
 */
package rateapp

import android.widget.Toast

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun ConsentToastTask(token: String?, consentManager: ConsentManager,
                     toast: Toast): suspend CoroutineScope.() -> Unit {
    return {
        var message = R.string.xaccept_privacy_policy
        if (!token.isNullOrEmpty()) {
            if (!consentManager.sendForgetRequest(token)) {
                message = R.string.request_data_deletion_failed
            }
        }
        // Toast updates are made on the main thread.
        withContext(Dispatchers.Main) {
            toast.setText(message)
        }
    }
}
