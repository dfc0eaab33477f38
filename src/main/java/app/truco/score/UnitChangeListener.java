/*
 * Converts every tagged amount in the settings table when the unit radio changes, then renames the
 * unit labels through updateLabels.
 */
package app.truco.score;

import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.bratafen.asadoytruco.R;

public final class UnitChangeListener implements RadioGroup.OnCheckedChangeListener {

    public final SettingsFragment settings;

    public UnitChangeListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        boolean kilos = id == R.id.kilos;
        // Factores de conversion: peso para claves menores a 10, volumen para el resto
        float weightFactor = !kilos ? 2.2046225F : 0.4535924F;
        // Choosing pounds multiplies weights by 2.2046225 and volumes by 33.814; choosing kilos
        // applies the reverse factors.
        float volumeFactor = !kilos ? 33.814F : 0.02957355F;
        TableLayout table = settings.rootView.findViewById(R.id.tabla_ingredientes);
        for (int rowIndex = 0; rowIndex < 7; ++rowIndex) {
            for (int col = 0; col < 4; ++col) {
                TableRow row = (TableRow) table.getChildAt(rowIndex);
                String tag = (String) row.getChildAt(col).getTag();
                if (tag != null) {
                    EditText field = (EditText) row.getChildAt(col);
                    float value = NumberParser.toFloat(field.getText());
                    // Values are rounded to two decimals, e.g. 0.5 kg becomes 0.5 * 2.2046225 =
                    // 1.1023, shown as 1.1. The asado field outside the table is not converted.
                    field.setText(Float.toString((float) Math.round((Integer.parseInt(tag) < 10 ? value * weightFactor : value * volumeFactor) * 100.0F) / 100.0F));
                }
            }
        }
        settings.updateLabels(id);
    }
}
