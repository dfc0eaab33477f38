/*
 * Robolectric tests that drive the asado counter tab through real clicks and then check the
 * ActivityResultados screens built from its intents or from hand-made ones. Before each test a
 * fresh ActivityMain is started and tab 1, the AsadoCounterFragment, is taken from it. Results
 * screens are also built straight from intents, so their ingredient text can be checked against
 * stored preferences without going through the counter.
 */
package app.truco.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bratafen.asadoytruco.ActivityMain;
import com.bratafen.asadoytruco.ActivityResultados;
import com.bratafen.asadoytruco.R;
import com.bratafen.asadoytruco.Start;
import com.google.android.gms.ads.FullScreenContentCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AsadoCounterTest {
    private ActivityMain main;
    private AsadoCounterFragment fragment;

    @Before
    public void openAsadoTab() throws Exception {
        main = Start.main();
        fragment = Start.tab(main, 1, AsadoCounterFragment.class);
    }

    /**
     * Clicks the real views, so the fragment's listeners run just as they would for a user.
     */
    private void click(int id, int times) {
        for (int i = 0; i < times; i++) fragment.rootView.findViewById(id).performClick();
    }

    private String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The extra keys must match what ActivityResultados reads; "fragm" set to "asado" gives the
     * asado results.
     */
    private ActivityResultados results(int men, int women, int children) {
        Intent intent = new Intent(main, ActivityResultados.class).putExtra("fragm", "asado")
                .putExtra("hombres", men).putExtra("mujeres", women).putExtra("ninos", children);
        return Robolectric.buildActivity(ActivityResultados.class, intent).setup().get();
    }

    @Test
    public void countsNeverBelowZero() {
        // Removing at 0 leaves 0, then 2 adds and 1 removal leave 1. Women go to 1 then 0, not -1;
        // children go to 3 then 2.
        click(R.id.remove_men, 1);
        click(R.id.add_men, 2);
        click(R.id.remove_men, 1);
        click(R.id.add_women, 1);
        click(R.id.remove_women, 2);
        click(R.id.add_children, 3);
        click(R.id.remove_children, 1);
        assertEquals("1", text(fragment.rootView, R.id.cantHombres));
        assertEquals("0", text(fragment.rootView, R.id.cantMujeres));
        assertEquals("2", text(fragment.rootView, R.id.cantNinos));
        // The field is checked too, so the stored count and the label agree.
        assertEquals(0, fragment.women);
    }

    @Test
    public void calculateOpensResultsOrToasts() {
        // With all counts at 0 no results screen opens, only the toast.
        click(R.id.calcularAsado, 1);
        assertEquals(main.getString(R.string.noventas), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        click(R.id.add_men, 2);
        click(R.id.add_women, 1);
        click(R.id.add_children, 3);
        click(R.id.calcularAsado, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("asado", intent.getStringExtra("fragm"));
        android.view.View root = Robolectric.buildActivity(ActivityResultados.class, intent).setup().get()
                .getWindow().getDecorView();
        // First-launch defaults in an English locale are pounds (1.1, 0.77, 0.44 lb of beef ...).
        assertEquals(main.getString(R.string.msg_personas), text(root, R.id.title_resultado));
        assertEquals(main.getString(R.string.lb), text(root, R.id.resultado_ingrediente_metrica));
        // With 2 men, 1 woman and 3 children, beef is 2 * 1.1 + 1 * 0.77 + 3 * 0.44 = 2.2 + 0.77 +
        // 1.32 = 4.29.
        assertEquals("Carne vacuna: 4.29\nMorcilla: 1.24\nChorizo: 1.21\nCarne y morcilla (redondeado): 6\n"
                + "Pan: 1.00\nChinchulines: 121.50\nProvoleta: 40.58\nEnsalada rusa: 50.73",
                text(root, R.id.resultado_ingrediente_text));
    }

    @Test
    public void resultsArithmetic() {
        // commit rather than apply, so the values are written before the results activity reads
        // them.
        main.getSharedPreferences("pref", 0).edit().clear().putString("un", "kg").putFloat("1", 0.23f)
                .putFloat("2", 0.23f).putFloat("4", 0.04f).putFloat("5", 0.04f).putFloat("10", 0.06f)
                .putFloat("13", 1).putFloat("16", 2).commit();
        // 8 men and 2 women: beef 2.3 + morcilla 0.4 rounds up to 3; 10 people * 0.15 = 1.5;
        // chinchulines 8 * 0.06 = 0.48 -> 0.5.
        android.view.View root = results(8, 2, 0).getWindow().getDecorView();
        assertEquals(main.getString(R.string.kg), text(root, R.id.resultado_ingrediente_metrica));
        assertEquals("Carne vacuna: 2.30\nMorcilla: 0.40\nChorizo: 0.00\nCarne y morcilla (redondeado): 3\n"
                + "Pan: 1.50\nChinchulines: 0.50\nProvoleta: 8.00\nEnsalada rusa: 4.00",
                text(root, R.id.resultado_ingrediente_text));
        // With the file emptied, the same screen switches title and shows no ingredient lines.
        main.getSharedPreferences("pref", 0).edit().clear().commit();
        root = results(2, 1, 0).getWindow().getDecorView();
        assertEquals(main.getString(R.string.encuestionario), text(root, R.id.title_resultado));
        assertEquals("", text(root, R.id.resultado_ingrediente_text));
    }

    @Test
    public void roundToStep() {
        assertEquals(1.5f, IngredientsFragment.roundToStep(1.6f, 0.5f), 0);
        assertEquals(2f, IngredientsFragment.roundToStep(1.8f, 0.5f), 0);
        // 0.75 / 0.5 = 1.5 steps rounds up to 2, giving 1, and 0.2 / 0.5 = 0.4 rounds to 0.
        assertEquals(1f, IngredientsFragment.roundToStep(0.75f, 0.5f), 0);
        assertEquals(0f, IngredientsFragment.roundToStep(0.2f, 0.5f), 0);
        // A tolerance is used here because a multiple of 0.01 is not exact in float.
        assertEquals(0.13f, IngredientsFragment.roundToStep(0.128f, 0.01f), 1e-6);
    }

    @Test
    public void menuOpensQuantitySettings() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // true means the menu item was handled, here by starting the results activity with "fragm"
        // set to "config".
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_config, 0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("config", intent.getStringExtra("fragm"));
        ActivityResultados config = Robolectric.buildActivity(ActivityResultados.class, intent).setup().get();
        assertTrue(config.getSupportFragmentManager().findFragmentById(R.id.contenedor) instanceof SettingsFragment);
    }

    @Test
    public void backShowsInterstitialExceptForConfig() {
        // A one-element array, since the anonymous callback can only capture effectively final
        // locals but may change an array's contents.
        boolean[] shown = new boolean[1];
        FullScreenContentCallback seen = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                shown[0] = true;
            }
        };
        ActivityResultados asado = results(1, 0, 0);
        asado.interstitialAd.setFullScreenContentCallback(seen);
        // The flag is set only if the interstitial's dismiss callback ran during onBackPressed.
        asado.onBackPressed();
        assertTrue(shown[0] && asado.isFinishing());
        shown[0] = false;
        ActivityResultados config = Robolectric.buildActivity(ActivityResultados.class,
                new Intent(main, ActivityResultados.class).putExtra("fragm", "config")).setup().get();
        config.interstitialAd.setFullScreenContentCallback(seen);
        config.onBackPressed();
        // The config screen closes without the ad: the flag stays false but the activity still
        // finishes.
        assertFalse(shown[0]);
        assertTrue(config.isFinishing());
    }
}
