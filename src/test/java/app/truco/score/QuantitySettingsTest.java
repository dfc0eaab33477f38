/*
 * Robolectric tests for the quantity settings screen, opened as ActivityResultados with "fragm"
 * set to "config", and for the float quantities it keeps in "pref". They cover locale-based
 * first-launch defaults, saving, resetting without storing, and converting fields when the
 * pound/kilo choice changes. They also test the static helpers SettingsFragment.formatQuantity and
 * NumberParser.toFloat. Every test first launches ActivityMain, which writes the defaults;
 * settings tests then build the screen on top of that. Quantity inputs are tagged with the same
 * string keys their values use in "pref".
 */
package app.truco.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bratafen.asadoytruco.ActivityMain;
import com.bratafen.asadoytruco.ActivityResultados;
import com.bratafen.asadoytruco.R;
import com.bratafen.asadoytruco.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuantitySettingsTest {
    private ActivityMain main;
    private SharedPreferences pref;
    private ActivityResultados screen;

    /**
     * The launch here is the first one in a fresh Robolectric app, so defaults are written before
     * any test reads "pref".
     */
    @Before
    public void firstLaunch() throws Exception {
        main = Start.main();
        pref = main.getSharedPreferences("pref", 0);
    }

    /**
     * Builds the settings screen through its full lifecycle; each call makes a new screen that
     * reads "pref" again.
     */
    private void openSettings() {
        screen = Robolectric.buildActivity(ActivityResultados.class,
                new Intent(main, ActivityResultados.class).putExtra("fragm", "config")).setup().get();
    }

    /**
     * The tag is the quantity's "pref" key: field("1") shows the float stored under "1".
     */
    private TextView field(Object tag) {
        return screen.findViewById(R.id.tabla_ingredientes).findViewWithTag(tag);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void firstLaunchWritesPoundDefaultsAndScreenShowsThem() {
        // Without a locale qualifier the defaults use pounds, and "set" is 1 after the first
        // launch.
        assertEquals("lb", pref.getString("un", null));
        assertEquals(1, pref.getInt("set", 0));
        assertEquals(1.1f, pref.getFloat("1", 0), 0);
        assertEquals(27.05f, pref.getFloat("10", 0), 0);
        openSettings();
        // et_asado is the input stored under "0"; both its value and field "14" come from the lb
        // defaults.
        assertEquals("0.5", text(R.id.et_asado));
        assertEquals("1.1", field("1").getText().toString());
        assertEquals("6.76", field("14").getText().toString());
        assertTrue(((RadioButton) screen.findViewById(R.id.libras)).isChecked());
        // Labels name the current unit, with lb for meat and oz for smaller items.
        assertEquals("Carne vacuna (lb)", text(R.id.carne_vacuna));
        assertEquals("Morcilla (oz)", text(R.id.morcilla));
    }

    @Test
    @Config(qualifiers = "es")
    public void spanishFirstLaunchWritesKilos() {
        assertEquals("kg", pref.getString("un", null));
        assertEquals(0.5f, pref.getFloat("1", 0), 0);
        assertEquals(0.8f, pref.getFloat("10", 0), 0);
    }

    @Test
    public void saveStoresFieldsAndUnitUsedByResults() {
        openSettings();
        // Switching to kilos converts the fields on screen; field "10" goes from 27.05 ×
        // 0.02957355 ≈ 0.80 to "0.8".
        screen.findViewById(R.id.kilos).performClick();
        // A comma decimal is accepted and saved as 2.5.
        field("1").setText("2,5");
        ((TextView) screen.findViewById(R.id.et_asado)).setText("0.4");
        screen.findViewById(R.id.settings_save).performClick();
        // Saving shows firstSettingMsg and writes the unit and every field, including the
        // converted "10".
        assertEquals(main.getString(R.string.firstSettingMsg), ShadowToast.getTextOfLatestToast());
        assertEquals("kg", pref.getString("un", null));
        assertEquals(2.5f, pref.getFloat("1", 0), 0);
        assertEquals(0.4f, pref.getFloat("0", 0), 0);
        assertEquals(0.8f, pref.getFloat("10", 0), 0);
        // The results screen reads the saved values: with "hombres" set to 2, beef is 2 × 2.5 =
        // 5.00 kg.
        ActivityResultados results = Robolectric.buildActivity(ActivityResultados.class, new Intent(main,
                ActivityResultados.class).putExtra("fragm", "asado").putExtra("hombres", 2)).setup().get();
        assertEquals(main.getString(R.string.kg),
                ((TextView) results.findViewById(R.id.resultado_ingrediente_metrica)).getText().toString());
        assertTrue(((TextView) results.findViewById(R.id.resultado_ingrediente_text)).getText().toString()
                .startsWith("Carne vacuna: 5.00\n"));
    }

    @Test
    public void resetShowsDefaultsOfSelectedUnitWithoutStoring() {
        openSettings();
        field("1").setText("9");
        ((TextView) screen.findViewById(R.id.et_asado)).setText("3");
        screen.findViewById(R.id.kilos).performClick();
        // Reset fills the screen with the selected unit's defaults (kilos here) and writes
        // nothing, so "pref" still holds lb and 1.1.
        screen.findViewById(R.id.settings_resetAll).performClick();
        assertEquals("0.5", text(R.id.et_asado));
        assertEquals("0.5", field("1").getText().toString());
        assertEquals("0.8", field("10").getText().toString());
        assertEquals("lb", pref.getString("un", null));
        assertEquals(1.1f, pref.getFloat("1", 0), 0);
    }

    @Test
    public void switchingUnitConvertsWeightAndVolumeFieldsAndRelabels() {
        openSettings();
        // Values of 1 make the conversion factors easy to see.
        field("9").setText("1");
        field("10").setText("1");
        screen.findViewById(R.id.kilos).performClick();
        // Keys below 10 are weights (lb -> kg 0.4535924), from 10 volumes (fl oz -> l 0.02957355).
        assertEquals("0.5", field("1").getText().toString());
        assertEquals("0.45", field("9").getText().toString());
        assertEquals("0.03", field("10").getText().toString());
        assertEquals("0.5", field("16").getText().toString());
        // et_asado stays at 0.5 under either unit.
        assertEquals("0.5", text(R.id.et_asado));
        assertEquals("Carne vacuna (kg)", text(R.id.carne_vacuna));
        // In kilos, chorizo is labelled in grams.
        assertEquals("Chorizo (g)", text(R.id.chorizo));
        field("9").setText("1");
        field("10").setText("1");
        screen.findViewById(R.id.libras).performClick();
        // Going back divides by the factors: 1 / 0.4535924 ≈ 2.2 and 1 / 0.02957355 ≈ 33.81.
        assertEquals("2.2", field("9").getText().toString());
        assertEquals("33.81", field("10").getText().toString());
        assertEquals("Provoleta (lb)", text(R.id.provoleta));
    }

    @Test
    public void formatQuantityCases() {
        // Defaults depend on both the unit and the key, and values are printed without trailing
        // zeros.
        assertEquals("0.5", SettingsFragment.formatQuantity("kg", 1));
        assertEquals("0.8", SettingsFragment.formatQuantity("kg", 10));
        assertEquals("1.1", SettingsFragment.formatQuantity("lb", 1));
        assertEquals("27.05", SettingsFragment.formatQuantity("lb", 10));
        assertEquals("0.18", SettingsFragment.formatQuantity("oz", 6));
        assertEquals("0.5", SettingsFragment.formatQuantity("lb", 0));
        // A key past the defaults gives null rather than a number.
        assertNull(SettingsFragment.formatQuantity("kg", 17));
    }

    @Test
    public void numberParserReadsCommaDotAndEmpty() {
        // A comma and a dot both work as the decimal point, and surrounding spaces are ignored.
        assertEquals(1.5f, NumberParser.toFloat("1,5"), 0);
        assertEquals(1.5f, NumberParser.toFloat(" 1.5 "), 0);
        // The exponent form that Float.toString produces for small values is read back exactly.
        assertEquals(1.0E-4f, NumberParser.toFloat(Float.toString(1.0E-4f)), 0);
        // Empty text and unparseable text such as "1,2,3" both give 0 rather than an error.
        assertEquals(0f, NumberParser.toFloat(""), 0);
        assertEquals(0f, NumberParser.toFloat("1,2,3"), 0);
    }
}
