/*
 * Handles the two buttons of the settings screen, chosen by action: 0 saves the form to
 * preferences, and any other value refills the form with default amounts. Both walk the same 7 by
 * 4 grid of the ingredient table. A cell with a tag is an EditText whose tag is its preference
 * key; a cell without one is skipped. The listener relies on SettingsFragment.sharedPrefs, which
 * is set when that fragment builds its view.
 */
package app.truco.score;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.bratafen.asadoytruco.R;

public final class SettingsClickListener implements View.OnClickListener {

    public final SettingsFragment fragment;
    public final int action;

    public SettingsClickListener(SettingsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            // Guarda los datos del formulario
            case 0: {
                    SharedPreferences.Editor edit = SettingsFragment.sharedPrefs.edit();
                    // The asado field is stored under key 0, separately from the tagged table
                    // cells.
                    edit.putFloat("0", NumberParser.toFloat(((EditText) fragment.rootView.findViewById(R.id.et_asado)).getText()));
                    if (((RadioGroup) fragment.rootView.findViewById(R.id.unidad_medida)).getCheckedRadioButtonId() == R.id.kilos)
                        edit.putString("un", "kg");
                    else
                        edit.putString("un", "lb");
                    // Guarda la configuracion en las preferencias
                    TableLayout table = fragment.rootView.findViewById(R.id.tabla_ingredientes);
                    for (int f = 0; f < 7; f++) {
                        for (int c = 0; c < 4; c++) {
                            // The table needs at least 7 rows with at least 4 children each, since
                            // every cell of the grid is visited.
                            TableRow row = (TableRow) table.getChildAt(f);
                            String tag = (String) row.getChildAt(c).getTag();
                            if (tag != null)
                                edit.putFloat(tag, NumberParser.toFloat(((EditText) row.getChildAt(c)).getText()));
                        }
                    }
                    // apply writes in the background, and the toast confirms the save right away.
                    edit.apply();
                    Toast.makeText(fragment.getActivity(), R.string.firstSettingMsg, Toast.LENGTH_SHORT).show();
                    return;
            }
            // Reestablece la configuracion a sus valores predeterminados.
            default: {
                    // Defaults follow the unit currently checked on screen, not the stored one,
                    // and nothing is saved until the save button is used.
                    boolean kilos = ((RadioGroup) fragment.rootView.findViewById(R.id.unidad_medida)).getCheckedRadioButtonId() == R.id.kilos;
                    ((EditText) fragment.rootView.findViewById(R.id.et_asado)).setText(SettingsFragment.formatQuantity(!kilos ? "lb" : "kg", 0));
                    TableLayout table = fragment.rootView.findViewById(R.id.tabla_ingredientes);
                    for (int f = 0; f < 7; f++) {
                        for (int c = 0; c < 4; c++) {
                            TableRow row = (TableRow) table.getChildAt(f);
                            String tag = (String) row.getChildAt(c).getTag();
                            if (tag != null)
                                ((EditText) row.getChildAt(c)).setText(SettingsFragment.formatQuantity(!kilos ? "lb" : "kg", Integer.parseInt(tag)));
                        }
                    }
            }
            }
    }
}
