package rateapp;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.google.android.gms.internal.ads.f4;

import common.ConsentError;
import common.ConsentFormImpl;
import common.ConsentFormView;
import common.FormLifecycleCallbacks;
import common.FormTask;
import common.MainThread;
import consent.ConsentFormError;
import consent.ConsentFormLoadListener;
import consent.ConsentUpdateListener;
import host.HostActivity;
import runtime.Preconditions;

/**
 * Listener para el proceso de mostrar el consentimiento
 */
public final class ConsentFormShowCallback implements ConsentUpdateListener, ConsentFormLoadListener {
    public final boolean allowPersonalized;
    public final ConsentManager owner;
    public final boolean forceShow;

    public ConsentFormShowCallback(ConsentManager consentManager, boolean allowPersonalized, boolean forceShow) {
        this.owner = consentManager;
        this.allowPersonalized = allowPersonalized;
        this.forceShow = forceShow;
    }

    /**
     * The error argument is ignored. The result of showGdprDialog is always reported.
     */
    @Override
    public final void onConsentInfoUpdated(ConsentFormError error) {
        ConsentManager consentManager = this.owner;
        Preconditions.checkNotNullParameter("this$0", consentManager);
        consentManager.notifyConsentResult(
                consentManager.showGdprDialog(
                        this.allowPersonalized,
                        this.forceShow));
    }

    @Override
    public final void showConsentForm(ConsentFormImpl form) {
        ConsentManager consentManager = this.owner;
        Preconditions.checkNotNullParameter("this$0", consentManager);
        HostActivity hostActivity = consentManager.activity;
        // Without an activity nothing is shown and no result is reported.
        if (hostActivity != null) {
            ConsentResultHandler resultHandler =
                    new ConsentResultHandler(
                            consentManager,
                            this.allowPersonalized,
                            this.forceShow
                    );
            Handler mainHandler = MainThread.handler;
            // This check runs before the shown flag is touched, so a call off the main thread
            // throws without using up the single show.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Method must be call on main thread.");
            }
            ConsentFormError error;
            // compareAndSet lets only the first call through. Later calls get error code 3 through
            // the result handler instead of a second dialog.
            if (!form.shown.compareAndSet(false, true)) {
                // el formulario solo puede mostrarse una vez
                error = new ConsentError(!form.isPrivacyOptionsForm ? "ConsentForm#show can only be invoked once."
                        : "Privacy options form is being loading. Please try again later.", 3).toFormError();
            } else {
                ConsentFormView formView = form.formView;
                f4 controller = formView.controller;
                FormTask task = new FormTask(controller, 0);
                formView.handler.post(task);
                FormLifecycleCallbacks callbacks = new FormLifecycleCallbacks(form, hostActivity);
                form.application.registerActivityLifecycleCallbacks(callbacks);
                form.lifecycleCallbacks.set(callbacks);
                form.activityHolder.activity = hostActivity;
                Dialog dialog = new Dialog(hostActivity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(form.formView);
                // The dialog cannot be cancelled, so it closes only through the form.
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setLayout(-1, -1);
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setFlags(16777216, 16777216);
                    // The listener is set before show, so a dismissal right after showing still
                    // reaches the handler.
                    form.dismissListener.set(resultHandler);
                    dialog.show();
                    form.dialog = dialog;
                    form.formView.dispatchEvent("UMP_messagePresented", "");
                    return;
                }
                // Reached only when the window is null. The shown flag stays set, so the form
                // cannot be shown again.
                error = new ConsentError("Activity with null windows is passed in.", 3).toFormError();
            }
            resultHandler.handleConsentResult(error);
        }
    }
}
