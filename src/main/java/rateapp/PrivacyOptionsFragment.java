/*
 * Screen that exists only to show the consent privacy options form.
 */
package rateapp;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.ump.UserMessagingPlatform;

/**
 * Opens the consent privacy options form and goes back once the form is closed.
 */
public class PrivacyOptionsFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dismiss callback ignores formError, so the screen is popped whether or not the form
        // failed.
        UserMessagingPlatform.showPrivacyOptionsForm(requireActivity(),
                formError -> getParentFragmentManager().popBackStack());
    }
}
