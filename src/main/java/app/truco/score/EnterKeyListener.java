/*
 * Handles key events for a view of an ItemListFragment: pressing Enter commits the fragment's
 * pending input through acceptInput and then hides the soft keyboard.
 */
package app.truco.score;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.bratafen.asadoytruco.R;

public final class EnterKeyListener implements View.OnKeyListener
{
    public final ItemListFragment fragment;
    public final Activity activity;

    public EnterKeyListener(final ItemListFragment fragment, final FragmentActivity act)
    {
        this.fragment = fragment;
        activity = act;
    }

    @Override
    public final boolean onKey(View v, final int keyCode, final KeyEvent event)
    {
        boolean handled = false;

        // Only the ACTION_DOWN half of Enter is handled, so acceptInput runs once per press; the
        // matching ACTION_UP and every other key return false and get the default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            fragment.acceptInput();

            // The edTxtItems view supplies the window token that hideSoftInputFromWindow needs.
            View view = activity.findViewById(R.id.edTxtItems);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            handled = true;
        }

        return handled;
    }
}
