/*
 * Handles clicks on settings preferences and picks one of three actions from the type given at
 * construction. Type 0 flags the host activity and asks the app's consent manager for consent
 * again. Type 1 deletes the Firebase installation, resets analytics data and shows a centred
 * toast. Any other type shows a toast and fetches the installation id for ToastTaskListener. Every
 * branch returns true, which marks the click as handled.
 */
package rateapp

import android.content.Context
import android.view.Gravity
import android.widget.Toast

import androidx.preference.Preference

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.installations.FirebaseInstallations
import com.bratafen.asadoytruco.ActivityPref
import com.bratafen.asadoytruco.MyApp

class PreferenceClickHandler(val fragment: SettingsFragment, val type: Int):
    Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        return when (type){
            0 -> {
                // This throws ClassCastException unless the host activity is both
                // GdprConsentListener and ActivityPref.
                val activity = fragment.activity as GdprConsentListener as ActivityPref
                // The flag is set before the call, so requestConsent always receives true.
                activity.bgcFlag = true
                (activity.application as MyApp).consentManager
                    .requestConsent(activity.bgcFlag, activity)
                true
            }
            1 -> {
                val service = FirebaseInstallations.getInstance()
                // delete returns a Task that is not awaited here, so the analytics reset and the
                // toast go ahead without its result.
                service.delete()
                FirebaseAnalytics.getInstance(fragment.activity as Context).resetAnalyticsData()
                // Fails when the host activity is not a GdprConsentListener.
                fragment.activity as GdprConsentListener
                val toast = Toast.makeText(fragment.context, R.string.xaccept_privacy_policy, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER , 0 , 0)
                toast.show()
                true
            }
            else -> {
                ((fragment.activity as GdprConsentListener as ActivityPref).application as MyApp).consentManager.run{
                    // The toast is shown at once and then handed to ToastTaskListener with the
                    // consent manager.
                    val toast = Toast.makeText(this.context, R.string.request_data_deletion_under_analysis, Toast.LENGTH_LONG)
                    // Center gravity with zero offsets puts the toast in the middle of the screen.
                    toast.setGravity(Gravity.CENTER , 0 , 0)
                    toast.show()

                    // The id arrives asynchronously, after the toast is already visible.
                    FirebaseInstallations.getInstance().id
                        .addOnCompleteListener(ToastTaskListener(this, toast))
                }
                true
            }
        }
    }
}
