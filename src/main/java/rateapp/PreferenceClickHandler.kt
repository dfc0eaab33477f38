package rateapp

import B1.y3_2

import android.content.Context
import android.view.Gravity
import android.widget.Toast

import androidx.preference.Preference

import com.google.android.gms.internal.measurement.p0_2
import com.google.firebase.analytics.FirebaseAnalytics
import com.bratafen.asadoytruco.ActivityPref
import com.bratafen.asadoytruco.MyApp

/**
 * type 0 requests consent, 1 accepts the privacy policy, and any other value requests data
 * deletion.
 */
class PreferenceClickHandler(val fragment: SettingsFragment, val type: Int):
    Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        return when (type){
            0 -> {
                // This throws ClassCastException unless the host activity is both
                // OnGdprConsentChange and ActivityPref.
                val activity = fragment.activity as OnGdprConsentChange as ActivityPref
                // The flag is set first because it is passed straight into requestConsent.
                activity.bgcFlag = true
                (activity.application as MyApp).consentManager
                    .requestConsent(activity.bgcFlag, activity)
                // Returning true marks the click as handled.
                true
            }
            1 -> {
                val service = k2.g_2.c().b(O2.d_2::class.java) as O2.c_2
                y3_2.e(L0.g_2(2, service), service.h)
                val measurement = FirebaseAnalytics.getInstance(fragment.activity as Context).a
                measurement.f(p0_2(measurement))
                // Fails when the host activity is not an OnGdprConsentChange.
                fragment.activity as OnGdprConsentChange
                val toast = Toast.makeText(fragment.context, R.string.xaccept_privacy_policy, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER , 0 , 0)
                toast.show()
                true
            }
            else -> {
                ((fragment.activity as OnGdprConsentChange as ActivityPref).application as MyApp).consentManager.run{
                    // The toast is shown at once and then handed to RequestDataDeletion with the
                    // consent manager.
                    val toast = Toast.makeText(this.context, R.string.request_data_deletion_under_analysis, Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER , 0 , 0)
                    toast.show()

                    (k2.g_2.c().b(O2.d_2::class.java) as O2.c_2).d()
                        .k(RequestDataDeletion(this, toast))
                }
                true
            }
        }
    }
}
