/*
 * Handles taps on the buttons of an ItemListFragment, with the behaviour fixed by the mode given
 * to the constructor. It reads the fragment's adapter, total, groupNameText and callback directly.
 * Named groups of item texts are stored in the "grp" SharedPreferences file, with the group name
 * as the key and a set of item texts as the value. Splitting the bill hands the items and the
 * total to ActivityResultados through an intent, and choosing a group lists the stored names in a
 * dialog.
 */
package app.truco.score;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bratafen.asadoytruco.ActivityMain;
import com.bratafen.asadoytruco.ActivityResultados;
import com.bratafen.asadoytruco.MyApp;
import com.bratafen.asadoytruco.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Modes: 0 accept, 1 split the bill, 2 clear the list, 3 save the group, and any other value choose
 * a group. Only modes 1 and 3 check consent.
 */
public final class ItemListButtonListener implements View.OnClickListener
{
    public final ItemListFragment fragment;
    public final int mode;

    public ItemListButtonListener(ItemListFragment fragment, final int opcion)
    {
        mode = opcion;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        ArrayList<ResultItem> list;
        int k;

        switch(mode)
        {
            // Commits the pending input, the same call that Enter makes through EnterKeyListener.
            case 0 : fragment.acceptInput();  //boton Aceptar
                break;
            case 1 : Activity act = fragment.getActivity();
                boolean consentOK = ((MyApp) act.getApplication()).consentManager.checkAndPromptConsent(act);

                if(!consentOK) return;

                list = new ArrayList<>(); //boton Vaquita
                k = fragment.adapter.getCount();

                // Splitting needs a non-zero total and at least two items; a single item or a
                // total of 0 shows vaquita_error and starts nothing.
                if(fragment.total == 0 || k < 2) {
                    Toast.makeText(fragment.getActivity(), R.string.vaquita_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Items are copied into an ArrayList of ResultItem, because
                // putParcelableArrayListExtra takes an ArrayList of Parcelable.
                for(int i = 0; i < k; i++) list.add((ResultItem) fragment.adapter.getItem(i));

                // The fragment's callback is cast to ActivityMain to start the activity. The
                // extras are "fragm" = "vaquita", the item list and the total.
                Context context = (ActivityMain) fragment.callback;
                Intent intent = new Intent(context, ActivityResultados.class);
                intent.putExtra("fragm", "vaquita");
                intent.putParcelableArrayListExtra("listaResultado", list);
                intent.putExtra("total", fragment.total);
                context.startActivity(intent);
                break;
            // Shows a dialog titled rate_this_app. OK goes to rateapp.ConsentDialogClickListener
            // mode 2 with the fragment, and cancel goes to DismissClickListener mode 4.
            case 2 : new AlertDialog.Builder(fragment.getActivity()) //boton limpiar lista
                    .setTitle(fragment.getString(R.string.rate_this_app))
                    .setMessage(fragment.getString(R.string.please_rate_app))
                    .setPositiveButton(fragment.getString(R.string.ok), new rateapp.ConsentDialogClickListener(2, fragment))
                    .setNegativeButton(fragment.getString(R.string.dialog_cancel), new DismissClickListener(4))
                    .show();
                break;
            case 3 : Activity ac = fragment.getActivity(); //boton grabar grupo
                boolean groupConsentOK = ((MyApp) ac.getApplication()).consentManager.checkAndPromptConsent(ac);

                if(!groupConsentOK) return;

                // An empty name puts an error on the field, moves focus there and saves nothing.
                String nombre = fragment.groupNameText.getText().toString();
                if(TextUtils.isEmpty(nombre)) {
                    fragment.groupNameText.setError(fragment.getString(R.string.edtxt_group_name_error));
                    fragment.groupNameText.requestFocus();
                    return;
                }

                fragment.groupNameText.setError(null);
                // A HashSet keeps each text once, so duplicate item texts collapse and their order
                // is lost. Saving under an existing name replaces that group.
                Set<String> groupItems = new HashSet<>();
                k = fragment.adapter.getCount();

                for(int i = 0; i < k; i++) groupItems.add(((ResultItem) fragment.adapter.getItem(i)).text.toString());

                fragment.getActivity().getSharedPreferences("grp", Context.MODE_PRIVATE)
                        .edit().putStringSet(nombre, groupItems).apply();
                String msg = fragment.getString(R.string.item_list_group_changes_saved, nombre);
                Toast.makeText(fragment.getContext(), msg, Toast.LENGTH_SHORT).show();
                break;
            default : //boton seleccionar grupo
                SharedPreferences prefs = fragment.getActivity().getSharedPreferences("grp", Context.MODE_PRIVATE);
                Set<String> keys = prefs.getAll().keySet();
                // Every key in the "grp" file is offered as a group.
                String[] grupos = keys.toArray(new String[keys.size()]);

                // -1 means no row starts checked, and the null listener means tapping a row only
                // marks it. Both buttons get GroupChoiceListener with the names array and the
                // preferences: mode 0 for the positive button and 1 for the negative.
                new AlertDialog.Builder(fragment.getActivity())
                        .setTitle(R.string.item_list_group_choice_title)
                        .setSingleChoiceItems(grupos, -1, null)
                        .setPositiveButton(R.string.item_list_group_choice_positive, new GroupChoiceListener(fragment, grupos, prefs, 0))
                        .setNegativeButton(fragment.getString(R.string.item_list_group_choice_negative), new GroupChoiceListener(fragment, grupos, prefs, 1))
                        .show();
        }
    }
}
