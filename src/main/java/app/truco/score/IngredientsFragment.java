/*
 * Shows the result of splitting a shared expense: the total, each person's equal share and, per
 * person, whether they pay, get money back or are even. items and total come in from outside and
 * are only read when the view is built.
 */
package app.truco.score;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratafen.asadoytruco.R;

import java.util.ArrayList;

// Fragmento de resultado de la vaquita: cuanto paga o recibe cada uno.
public class IngredientsFragment extends Fragment {

    /**
     * Set by ActivityResultados before the view is created.
     */
    public ArrayList<ResultItem> items;
    /**
     * Read only by onCreateView, so like items it must be set before the view is built.
     */
    public float total;
    public View rootView;

    /**
     * Nearest multiple of step, e.g. 1.6 with a step of 0.5 gives 1.5 and 1.8 gives 2.
     */
    public static float roundToStep(float value, float step) {
        // Math.round rounds halves up, so 0.75 with a step of 0.5 is 1.5 steps and gives 1, while
        // -0.005 with a step of 0.01 is -0.5 steps and rounds to 0.
        return Math.round(value / step) * step;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ingredients_fragment, container, false);
        // Everyone pays the same share: who put in less pays the difference, who put in more gets
        // it back. For example 300 among 3 with 0, 100 and 200: the first pays 100, the second is
        // even and the third gets 100 back.
        float share = total / items.size();
        ((TextView) rootView.findViewById(R.id.txt_vaquita_titulo)).setText(getString(R.string.vaquita_cada_uno, total, share));
        ArrayList<CharSequence> rows = new ArrayList<>();
        for (ResultItem item : items) {
            // Rounded to cents, so float noise does not turn an even person into one who pays 0.00.
            float difference = roundToStep(item.weight - share, 0.01F);
            if (difference < 0)
                rows.add(getString(R.string.vaquita_paga, item.text, -difference));
            else if (difference > 0)
                rows.add(getString(R.string.vaquita_recibe, item.text, difference));
            else
                rows.add(getString(R.string.vaquita_saldado, item.text));
        }
        ((ListView) rootView.findViewById(R.id.lista_vaquita)).setAdapter(new ResultsAdapter(this, getActivity(), rows));
        return rootView;
    }
}
