/*
 * Computes asado quantities from the men, women and children counts and the per-person amounts
 * saved in the pref preferences, then shows them in one formatted message. The count fields must
 * be assigned before the view is built. Otherwise they are zero and the header shows the
 * empty-questionnaire text instead of results. The unit label follows the un preference and is
 * pounds unless kg is stored.
 */
package app.truco.score;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratafen.asadoytruco.R;

// Fragmento de Resultados
public class ResultsFragment extends Fragment {

    public View rootView;
    public int men;
    public int women;
    public int children;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.resultado_fragment, container, false);
        TextView msgHeaderTV = rootView.findViewById(R.id.title_resultado);
        TextView infoTV = rootView.findViewById(R.id.resultado_ingrediente_text);
        TextView ingredients = rootView.findViewById(R.id.resultado_ingrediente_metrica);
        Typeface customf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fuente_resultados.ttf");
        msgHeaderTV.setTypeface(customf);
        infoTV.setTypeface(customf);
        ingredients.setTypeface(customf);
        SharedPreferences sharedPrefs = this.getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Keys 1 to 12 hold per-man, per-woman and per-child amounts in groups of three. Keys 13
        // to 16 hold a man and a woman amount for two items. Missing keys read as 0.
        float carneVacuna1 = sharedPrefs.getFloat("1", 0);
        float carneVacuna2 = sharedPrefs.getFloat("2", 0);
        float carneVacuna3 = sharedPrefs.getFloat("3", 0);
        float morcilla1 = sharedPrefs.getFloat("4", 0);
        float morcilla2 = sharedPrefs.getFloat("5", 0);
        float morcilla3 = sharedPrefs.getFloat("6", 0);
        float chorizo1 = sharedPrefs.getFloat("7", 0);
        float chorizo2 = sharedPrefs.getFloat("8", 0);
        float chorizo3 = sharedPrefs.getFloat("9", 0);
        float chinchulines1 = sharedPrefs.getFloat("10", 0);
        float chinchulines2 = sharedPrefs.getFloat("11", 0);
        float chinchulines3 = sharedPrefs.getFloat("12", 0);
        float provoleta1 = sharedPrefs.getFloat("13", 0);
        float provoleta2 = sharedPrefs.getFloat("14", 0);
        float ensaladaRusa1 = sharedPrefs.getFloat("15", 0);
        float ensaladaRusa2 = sharedPrefs.getFloat("16", 0);
        // Each total is a weighted sum, e.g. 2 men and 1 woman with key 1 at 0.5 and key 2 at 0.35
        // give 2*0.5 + 1*0.35 = 1.35 for beef.
        carneVacuna1 = men * carneVacuna1 + women * carneVacuna2 + children * carneVacuna3;
        morcilla1 = men * morcilla1 + women * morcilla2 + children * morcilla3;
        chorizo1 = men * chorizo1 + women * chorizo2 + children * chorizo3;
        chinchulines2 = men * chinchulines1 + women * chinchulines2 + children * chinchulines3;
        chinchulines2 = IngredientsFragment.roundToStep(chinchulines2, 0.5F);
        // This value depends only on head count: 10 people give 1.5 before roundToStep with step
        // 0.5.
        chinchulines1 = IngredientsFragment.roundToStep(((float)(men + women + children)) * 0.15F, 0.5F);
        // Rounded up to a whole number, e.g. 1.35 beef plus 0.32 morcilla gives ceil(1.67) = 2.
        int totalMeatRounded = (int) Math.ceil(carneVacuna1 + morcilla1);
        // Children do not count toward these two items.
        provoleta1 = women * provoleta2 + men * provoleta1;
        ensaladaRusa1 = women * ensaladaRusa2 + men * ensaladaRusa1;
        // The header depends on the sum of the computed totals. A zero sum leaves the ingredient
        // text and unit label as they are in the layout.
        if (carneVacuna1 + morcilla1 + chorizo1 + chinchulines2 + provoleta1 + ensaladaRusa1 == 0)
            msgHeaderTV.setText(R.string.encuestionario);
        else {
            msgHeaderTV.setText(R.string.msg_personas);
            if (sharedPrefs.getString("un", "lb").equals("kg"))
                ingredients.setText(R.string.kg);
            else
                ingredients.setText(R.string.lb);
            infoTV.setText(getString(R.string.msg_ingredientes, carneVacuna1, morcilla1, chorizo1, totalMeatRounded, chinchulines1, chinchulines2, provoleta1, ensaladaRusa1));
        }
        return this.rootView;
    }
}
