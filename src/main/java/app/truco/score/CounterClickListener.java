/*
 * Routes clicks from the asado counter screen to that fragment, using the action code fixed at
 * construction. Code 0 starts the results screen, codes 1 to 3 increment a count and every other
 * code decrements one.
 */
package app.truco.score;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.bratafen.asadoytruco.ActivityMain;
import com.bratafen.asadoytruco.ActivityResultados;
import com.bratafen.asadoytruco.MyApp;
import com.bratafen.asadoytruco.R;

public final class CounterClickListener implements View.OnClickListener {

    public final AsadoCounterFragment fragment;
    public final int action;

    public CounterClickListener(AsadoCounterFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            // Nothing happens unless the consent check returns true. With a positive total, the
            // three counts go to ActivityResultados as extras with fragm set to asado. With all
            // counts at zero, a short toast is shown instead.
            case 0: if (((MyApp) fragment.getActivity().getApplication()).consentManager.checkAndPromptConsent(fragment.getActivity())) {
                        int men = fragment.men;
                        int women = fragment.women;
                        int children = fragment.children;
                        if (men + women + children > 0) {
                            // The host must be ActivityMain here, not just any listener
                            // implementation, or the cast fails.
                            Context context = (ActivityMain) fragment.listener;
                            Intent intent = new Intent(context, ActivityResultados.class);
                            intent.putExtra("hombres", men);
                            intent.putExtra("mujeres", women);
                            intent.putExtra("ninos", children);
                            intent.putExtra("fragm", "asado");
                            context.startActivity(intent);
                        } else
                            Toast.makeText(fragment.getActivity(), R.string.noventas, Toast.LENGTH_SHORT).show();
                    }
                    break;
            case 1: fragment.increment(0); break;
            case 2: fragment.increment(1); break;
            case 3: fragment.increment(2); break;
            case 4: fragment.decrement(0); break;
            case 5: fragment.decrement(1); break;
            // Every code other than 0 to 5, including 6, removes a child.
            default: fragment.decrement(2);
        }
    }
}
