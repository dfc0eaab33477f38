/*
 * Counts the men, women and children expected at an asado and hands those counts on for the food
 * calculation. Each plus, minus and calculate button gets a CounterClickListener holding this
 * fragment and an action code. That listener either calls increment or decrement here, or reads
 * the three count fields itself to start the results screen. Every count change first passes the
 * app's consent check, and the matching TextView is updated in the same step as the field. The
 * host activity must implement OnCalcularAsadoClicListener, which onAttach enforces.
 */
package app.truco.score;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratafen.asadoytruco.ActivityResultados;
import com.bratafen.asadoytruco.MyApp;
import com.bratafen.asadoytruco.R;

// Fragmento Contador de Personas.
public class AsadoCounterFragment extends Fragment {

    public static final int initialValue = 0;

    /**
     * Set in onAttach to the host activity and cleared in onDetach. CounterClickListener casts it
     * to ActivityMain to start the results screen.
     */
    public OnCalcularAsadoClicListener listener;
    /**
     * Counts for the three groups, starting at zero. Decrement keeps each one at zero or above,
     * and CounterClickListener reads them directly when calculating.
     */
    public int men;
    public int women;
    public int children;
    /**
     * Kept so increment and decrement can find the count labels; it is null until onCreateView
     * runs.
     */
    public View rootView;

    public AsadoCounterFragment() {
    }

    // Suelta la referencia al listener
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from holding on to an activity it is no longer
        // attached to.
        this.listener = null;
    }

    /**
     * Only the config menu entry is handled: it opens ActivityResultados with the extra fragm set
     * to config. Returning false lets other handlers process any other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_config) {
            Intent intent = new Intent(this.getActivity(), ActivityResultados.class);
            intent.putExtra("fragm", "config");
            this.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_main, menu);
    }

    /**
     * Index 0 is men, 1 is women and 2 is children; any other index returns without a change. A
     * count already at zero stays there and its label is not rewritten, e.g. women at 0 with index
     * 1 does nothing.
     */
    public void decrement(int index) {
        // When checkAndPromptConsent returns false, the method returns before touching any count
        // or label.
        if (!((MyApp) this.getActivity().getApplication()).consentManager.checkAndPromptConsent(this.getActivity()))
            return;
        int value = 0;
        if (index != 0) {
            if (index != 1) {
                if (index == 2) {
                    if (children > 0) {
                        children--;
                        value = children;
                        ((TextView) rootView.findViewById(R.id.cantNinos)).setText(Integer.toString(value));
                    }
                } else
                    return;
            } else if (women > 0) {
                women--;
                value = women;
                ((TextView) rootView.findViewById(R.id.cantMujeres)).setText(Integer.toString(value));
            }
        } else if (men > 0) {
            men--;
            value = men;
            ((TextView) rootView.findViewById(R.id.cantHombres)).setText(Integer.toString(value));
        }
    }

    /**
     * Uses the same index mapping as decrement, with no upper bound. An index outside 0 to 2 falls
     * through every branch and changes nothing.
     */
    public void increment(int index) {
        if (!((MyApp) this.getActivity().getApplication()).consentManager.checkAndPromptConsent(this.getActivity()))
            return;
        int value = 0;
        if (index != 0) {
            if (index != 1) {
                if (index == 2) {
                    children++;
                    value = children;
                    ((TextView) rootView.findViewById(R.id.cantNinos)).setText(Integer.toString(value));
                }
            } else {
                women++;
                value = women;
                ((TextView) rootView.findViewById(R.id.cantMujeres)).setText(Integer.toString(value));
            }
        } else {
            men++;
            value = men;
            ((TextView) rootView.findViewById(R.id.cantHombres)).setText(Integer.toString(value));
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnCalcularAsadoClicListener. Otherwise attaching fails
            // with a ClassCastException that names the activity in its message.
            this.listener = (OnCalcularAsadoClicListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement OnCalcularAsadoClicListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the main menu with its config entry
        // appears.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.asado_fragment, container, false);
        // One typeface from the app's assets is shared by the three counters and four labels.
        Typeface customf = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/fuente_resultados.ttf");
        TextView view = rootView.findViewById(R.id.cantHombres);
        view.setTypeface(customf);
        // Counter labels start at 0, the default value of the count fields.
        view.setText("0");
        view = rootView.findViewById(R.id.cantMujeres);
        view.setTypeface(customf);
        view.setText("0");
        view = rootView.findViewById(R.id.cantNinos);
        view.setTypeface(customf);
        view.setText("0");
        view = rootView.findViewById(R.id.text_labelHombres);
        view.setTypeface(customf);
        view = rootView.findViewById(R.id.text_labelMujeres);
        view.setTypeface(customf);
        view = rootView.findViewById(R.id.text_labelNinos);
        view.setTypeface(customf);
        view = rootView.findViewById(R.id.text_labelCalcularAsado);
        view.setTypeface(customf);
        // These action codes must match the switch in CounterClickListener: 1 to 3 add men, women
        // and children, 4 to 6 remove them, and 0 calculates.
        rootView.findViewById(R.id.add_men).setOnClickListener(new CounterClickListener(this, 1));
        rootView.findViewById(R.id.add_women).setOnClickListener(new CounterClickListener(this, 2));
        rootView.findViewById(R.id.add_children).setOnClickListener(new CounterClickListener(this, 3));
        rootView.findViewById(R.id.remove_men).setOnClickListener(new CounterClickListener(this, 4));
        rootView.findViewById(R.id.remove_women).setOnClickListener(new CounterClickListener(this, 5));
        rootView.findViewById(R.id.remove_children).setOnClickListener(new CounterClickListener(this, 6));
        rootView.findViewById(R.id.calcularAsado).setOnClickListener(new CounterClickListener(this, 0));
        return rootView;
    }
}
