/*
 * Works out and applies the user's data-collection consent by combining the UMP consent status
 * with the IAB TCF strings that the consent SDK keeps in the default SharedPreferences.
 * requestConsent fetches and caches the status through requestConsentInfo. refreshConsentStatus
 * then either applies stored consent, loads the UMP form, or shows a plain dialog, and
 * notifyConsentResult reports back to the hosting activity. applyStoredConsent turns positions in
 * the purpose-consent string into flags, and applyConsentSettings pushes those flags to Firebase
 * Analytics, Crashlytics and Performance. The activity and consentStatus fields are shared mutable
 * state, and sendForgetRequest separately posts a deletion request and then deletes the Firebase
 * installation.
 */
package rateapp

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import app.truco.score.DismissClickListener

import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.perf.FirebasePerformance

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.suspendCoroutine

/**
 * forgetUrl is read only by sendForgetRequest, as the target of its POST.
 */
class ConsentManager(@JvmField val context: Context, private val forgetUrl: String) {

    /**
     * Obtained once per instance, and every live status read below goes through this object.
     */
    @JvmField
    val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)
    private val debugEnabled: Boolean = false
    private val testDeviceId: String? = null
    private val tagForUnderAge: Boolean? = null
    /**
     * Set by requestConsent. It stays null until then, so refreshConsentStatus does nothing, both
     * dialogs are skipped and no result is reported.
     */
    @JvmField
    var activity: AppCompatActivity? = null
    /**
     * Written only by the success listener in requestConsentInfo. Null means no update has
     * succeeded yet, which makes requestConsent send a request and makes canSkipConsentForm read
     * the live status.
     */
    @JvmField
    var consentStatus: Int? = null

    fun requestConsent(forceShow: Boolean, acty: AppCompatActivity) {
        // Stored before branching so the refresh and the later callbacks can reach the activity.
        activity = acty
        if (consentStatus != null) {
            // Once a status is cached, no network request is made and the refresh runs with
            // storedGdpr false.
            refreshConsentStatus(forceShow, false)
        } else {
            // The first object is passed as onUpdated and receives the new status; the second runs
            // on failure. Both carry forceShow.
            requestConsentInfo(
                acty,
                ConsentRejectLambda(this, forceShow),
                ConsentAcceptLambda(this, forceShow)
            )
        }
    }

    /**
     * Asynchronous: this returns at once and one of the listeners runs later. Either callback may
     * be null, in which case that outcome only updates the cache or does nothing.
     */
    fun requestConsentInfo(activity: Activity, onUpdated: ((Any?) -> Unit)?, onFailed: (() -> Unit)?) {
        var debugSettings: ConsentDebugSettings? = null
        // Both fields are fixed to false and null above, so no debug settings are built and
        // the request carries none.
        if (debugEnabled && testDeviceId != null) {
            val testDeviceIds = ArrayList<String>()
            val context = activity.applicationContext
            testDeviceIds.add(testDeviceId)
            val underAgeTag = if (tagForUnderAge == true) 1 else 2
            val debugBuilder = ConsentDebugSettings.Builder(context)
            testDeviceIds.forEach { debugBuilder.addTestDeviceHashedId(it) }
            debugBuilder.setDebugGeography(underAgeTag)
            debugSettings = debugBuilder.build()
        }

        val consent = consentInformation
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .setConsentDebugSettings(debugSettings)
            .build()
        // On success the status is cached and handed to onUpdated.
        val onSuccess = ConsentInformation.OnConsentInfoUpdateSuccessListener {
            consentStatus = consent.consentStatus
            onUpdated?.invoke(consentStatus)
        }
        val onFailure = ConsentInformation.OnConsentInfoUpdateFailureListener { onFailed?.invoke() }
        // The UMP SDK gets the activity here, while the form is loaded with the plain context.
        consent.requestConsentInfoUpdate(activity, params, onSuccess, onFailure)
    }

    /**
     * Returns true when GDPR does not apply. Otherwise every check must pass: PublisherConsent
     * starts with '1' (skipped when debugEnabled), PurposeConsents starts with '1', and
     * VendorConsents or, failing that, VendorLegitimateInterests has a character other than '0' at
     * index 754. For example, "1…", "1…" and an 800-character vendor string with '1' at index 754
     * gives true.
     */
    fun checkAndPromptConsent(acty: Activity): Boolean {
        var storedGdpr = true
        if (gdprApplies(context)) {
            val defaultPref =
                PreferenceManager.getDefaultSharedPreferences(context)

            var isPublisherConsent = true
            if (!debugEnabled) {
                val publisherConsent =
                    defaultPref.getString("IABTCF_PublisherConsent", "")
                isPublisherConsent =
                    publisherConsent != null && publisherConsent.isNotEmpty() && publisherConsent[0] == '1'
            }
            var purposeConsents =
                defaultPref.getString("IABTCF_PurposeConsents", "")
            // A null preference is turned into "" so that the isNotEmpty check guards the
            // indexing.
            if (purposeConsents == null) purposeConsents = ""
            if (isPublisherConsent) isPublisherConsent =
                (purposeConsents.isNotEmpty() && purposeConsents[0] == '1')
            if (isPublisherConsent) {
                val publisherConsentGrantedVendors =
                    defaultPref.getString("IABTCF_VendorConsents", "")
                // A string shorter than 755 characters counts as no consent and never reaches the
                // index.
                isPublisherConsent =
                    ((publisherConsentGrantedVendors != null && !publisherConsentGrantedVendors.isEmpty() && publisherConsentGrantedVendors.length >= 755
                            && publisherConsentGrantedVendors[754] != '0'))
                // Legitimate interest is consulted only when the vendor-consent check failed.
                if (!isPublisherConsent) {
                    val publisherConsentLegitimateInterests =
                        defaultPref.getString("IABTCF_VendorLegitimateInterests", "")
                    isPublisherConsent =
                        ((publisherConsentLegitimateInterests != null
                                && !publisherConsentLegitimateInterests.isEmpty()
                                && publisherConsentLegitimateInterests.length >= 755
                                && publisherConsentLegitimateInterests[754] != '0'))
                }
            }
            storedGdpr = isPublisherConsent
        }

        // The notice appears only when the consent above is not enough.
        if (!storedGdpr) {
            val pref = acty.getSharedPreferences("com.bratafen.rateapp.rate", Context.MODE_PRIVATE)
            // A stored value of 1 suppresses the notice. 0 means it was never shown. The first
            // display writes -1 and offers only Ok, and later displays also offer the never-show
            // button.
            if (pref.getInt("com.bratafen.gdpr.nmgm", 0) != 1) {
                val dialog = AlertDialog.Builder(acty)
                dialog.setTitle(R.string.gdpr_title)
                dialog.setMessage(R.string.after_message)
                dialog.setPositiveButton("Ok", ConsentDialogClickListener(0, pref))
                if (pref.getInt("com.bratafen.gdpr.nmgm", 0) == 0) {
                    // Written before show(), so the next call sees -1 and adds the negative
                    // button.
                    pref.edit().putInt("com.bratafen.gdpr.nmgm", -1).apply()
                } else {
                    dialog.setNegativeButton(R.string.gdpr_never_show, ConsentDialogClickListener(1, pref))
                }
                dialog.create().show()
            }
        }
        return storedGdpr
    }

    /**
     * Picks one of three paths: apply stored consent when no form is needed, load the UMP form
     * when one is available, or fall back to the local dialog. Any exception reports false.
     */
    fun refreshConsentStatus(forceShow: Boolean, storedGdpr: Boolean) {
        if (activity != null) {
            val consent = consentInformation
            val status = consent.consentStatus
            try {
                val defaultPref = PreferenceManager.getDefaultSharedPreferences(context)
                var purposeConsents = defaultPref.getString("IABTCF_PurposeConsents", "")
                if (purposeConsents == null) {
                    purposeConsents = ""
                }

                val isGdpr = gdprApplies(context)

                // True when not forced and canSkipConsentForm is false. For example, status
                // NOT_REQUIRED with forceShow false gives canSkip false, so formNotNeeded is true
                // and stored consent is applied.
                val formNotNeeded = !forceShow && !canSkipConsentForm(null)

                if (formNotNeeded) {
                    val hasExisting = purposeConsents.isEmpty() == false
                    // When GDPR does not apply and this is false, applyStoredConsent gets
                    // limitAdTracking false and grants every flag.
                    val keepExisting = storedGdpr && hasExisting && status == ConsentInformation.ConsentStatus.UNKNOWN
                    applyStoredConsent(purposeConsents, isGdpr || keepExisting)
                } else if (consent.isConsentFormAvailable) {
                    loadConsentForm(forceShow, isGdpr)
                    // Returns without notifying here; the form callback takes over from this
                    // point.
                    return
                } else {
                    val result = showGdprDialog(forceShow, isGdpr)
                    // The dialog path reports as soon as the dialog is built, not when it is
                    // dismissed.
                    notifyConsentResult(result)
                    return
                }

                // Reached only on the stored-consent path.
                notifyConsentResult(true)
            } catch (e: Exception) {
                e.printStackTrace()
                notifyConsentResult(false)
            }
        }
    }

    /**
     * Returns true when the status is 2, or when it is 3 and IABTCF_AddtlConsent is empty or its
     * version field before the first "~" is below 2. For example, "1~7.12" gives true and
     * "2~7.12~dv." gives false. A version that does not parse is swallowed and gives false. With
     * no cached status, a fresh request is only queued, and the status is read straight away, so
     * the value can predate that request.
     */
    fun canSkipConsentForm(acty: Activity?): Boolean {
        // A cached status wins over the live one.
        var status = consentStatus
        if (status == null) {
            val consent = consentInformation
            val target = acty ?: activity
            if (target != null) {
                requestConsentInfo(target, null, null)
            }
            status = consent.consentStatus
        }
        if (status == ConsentInformation.ConsentStatus.REQUIRED) {
            return true
        } else if (status == ConsentInformation.ConsentStatus.OBTAINED) {
            val defaultPref =
                PreferenceManager.getDefaultSharedPreferences(context)
            val acConsent = defaultPref.getString("IABTCF_AddtlConsent", "")
            if (acConsent != null && !acConsent.isEmpty()) {
                try {
                    val parts = acConsent.split("~")
                    if (Integer.parseInt(parts[0]) < 2) {
                        return true
                    }
                } catch (ignored: Exception) {
                }
            } else {
                return true
            }
        }
        return false
    }

    fun loadConsentForm(forceShow: Boolean, storedGdpr: Boolean) {
        // One callback serves both outcomes: it handles the loaded form and the load failure.
        val formListener = ConsentFormShowCallback(this, storedGdpr, forceShow)

        // The same listener object is passed as both the success and the failure listener, and it
        // carries storedGdpr and forceShow on to the next step.
        UserMessagingPlatform.loadConsentForm(
            context,
            formListener,
            formListener
        )
    }

    fun notifyConsentResult(result: Boolean) {
        val host = activity
        // Only a host that implements ConsentCallback hears about the outcome; other activities
        // are ignored.
        if (host != null && host is ConsentCallback) {
            val status = consentInformation.consentStatus
            // The value sent comes from the live status: NOT_REQUIRED or OBTAINED gives true, and
            // anything else gives false.
            val success = status == ConsentInformation.ConsentStatus.NOT_REQUIRED || status == ConsentInformation.ConsentStatus.OBTAINED
            host.onResult(success)
        }
    }

    suspend fun sendForgetRequest(userId: String): Boolean {

        return try {
            val packageName = context.packageName
            // Form-encoded body; for package "a.b" and id "42" this is "app=a.b&tp=g&id=42".
            val cmpData =
                "app=" + Uri.encode(packageName) +
                        "&tp=g&id=" + userId
            val http = NetworkHelper(context)
            // The request runs on the IO dispatcher, so the calling coroutine's thread is not
            // blocked while retries happen.
            val response = withContext(Dispatchers.IO) {
                RetryingHttpRequest(
                    null,
                    http,
                    forgetUrl,
                    3,
                    2000,
                    20000,
                    false,
                    emptyMap(),
                    "POST",
                    cmpData,
                ).invoke()
            }
            // Only exactly 200 counts as success; any other code returns false without touching
            // the installation.
            val success = response.code == 200
            if (success) {
                // Suspends until the installation delete finishes, and returns whatever
                // TaskResultListener resumes the continuation with.
                suspendCoroutine<Boolean> { continuation ->
                    FirebaseInstallations.getInstance().delete()
                        .addOnCompleteListener(TaskResultListener(0, continuation))
                }
            } else {
                false
            }
        } catch (e: Exception) {
            // Any exception, including network failure, returns false. Cancellation propagates.
            if (e is CancellationException) throw e
            false
        }
    }

    /**
     * With limitAdTracking false, every flag is granted and the result is true. Otherwise the
     * given string, or the stored PurposeConsents when none is given, decides. An empty string
     * denies every flag and gives false, and any other string gives true even when every flag ends
     * up false.
     */
    fun applyStoredConsent(stored: String?, limitAdTracking: Boolean): Boolean {
        if (!limitAdTracking) {
            applyConsentSettings(activity, true, true, true, true)
            return true
        }
        var purposeConsents = stored
        if (purposeConsents == null) {
            purposeConsents = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("IABTCF_PurposeConsents", "")
            if (purposeConsents == null) {
                purposeConsents = ""
            }
        }

        if (purposeConsents.isEmpty()) {
            applyConsentSettings(activity, false, false, false, false)
            return false
        }

        // Indexes are zero-based. For "1011001011", analytics and personal are true (indexes 0 and
        // 9), marketing is true (0, 2, 6, 8, 9) and nonPersonal is true (0). A string shorter than
        // 10 characters leaves all but nonPersonal false.
        val analytics = purposeConsents.isNotEmpty() &&
                purposeConsents.length >= 10 &&
                purposeConsents[0] == '1' && purposeConsents[9] == '1'
        val marketing = purposeConsents.isNotEmpty() && purposeConsents.length >= 10 &&
                purposeConsents[0] == '1' &&
                purposeConsents[2] == '1' &&
                purposeConsents[6] == '1' &&
                purposeConsents[8] == '1' &&
                purposeConsents[9] == '1'
        val personal = purposeConsents.isNotEmpty() && purposeConsents.length >= 10 &&
                purposeConsents[0] == '1' && purposeConsents[9] == '1'
        val nonPersonal = purposeConsents.isNotEmpty() && purposeConsents[0] == '1'

        // Needs indexes 0, 2 and 3 plus a length of at least 10, so the index 9 check below cannot
        // go out of range.
        val vendorGranted = nonPersonal && purposeConsents.length >= 10 && purposeConsents[2] == '1' && purposeConsents[3] == '1'

        if (vendorGranted) {
            val defaultPref =
                PreferenceManager.getDefaultSharedPreferences(context)
            // The length checks in the following condition let a short or empty
            // legitimate-interest string count as not granted instead of throwing.
            var itp = defaultPref.getString("IABTCF_PurposeLegitimateInterests", "")
            if (itp == null) itp = ""

            // Each purpose counts when granted by consent or by legitimate interest
            if ((purposeConsents[1] == '1' || itp.length > 1 && itp[1] == '1')
                && (purposeConsents[6] == '1' || itp.length > 6 && itp[6] == '1')
                && (purposeConsents[8] == '1' || itp.length > 8 && itp[8] == '1')
                && (purposeConsents[9] == '1' || itp.length > 9 && itp[9] == '1')
            ) {
                val acConsent = defaultPref.getString("IABTCF_AddtlConsent", "")
                if (acConsent != null && !acConsent.isEmpty() && acConsent.contains("~")) {
                    val parts = acConsent.split("~")
                    if (parts.size > 1) {
                        val vendorList = parts[1]
                        val ids = vendorList.split(".")
                        ids.contains("1301")
                        ids.contains("2878")
                    }
                }
            }
        }
        // Flags go in the order analytics, marketing, personal, nonPersonal.
        applyConsentSettings(activity, analytics, marketing, personal, nonPersonal)
        return true
    }

    /**
     * analytics drives ANALYTICS_STORAGE and Performance, marketing drives AD_STORAGE, and
     * personal drives Crashlytics.
     */
    fun applyConsentSettings(acty: Activity?, analytics: Boolean,
                             marketing: Boolean, personal: Boolean, nonPersonal: Boolean) {
        val analyticsGranted = if (analytics) ConsentStatus.GRANTED else ConsentStatus.DENIED
        val marketingGranted = if (marketing) ConsentStatus.GRANTED else ConsentStatus.DENIED
        val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

        val map = mapOf(
            ConsentType.ANALYTICS_STORAGE to analyticsGranted,
            ConsentType.AD_STORAGE to marketingGranted
        )

        val bundle = Bundle()
        // Turns the mapped status into the lowercase "granted" or "denied" text and stores it in
        // the bundle under the matching key.
        val storagePersonalized = map.get(ConsentType.AD_STORAGE)?.let { storage ->
            when(storage) {
                ConsentStatus.GRANTED -> "granted"
                ConsentStatus.DENIED -> "denied"
            }
        }.also { storage ->
            if(storage != null) { bundle.putString("ad_storage", storage) }
        }

        val storageAnalytics = map.get(ConsentType.ANALYTICS_STORAGE)?.let { storage ->
            when(storage) {
                ConsentStatus.GRANTED -> "granted"
                ConsentStatus.DENIED -> "denied"
            }
        }.also { storage ->
            if(storage != null) { bundle.putString("analytics_storage", storage) }
        }

        val storageUserData = map[ConsentType.AD_USER_DATA]?.let { storage ->
            when(storage) {
                ConsentStatus.GRANTED -> "granted"
                ConsentStatus.DENIED -> "denied"
            }
        }.also { storage ->
            if(storage != null) { bundle.putString("ad_user_data", storage) }
        }

        val storagePersonalization = map[ConsentType.AD_PERSONALIZATION]?.let { storage ->
            when(storage) {
                ConsentStatus.GRANTED -> "granted"
                ConsentStatus.DENIED -> "denied"
            }
        }.also { storage ->
            if(storage != null) { bundle.putString("ad_personalization", storage) }
        }
        // Only the two storage types in the map are passed to Analytics.
        firebaseAnalytics.setConsent(map)

        // Enable analytics collection
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)

        // Crashlytics data collection follows the third flag and is persisted
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(personal)

        // Performance monitoring follows the analytics flag, so a denied analytics purpose also
        // turns it off.
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(analytics)
    }

    /**
     * Applies stored consent with storedGdpr as limitAdTracking and returns that result. For
     * example, storedGdpr false grants every flag and returns true. The informational dialog
     * appears only when forced and an activity is set, and any exception gives false.
     */
    fun showGdprDialog(forceShow: Boolean, storedGdpr: Boolean): Boolean {
        return try {
            val analytics = applyStoredConsent(null, storedGdpr)
            if (forceShow) {
                val acty = activity
                if (acty != null) {
                    val builder = AlertDialog.Builder(acty)
                    builder.setTitle("GDPR")
                    builder.setMessage(R.string.gdpr_message)
                    builder.setPositiveButton("Ok", DismissClickListener(5))
                    builder.create().show()
                }
            }
            analytics
        } catch (e: Exception) {
            false
        }
    }

    /** IABTCF_gdprApplies, stored by the consent SDK in the default SharedPreferences, is 1. */
    private fun gdprApplies(context: Context): Boolean {
        // Reading through the all map accepts either an Int or a String value, where getInt would
        // throw ClassCastException on a String.
        val gdprApplies = PreferenceManager.getDefaultSharedPreferences(context).all["IABTCF_gdprApplies"]
        return gdprApplies == 1 || gdprApplies == "1"
    }
}
