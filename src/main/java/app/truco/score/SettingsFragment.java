/*
 * Shows and edits the per-person amounts used by the asado calculation. onCreateView loads the
 * pref preferences into the asado field, the unit radio group and the tagged EditText cells of the
 * ingredient table. It also wires the save and reset buttons and UnitChangeListener.
 * formatQuantity supplies the default amount for each key, and updateLabels names the units in the
 * row labels. Both are also used by the listeners when the unit changes or defaults are restored.
 */
package app.truco.score;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratafen.asadoytruco.R;

// Fragmento de Configuracion
public class SettingsFragment extends Fragment {

    /**
     * Static and assigned in onCreateView. SettingsClickListener reads it, so it cannot be used
     * before a view has been created.
     */
    public static SharedPreferences sharedPrefs;
    public View rootView;

    /**
     * @param unity recibe la medida en kg o en lb
     * @param opc indica el ingrediente al que esta direccionado el query
     * @return devuelve el string con las cantidad con formato adecuado a la medida del ingrediente
     */
    public static String formatQuantity(String unity, int opc) {
        // Any unit other than kg gets the pound factors. Keys 1 to 9 scale by d and keys 10 to 16
        // by c, matching the split on key 10 in UnitChangeListener.
        boolean check1 = unity.equals("kg");
        double d = check1 ? 1 : 2.204622507095337;
        double c = check1 ? 1 : 33.81399917602539;
        String quantity = null;
        switch (opc) {
            // Key 0 is 0.5 in both units, since it is not scaled.
            case 0: quantity = Double.toString(0.5); break;
            // Results are rounded to two decimals, e.g. key 1 in pounds: 2.2046 * 0.5 = 1.1023,
            // times 100 rounds to 110, giving 1.1.
            case 1: quantity = Double.toString(Math.round(d * 0.5 * 100.0) / 100.0);
                    break;
            case 2:quantity = Double.toString(Math.round(d * 0.35 * 100.0) / 100.0);
                    break;
            case 3:quantity = Double.toString(Math.round(d * 0.2 * 100.0) / 100.0);
                    break;
            case 4:quantity = Double.toString(Math.round(d * 0.12 * 100.0) / 100.0);
                    break;
            case 5:
            case 6:quantity = Double.toString(Math.round(d * 0.08 * 100.0) / 100.0);
                    break;
            case 7:quantity = Double.toString(Math.round(d * 0.15 * 100.0) / 100.0);
                    break;
            case 8:quantity = Double.toString(Math.round(d * 0.1 * 100.0) / 100.0);
                    break;
            case 9:quantity = Double.toString(Math.round(d * 0.05 * 100.0) / 100.0);
                    break;
            case 10:quantity = Double.toString(Math.round(c * 0.8 * 100.0) / 100.0);
                    break;
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:quantity = Double.toString(Math.round(c * 0.5 * 100.0) / 100.0);
                    break;
            case 14:quantity = Double.toString(Math.round(c * 0.2 * 100.0) / 100.0);
        }

        // A key outside 0 to 16 leaves quantity null.
        return quantity;
    }

    /**
     * Permite definir las metricas por defecto de los ingredientes
     */
    public SettingsFragment() {
    }

    /**
     * unity is a radio button id, and any id other than kilos gives pound and ounce names.
     * Provoleta, beef and chinchulines take the large unit; the other three take the small one.
     */
    public void updateLabels(int unity) {
        String largeUnit;
        String smallUnit;
        if (unity == R.id.kilos) {
            largeUnit = getString(R.string.unidad_kg);
            smallUnit = getString(R.string.g);
        } else {
            largeUnit = getString(R.string.unidad_lb);
            smallUnit = getString(R.string.oz);
        }

        ((TextView) rootView.findViewById(R.id.provoleta)).setText(getString(R.string.provoleta, largeUnit));
        ((TextView) rootView.findViewById(R.id.carne_vacuna)).setText(getString(R.string.carne_vacuna, largeUnit));
        ((TextView) rootView.findViewById(R.id.chinchulin)).setText(getString(R.string.chinchulines, largeUnit));
        ((TextView) rootView.findViewById(R.id.ensalada_rusa)).setText(getString(R.string.ensalada_rusa, smallUnit));
        ((TextView) rootView.findViewById(R.id.chorizo)).setText(getString(R.string.chorizo, smallUnit));
        ((TextView) rootView.findViewById(R.id.morcilla)).setText(getString(R.string.morcilla, smallUnit));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ImageView) (rootView = inflater.inflate(R.layout.pref_layout, container, false)).findViewById(R.id.settings_save)).setOnClickListener(new SettingsClickListener(this, 0));
        ((Button) rootView.findViewById(R.id.settings_resetAll)).setOnClickListener(new SettingsClickListener(this, 1));
        sharedPrefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        ((EditText) rootView.findViewById(R.id.et_asado)).setText(Float.toString(sharedPrefs.getFloat("0", 0)));
        RadioGroup unidadMedida = rootView.findViewById(R.id.unidad_medida);
        // Pounds unless kg is stored, the same default that ResultsFragment uses.
        int checkedId = sharedPrefs.getString("un", "lb").equals("kg") ? R.id.kilos : R.id.libras;
        // The group is checked before UnitChangeListener is set, so loading the stored unit does
        // not convert the values read below.
        unidadMedida.check(checkedId);
        this.updateLabels(checkedId);
        unidadMedida.setOnCheckedChangeListener(new UnitChangeListener(this));
        SharedPreferences prefs = SettingsFragment.sharedPrefs;
        TableLayout table = rootView.findViewById(R.id.tabla_ingredientes);

        // Each cell with a tag shows the stored amount for that key, or 0 if none is stored.
        for (int f = 0; f < 7; f++) {
            for (int c = 0; c < 4; c++) {
                TableRow row = (TableRow) table.getChildAt(f);
                String tag = (String) row.getChildAt(c).getTag();
                if (tag != null)
                    ((EditText) row.getChildAt(c)).setText(Float.toString(prefs.getFloat(tag, 0)));
            }
        }

        return rootView;
    }
}
