/*
 * Handles a dialog button by kind. Kind 0 turns keep-screen-on on for a GameFragment and changes
 * the icon of the MenuItem passed as payload. Any other kind acts on an ItemListFragment. The
 * owner and payload must have the types the kind expects, or the casts throw ClassCastException.
 */
package app.truco.score;

import android.content.DialogInterface;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.bratafen.asadoytruco.R;

public final class ActionClickListener implements DialogInterface.OnClickListener {

    public final Object payload;
    public final int kind;
    public final Fragment owner;

    public ActionClickListener(Fragment owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (kind) {
            case 0: {
                GameFragment fragment = (GameFragment) owner;
                MenuItem item = (MenuItem) payload;
                // The field is written first and then passed in, so the stored flag and the value
                // setKeepScreenOn receives agree.
                fragment.keepScreenOn = true;
                fragment.setKeepScreenOn(fragment.keepScreenOn);
                item.setIcon(R.drawable.ic_light_mode);
                return;
            }
            default: {
                // Any other kind needs an ItemListFragment and a ResultItem. It removes the item and
                // redraws the list.
                ItemListFragment fragment = (ItemListFragment) owner;
                ResultItem item = (ResultItem) payload;
                // Removal goes by equality, so if the list holds equal items only the first match
                // is dropped.
                fragment.items.remove(item);
                fragment.updateItems();
            }
        }
    }
}
