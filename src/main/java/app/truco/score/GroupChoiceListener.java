/*
 * Handles the buttons of a single-choice dialog that lists saved groups, each group stored as a
 * string set in prefs and keyed by its name. Loading a group empties ItemListFragment's list and
 * refills it with the group's names at amount 0, then re-sums and redraws.
 */
package app.truco.score;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * Buttons of the group chooser of ItemListButtonListener. Kind 0 loads the checked group, any other
 * kind closes the dialog.
 */
public final class GroupChoiceListener implements DialogInterface.OnClickListener {

    public final ItemListFragment fragment;
    public final String[] groups;
    public final SharedPreferences prefs;
    public final int kind;

    public GroupChoiceListener(ItemListFragment fragment, String[] groups, SharedPreferences prefs, int kind) {
        this.fragment = fragment;
        this.groups = groups;
        this.prefs = prefs;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                // Read from the dialog's own list view, since onClick's which identifies the
                // button, not the row.
                int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                // Sin grupo marcado no se carga nada.
                if (position == ListView.INVALID_POSITION) return;
                // The group replaces the list: its names, each with an amount of 0.
                Set<String> names = prefs.getStringSet(groups[position], new HashSet<String>());
                fragment.items.clear();
                // Set iteration order is unspecified, so rows need not come back in the order the
                // group was saved.
                for (String name : names) fragment.items.add(new ResultItem(name, 0));
                fragment.updateItems();
                return;
            }
            default:
                dialog.dismiss();
        }
    }
}
