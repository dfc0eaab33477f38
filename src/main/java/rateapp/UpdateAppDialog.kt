/*
 * Dialog that asks the user to update the app. onCreateDialog picks the message from the timestamp
 * argument and hands the dialog, the fragment and the timestamp to UpdateDialogShowListener, which
 * wires the buttons back to onUpdateChosen. With the default state either button finishes the
 * activity, and cancelling finishes it in every state. Otherwise the choice is logged to Firebase
 * Analytics, the timestamp is saved, and only the dialog closes.
 */
package rateapp

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Asks the user to update the app. The TIMESTAMP_KEY argument picks the message, and DEFAULT_STATE
 * (-1) selects appMustBeUpdated.
 */
class UpdateAppDialog : DialogFragment() {
    lateinit var mFirebaseAnalytics: FirebaseAnalytics

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Bundle.getLong returns 0 for a missing key, which is not DEFAULT_STATE.
        val timestamp = requireArguments().getLong(TIMESTAMP_KEY)
        val msjResources = if (timestamp == DEFAULT_STATE) R.string.appMustBeUpdated else R.string.xapp_must_update
        val alertBuilder = AlertDialog.Builder(activity).apply {
            setMessage(msjResources)
            // The buttons get null listeners here. The show listener receives the dialog, this
            // fragment and the timestamp.
            setPositiveButton("si", null)
            setNegativeButton("no", null)
            setTitle(R.string.actualizarApp)
        }
        val dialog = alertBuilder.create()
        // Attached before show, since the buttons it wires exist only once the dialog is shown.
        dialog.setOnShowListener(UpdateDialogShowListener(dialog, this, timestamp))
        // onUpdateChosen reads this field, so it must not run before onCreateDialog.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity())
        return dialog
    }

    fun onUpdateChosen(accepted: Boolean, timestamp: Long) {
        val extraParams = Bundle()
        val goToMarketIntent = Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + requireActivity().packageName))
        // With DEFAULT_STATE nothing is saved or logged.
        if (timestamp == DEFAULT_STATE) {
            if (accepted) {
                // resolveActivity returns null when no installed app handles the market: scheme,
                // so the toast is shown instead of an exception from startActivity.
                if (goToMarketIntent.resolveActivity(requireActivity().packageManager) != null) {
                    requireActivity().startActivity(goToMarketIntent)
                } else {
                    Toast.makeText(requireActivity(), R.string.cantStartGooglePlay, Toast.LENGTH_SHORT).show()
                }
            }
            // Failures while finishing are swallowed, so dismiss below still runs.
            try {
                // The app cannot be used without the update, so closing the dialog closes it.
                activity?.finish()
            } catch(ex : Exception){}
        } else {
            // The content type records whether the user accepted, so both outcomes are counted
            // under one actualizar_app event.
            extraParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE,
                if (accepted) "SI_quiero_actualizar_app" else "NO_quiero_actualizar_app")
            if (accepted) {
                if (goToMarketIntent.resolveActivity(requireActivity().packageManager) != null) {
                    requireActivity().startActivity(goToMarketIntent)
                } else {
                    Toast.makeText(requireActivity(), R.string.cantStartGooglePlay, Toast.LENGTH_SHORT).show()
                }
            }
            // The timestamp is stored whether the user accepted or declined.
            saveRateForApp(timestamp)
            mFirebaseAnalytics.logEvent("actualizar_app", extraParams)
        }
        // The dialog is dismissed on every path.
        this.dismiss()
    }

    /**
     * Cancelling bypasses onUpdateChosen, so nothing is saved or logged, even with a real
     * timestamp.
     */
    override fun onCancel(dialogInterface: DialogInterface){
        try {
            // Cancelling the dialog closes the app.
            activity?.finish()
        }catch (ex: Exception){

        }
    }

    /**
     * Without a context nothing is saved. apply() writes asynchronously.
     */
    private fun saveRateForApp(rateFor : Long){
        // context is null once the fragment is detached; the elvis return then skips the write.
        val sharedPref = this.context?.getSharedPreferences(
            FILE_RATE, Context.MODE_PRIVATE)?.edit()?: return
        with (sharedPref) {
            putLong(RATE_ONCE_KEY, rateFor)
            apply()
        }
    }

    companion object {
        /**
         * Private, so code that wants the must-update message passes -1L under TIMESTAMP_KEY
         * itself.
         */
        private const val DEFAULT_STATE = -1L
        const val FILE_RATE = "com.bratafen.rateapp.rate"
        const val TIMESTAMP_KEY = "com.bratafen.rateapp.msj"
        /**
         * saveRateForApp stores the timestamp under this key in the FILE_RATE preferences file.
         */
        const val RATE_ONCE_KEY = "com.bratafen.rateapp.una"
    }
}
