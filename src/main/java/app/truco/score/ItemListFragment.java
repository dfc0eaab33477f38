/*
 * Holds the list of people and what each put in, keeps their running total, and wires the list,
 * the two input fields and five buttons to their listeners. acceptInput adds rows, and
 * updateItems, which other listeners also call, re-sums the amounts and redraws. Both need the
 * view and adapter built in onCreateView. The host activity is checked on attach and released on
 * detach.
 */
package app.truco.score;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratafen.asadoytruco.R;

import java.util.ArrayList;

import ui.MainFragmentListener;

// Fragmento Vaquita: cada fila es una persona y lo que puso.
public class ItemListFragment extends Fragment {

    /**
     * Kept in the fragment, so the list outlives its view when the pager drops it.
     */
    public ArrayList<ResultItem> items = new ArrayList<>();
    /**
     * Created in onCreateView over items; updateItems calls it, so updateItems must not run before
     * the view exists.
     */
    public ResultsAdapter adapter;
    /**
     * Recomputed from items by every updateItems, never adjusted on its own.
     */
    public float total;
    public MainFragmentListener callback;
    public EditText groupNameText;
    public View rootView;

    public ItemListFragment() {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement MainFragmentListener.
            this.callback = (MainFragmentListener) activity;
        } catch (ClassCastException e) {
            // The rethrown exception names the activity, so a wrong host fails at attach rather
            // than later.
            throw new ClassCastException(activity + " must implement MainFragmentListener");
        }
    }

    // Suelta la referencia a la actividad
    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_list_fragment, container, false);
        // A new view gets a new adapter, but the adapter wraps the same items list.
        adapter = new ResultsAdapter(getActivity(), items);
        ListView list = rootView.findViewById(R.id.lista_items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ResultItemClickListener(this));
        // Enter in the name or the amount field accepts the entry, like the accept button.
        EnterKeyListener enterKey = new EnterKeyListener(this, getActivity());
        rootView.findViewById(R.id.edTxtItems).setOnKeyListener(enterKey);
        rootView.findViewById(R.id.edTxtMonto).setOnKeyListener(enterKey);
        // These modes must match the switch in ItemListButtonListener.
        rootView.findViewById(R.id.bt_items_aceptar).setOnClickListener(new ItemListButtonListener(this, 0));
        rootView.findViewById(R.id.bt_items_vaquita).setOnClickListener(new ItemListButtonListener(this, 1));
        rootView.findViewById(R.id.bt_items_limpiar).setOnClickListener(new ItemListButtonListener(this, 2));
        rootView.findViewById(R.id.bt_grupo_grabar).setOnClickListener(new ItemListButtonListener(this, 3));
        rootView.findViewById(R.id.bt_grupo_elegir).setOnClickListener(new ItemListButtonListener(this, 4));
        groupNameText = rootView.findViewById(R.id.edTxtGrupo);
        // Draws the rows and total already in items, for example after the pager rebuilt this
        // view.
        updateItems();
        return rootView;
    }

    /**
     * Adds the typed name with the typed amount; an empty amount counts as 0. An empty name adds
     * nothing and shows the field's error.
     */
    public void acceptInput() {
        EditText nameText = rootView.findViewById(R.id.edTxtItems);
        EditText amountText = rootView.findViewById(R.id.edTxtMonto);
        // Trimmed, so a name of only spaces counts as empty.
        String name = nameText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameText.setError(getString(R.string.item_list_name_error));
            nameText.requestFocus();
            return;
        }
        nameText.setError(null);
        // The amount goes through NumberParser, so "12,50" adds 12.5 and unreadable text adds 0.
        items.add(new ResultItem(name, NumberParser.toFloat(amountText.getText())));
        nameText.setText("");
        amountText.setText("");
        nameText.requestFocus();
        updateItems();
    }

    /**
     * Sums the amounts again and redraws the list and the total.
     */
    public void updateItems() {
        // Summed from scratch, so 0, 100 and 200 give 300, and edits or removals made elsewhere
        // are counted.
        total = 0;
        for (ResultItem item : items) total += item.weight;
        adapter.notifyDataSetChanged();
        ((TextView) rootView.findViewById(R.id.txt_items_total)).setText(getString(R.string.item_list_total, total));
    }
}
