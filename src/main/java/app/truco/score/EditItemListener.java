/*
 * Dialog button handler that writes the edited name and amount back into a ResultItem, then has
 * ItemListFragment re-sum and redraw its list.
 */
package app.truco.score;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Applies the edit dialog of ResultItemClickListener to its item: the new name and the new amount.
 */
public final class EditItemListener implements DialogInterface.OnClickListener {

    public final ItemListFragment fragment;
    public final EditText nameText;
    public final ResultItem item;
    public final EditText amountText;

    public EditItemListener(ItemListFragment fragment, EditText nameText, ResultItem item, EditText amountText) {
        this.fragment = fragment;
        this.nameText = nameText;
        this.item = item;
        this.amountText = amountText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        item.text = nameText.getText().toString();
        // The field was filled with String.format("%.2f"), so the separator may be a comma.
        item.weight = NumberParser.toFloat(amountText.getText());
        // The item is changed in place, so without this the total stays stale: changing 100 to 150
        // would leave it 50 short.
        fragment.updateItems();
    }
}
