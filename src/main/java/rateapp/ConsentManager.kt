package rateapp

import B1.y3_2

import J.i0_2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper

import com.google.android.gms.internal.ads.ay
import com.google.android.gms.internal.ads.mw
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.gms.internal.measurement.k0_2
import com.google.android.gms.internal.measurement.o0_2
import com.google.firebase.analytics.FirebaseAnalytics

import e.o_2
import e0.A_2

import java.util.concurrent.Executor

import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine

import n2.a_2
import n2.b_2

import z1.S_2
import z1.V_2
import z1.W_2
import z1.z_2

class ConsentManager(private val context: Context, private val forgetUrl: String) {

    private val consentInformation = (z1.c_2.e(context).l as S_2).zza_2() as W_2
    private val debugEnabled: Boolean = false
    private val testDeviceId: String? = null
    private val tagForUnderAge: Boolean? = null
    var activity: o_2? = null
    var consentStatus: Int? = null

    /**
     * The first call, with no cached consentStatus, fetches consent info before deciding. Later
     * calls go straight to the refresh with storedGdpr false.
     */
    fun requestConsent(forceShow: Boolean, acty: o_2) {
        activity = acty
        if (consentStatus != null) {
            refreshConsentStatus(forceShow, false)
        } else {
            requestConsentInfo(
                acty,
                ConsentFormShowCallback(this, forceShow),
                ConsentRejectLambda(this, forceShow)
            )
        }
    }

    fun requestConsentInfo(activity: Activity, onUpdated: ((Any?) -> Unit)?, onFailed: (() -> Unit)?) {
        var debugSettings: C.g_2? = null
        // Both fields are fixed to false and null above, so no debug settings are built and
        // params.c stays null.
        if (debugEnabled && testDeviceId != null) {
            val testDeviceIds = ArrayList<String>()
            val context = activity.applicationContext
            testDeviceIds.add(testDeviceId)
            // An under-age tag of true maps to 1. False or null maps to 2.
            val underAgeTag = if (tagForUnderAge == true) 1 else 2
            val isTestDevice = ay.k0() || testDeviceIds.contains(z_2.G(context))
            debugSettings = C.g_2(0, 0)
            debugSettings.s = isTestDevice
            debugSettings.r = underAgeTag
        }

        val consent = consentInformation
        val params = g2.b_2()
        params.a = false
        params.b = null
        params.c = debugSettings
        val onSuccess = g0.a_2(this, 7, onUpdated)
        val onFailure = O.d_2(16, onFailed)
        // The flag is set under the consent object's own lock before the request is queued on its
        // executor.
        synchronized(consent.d) {
            consent.e = true
        }
        val requester = consent.b
        val request = i0_2(requester, activity, params, onSuccess, onFailure)
        (requester.u as Executor).execute(request)
    }

    /**
     * Outside GDPR this returns true, because storedGdpr starts true. Inside GDPR it needs
     * publisher consent, purpose 1 consent, and vendor consent or legitimate interest.
     */
    fun checkAndPromptConsent(acty: Activity): Boolean {
        val context = context
        var storedGdpr = true
        if (z1.g_2.f(context)) {
            val defaultPref =
                context.getSharedPreferences(A_2.a(context), 0)

            var isPublisherConsent = true
            // In debug mode the publisher consent check is skipped and counts as granted.
            if (!debugEnabled) {
                val publisherConsent =
                    defaultPref.getString("IABTCF_PublisherConsent", "")
                isPublisherConsent =
                    publisherConsent != null && publisherConsent.isNotEmpty() && publisherConsent[0] == '1'
            }
            var isPurposeConsent =
                defaultPref.getString("IABTCF_PurposeConsents", "")
            if (isPurposeConsent == null) isPurposeConsent = ""
            if (isPublisherConsent) isPublisherConsent =
                (isPurposeConsent.isNotEmpty() && isPurposeConsent[0] == '1')
            if (isPublisherConsent) {
                val publisherConsentGrantedVendors =
                    defaultPref.getString("IABTCF_VendorConsents", "")
                // The string must have at least 755 characters so index 754 can be read. Any
                // character other than '0' counts as granted. A shorter or empty string counts as
                // denied and falls back to legitimate interests.
                isPublisherConsent =
                    ((publisherConsentGrantedVendors != null && !publisherConsentGrantedVendors.isEmpty() && publisherConsentGrantedVendors.length >= 755
                            && publisherConsentGrantedVendors[754] != '0'))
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

        // The dialog is skipped only when the flag is 1. On the first showing (0) the flag moves
        // to -1 and no second button is offered. Every later showing adds the "never show" button.
        if (!storedGdpr) {
            val pref = acty.getSharedPreferences("com.bratafen.rateapp.rate", 0)
            if (pref.getInt("com.bratafen.gdpr.nmgm", 0) != 1) {
                val dialog = mw(acty)
                val dialogParams = dialog.t as e.h_2
                dialogParams.d = dialogParams.a.getText(R.string.gdpr_title)
                dialogParams.f = dialogParams.a.getText(R.string.after_message)
                dialogParams.g = "Ok"
                dialogParams.h = ConsentDialogClickListener(0, pref)
                if (pref.getInt("com.bratafen.gdpr.nmgm", 0) == 0) {
                    pref.edit().putInt("com.bratafen.gdpr.nmgm", -1).apply()
                } else {
                    dialogParams.i = dialogParams.a.getText(R.string.gdpr_never_show)
                    dialogParams.j = ConsentDialogClickListener(1, pref)
                }
                dialog.h().show()
            }
        }
        return storedGdpr
    }

    fun refreshConsentStatus(forceShow: Boolean, storedGdpr: Boolean) {
        val context = context
        if (activity != null) {
            val consent = consentInformation
            val status = consent.a()
            try {
                val defaultPref = context.getSharedPreferences(A_2.a(context), 0)
                var purposeConsents = defaultPref.getString("IABTCF_PurposeConsents", "")
                if (purposeConsents == null) {
                    purposeConsents = ""
                }

                val isGdpr = z1.g_2.f(context)

                val formNotNeeded = !forceShow && !canSkipConsentForm(null)

                if (formNotNeeded) {
                    val hasExisting = purposeConsents.isEmpty() == false
                    // With a status of 0, stored GDPR data and a non-empty purpose string,
                    // limiting stays on even outside GDPR.
                    val keepExisting = storedGdpr && hasExisting && status == 0
                    // Passing false here grants all four flags without reading the purpose string.
                    applyStoredConsent(purposeConsents, isGdpr || keepExisting)
                } else if (consent.c.b.get() != null) {
                    loadConsentForm(forceShow, isGdpr)
                    return
                } else {
                    val result = showGdprDialog(forceShow, isGdpr)
                    notifyConsentResult(result)
                    return
                }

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
     * no cached status, a fresh request is only queued, and consent.a() is read straight away, so
     * the value can predate that request.
     */
    fun canSkipConsentForm(acty: Activity?): Boolean {
        var status = consentStatus
        if (status == null) {
            val consent = consentInformation
            val target = acty ?: activity
            if (target != null) {
                requestConsentInfo(target, null, null)
            }
            status = consent.a()
        }
        // 2: consent required, 3: consent obtained
        if (status == 2) {
            return true
        } else if (status == 3) {
            val defaultPref =
                context.getSharedPreferences(A_2.a(context), 0)
            val acConsent = defaultPref.getString("IABTCF_AddtlConsent", "")
            if (acConsent != null && !acConsent.isEmpty()) {
                try {
                    val parts = K3.h_2.b0(acConsent, arrayOf("~"))
                    if (Integer.parseInt(parts[0] as String) < 2) {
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
        val onConsentFormLoadSuccessListener = ConsentFormLoadListener(this, storedGdpr, forceShow)
        val onConsentFormLoadFailureListener = ConsentFormLoadListener(this, forceShow, storedGdpr)

        val formLoader = (z1.c_2.e(context).f as S_2).zza_2() as z1.m_2
        // This throws off the main thread. The check comes after the loader lookup, so that lookup
        // runs on any thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalStateException("Method must be call on main thread.")
        }
        val form = formLoader.b.get() as z1.n_2?
        if (form == null) {
            // With no form to build, the failure listener receives an error with code 3 instead of
            // an exception.
            onConsentFormLoadFailureListener.a(V_2("No available form can be built.", 3).a())
        } else {
            val formBuilder = formLoader.a.zza_2() as W1_2
            formBuilder.t = form
            ((formBuilder.e().v as S_2).zza_2() as z1.k_2).a(
                onConsentFormLoadSuccessListener,
                onConsentFormLoadFailureListener
            )
        }
    }

    /**
     * The reported value depends only on the current consent status (1 or 3). The result argument
     * does not change it.
     */
    fun notifyConsentResult(result: Boolean) {
        val host = activity
        if (host != null && host is ConsentCallback) {
            val status = consentInformation.a()
            // 1: consent not required, 3: consent obtained
            val success = status == 1 || status == 3
            host.onResult(success)
        }
    }

    suspend fun sendForgetRequest(userId: String): Boolean {
        val context = context

        return try {
            // The body has the form "app=<encoded package>&tp=g&id=<userId>".
            val packageName = context.packageName
            val cmpData =
                "app=" + K3.h_2.f0(packageName) +
                        "&tp=g&id=" + userId
            val http = NetworkHelper(context)
            val response = withContext(http.dispatchers.r) {
                RetryingHttpRequest(
                    null,
                    http,
                    forgetUrl,
                    3,
                    2000,
                    20000,
                    false,
                    v3.m_2.r,
                    "POST",
                    cmpData,
                    null
                ).invoke()
            }
            // Only a 200 response counts. Success then waits for the installations task and
            // returns its completion result.
            val success = response.statusCode == 200
            if (success) {
                suspendCoroutine<Boolean> { continuation ->
                    val installations = k2.g_2.c().b(O2.d_2::class.java) as O2.c_2
                    y3_2.e(L0.g_2(2, installations), installations.h)
                        .k(ContinuationCompleteListener(0, continuation))
                }
            } else {
                false
            }
        } catch (e: Exception) {
            // Any exception, including network failure, returns false.
            false
        }
    }

    fun applyStoredConsent(stored: String?, limitAdTracking: Boolean): Boolean {
        if (!limitAdTracking) {
            applyConsentSettings(activity, true, true, true, true)
            return true
        }
        val context = context
        var purposeConsents = stored
        if (purposeConsents == null) {
            purposeConsents = context.getSharedPreferences(A_2.a(context), 0)
                .getString("IABTCF_PurposeConsents", "")
            if (purposeConsents == null) {
                purposeConsents = ""
            }
        }

        // An empty purpose string denies everything and returns false. Any other string returns
        // true, whatever flags it yields.
        if (purposeConsents.isEmpty()) {
            applyConsentSettings(activity, false, false, false, false)
            return false
        }

        // Character i of the TCF purpose string holds purpose i+1. "1111111111" sets all four
        // flags, and "1000000001" sets all but marketing.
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

        val vendorGranted = nonPersonal && purposeConsents[2] == '1' && purposeConsents[3] == '1'

        if (vendorGranted) {
            val defaultPref =
                context.getSharedPreferences(A_2.a(context), 0)
            var itp = defaultPref.getString("IABTCF_PurposeLegitimateInterests", "")
            if (itp == null) itp = ""

            // Each purpose counts when granted by consent or by legitimate interest
            if ((purposeConsents[1] == '1' || itp.isNotEmpty() && itp[1] == '1')
                && (purposeConsents[6] == '1' || itp.isNotEmpty() && itp[6] == '1')
                && (purposeConsents[8] == '1' || itp.isNotEmpty() && itp[8] == '1')
                && (purposeConsents[9] == '1' || itp.isNotEmpty() && itp[9] == '1')
            ) {
                val acConsent = defaultPref.getString("IABTCF_AddtlConsent", "")
                if (acConsent != null && !acConsent.isEmpty() && K3.h_2.N(acConsent, "~")) {
                    val parts = K3.h_2.b0(acConsent, arrayOf("~"))
                    if (parts.size > 1) {
                        val vendorList = parts[1]
                        val ids = K3.h_2.b0(vendorList as CharSequence, arrayOf("."))
                        ids.contains("1301")
                        ids.contains("2878")
                    }
                }
            }
        }
        applyConsentSettings(activity, analytics, marketing, personal, nonPersonal)
        return true
    }

    fun applyConsentSettings(acty: Activity?, analytics: Boolean,
                             marketing: Boolean, personal: Boolean, nonPersonal: Boolean) {
        val analyticsGranted = if (analytics) a_2.GRANTED else a_2.DENIED
        val marketingGranted = if (marketing) a_2.GRANTED else a_2.DENIED
        val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

        // Only analytics_storage and ad_storage are mapped, so the ad_user_data and
        // ad_personalization keys are never put into the bundle.
        val map = mapOf(
            b_2.ANALYTICS_STORAGE to analyticsGranted,
            b_2.AD_STORAGE to marketingGranted
        )

        val bundle = Bundle()
        val storagePersonalized = map.get(b_2.AD_STORAGE)?.let { storage ->
            when(storage) {
                a_2.GRANTED -> "granted"
                a_2.DENIED -> "denied"
            }
        }.also { storage ->
            if(storage != null) { bundle.putString("ad_storage", storage) }
        }

        val storageAnalytics = map.get(b_2.ANALYTICS_STORAGE)?.let { storage ->
            when(storage) {
                a_2.GRANTED -> "granted"
                a_2.DENIED -> "denied"
            }
        }.also { storage ->
            if(storage != null) { bundle.putString("analytics_storage", storage) }
        }

        val storageUserData = map[b_2.AD_USER_DATA]?.let { storage ->
            when(storage) {
                a_2.GRANTED -> "granted"
                a_2.DENIED -> "denied"
            }
        }.also { storage ->
            if(storage != null) { bundle.putString("ad_user_data", storage) }
        }

        val storagePersonalization = map[b_2.AD_PERSONALIZATION]?.let { storage ->
            when(storage) {
                a_2.GRANTED -> "granted"
                a_2.DENIED -> "denied"
            }
        }.also { storage ->
            if(storage != null) { bundle.putString("ad_personalization", storage) }
        }
        val measurement = firebaseAnalytics.a
        measurement.f(k0_2(measurement, bundle, 2))

        // Enable analytics collection
        val collectionEnabled: Boolean? = true
        val measurementClient = firebaseAnalytics.a
        measurementClient.f(o0_2(measurementClient, collectionEnabled, 0))

        // Crashlytics data collection follows the third flag and is persisted
        val crashlyticsCore = t2.c_2.a().a
        val crashlyticsEnabled: Boolean? = personal
        val arbiter = crashlyticsCore.b
        synchronized(arbiter) {
            arbiter.f = false
            arbiter.g = crashlyticsEnabled
            val editor = arbiter.a.edit()
            editor.putBoolean("firebase_crashlytics_collection_enabled", personal)
            editor.apply()
            synchronized(arbiter.c) {
                // The collection state is updated under the arbiter's inner lock. Going to enabled
                // completes the pending task once. Going to disabled replaces it with a new one.
                if (arbiter.a()) {
                    if (!arbiter.e) {
                        arbiter.d.c(null)
                        arbiter.e = true
                    }
                } else if (arbiter.e) {
                    arbiter.d = E1.j_2()
                    arbiter.e = false
                }
            }
        }

        (k2.g_2.c().b(T2.b_2::class.java) as T2.b_2).a(analytics)

        if (acty != null && acty is ConsentCallback) acty as ConsentCallback
    }

    /**
     * Stored consent is applied first. The informational dialog is shown only when forced and an
     * activity is attached. The method returns the applyStoredConsent result, or false on an
     * exception.
     */
    fun showGdprDialog(forceShow: Boolean, storedGdpr: Boolean): Boolean {
        return try {
            val analytics = applyStoredConsent(null, storedGdpr)
            if (forceShow) {
                val acty = activity
                if (acty != null) {
                    val builder = mw(acty)
                    val dialogParams = builder.t as e.h_2
                    dialogParams.d = "GDPR"
                    dialogParams.f = dialogParams.a.getText(R.string.gdpr_message)
                    dialogParams.g = "Ok"
                    dialogParams.h = q3.o_2(5)
                    builder.h().show()
                }
            }
            analytics
        } catch (e: Exception) {
            false
        }
    }

}
