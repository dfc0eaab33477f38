/*
 * When a row of the ItemListFragment list is tapped and consent is confirmed, opens an edit dialog
 * filled from the tapped ResultItem's text and weight. The dialog passes the item to
 * ActionClickListener mode 1 on one button, and to EditItemListener, along with both edit fields,
 * on another.
 */
package app.truco.score;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.bratafen.asadoytruco.MyApp;
import com.bratafen.asadoytruco.R;

public final class ResultItemClickListener implements AdapterView.OnItemClickListener
{
    public final ItemListFragment fragment;

    public ResultItemClickListener(final ItemListFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, final int position, long id)
    {
        Activity act = fragment.getActivity();
        boolean consentOK = ((MyApp) act.getApplication()).consentManager.checkAndPromptConsent(act);

        // Without consent the tap opens nothing.
        if(!consentOK) return;

        final ResultItem item = (ResultItem) fragment.adapter.getItem(position);
        float secondaryResult = item.weight;

        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        // Inflated with no parent because setView makes the AlertDialog its container.
        View adLayout = inflater.inflate(R.layout.modify_items_dialog, null);
        final EditText edTxtESC = adLayout.findViewById(R.id.edtxt_nombre_esc);
        edTxtESC.setText(item.text);

        final EditText edTxtSR = adLayout.findViewById(R.id.edtxt_score);
        // Two decimals in the default locale: a weight of 12.5 shows as 12.50, or as 12,50 where
        // the comma is the decimal separator.
        edTxtSR.setText(String.format("%.2f", secondaryResult));

        new AlertDialog.Builder(act)
                .setTitle(fragment.getString(R.string.list_item_edit_dialog_title))
                .setView(adLayout)
                .setNegativeButton(fragment.getString(R.string.list_item_replace_dialog), new ActionClickListener(fragment, item, 1))
                .setPositiveButton(fragment.getString(R.string.list_item_modify_dialog), new EditItemListener(fragment, edTxtESC, item, edTxtSR))
                .setNeutralButton(fragment.getString(R.string.dialog_cancel), new DismissClickListener(3))
                .show();
    }
}
