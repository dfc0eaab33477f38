/*
 * Builds list rows in one of two forms, chosen by which constructor is used. Mode 0 shows
 * ResultItem entries with a name, a weight and an icon. Mode 1 shows plain text items for
 * IngredientsFragment. host is the activity in mode 0 and the fragment in mode 1, and getView
 * casts it to match. Both forms reuse recycled rows and apply the asset font only when a row is
 * first inflated.
 */
package app.truco.score;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bratafen.asadoytruco.R;

import java.util.ArrayList;

// Clase para generar filas de la lista de ingredientes.
public final class ResultsAdapter extends ArrayAdapter {

    public final Object host;
    /**
     * Selects the branch in getView; it is set once and matches the type of host.
     */
    public final int mode;

    public ResultsAdapter(FragmentActivity context, ArrayList elements) {
        super(context, R.layout.resultado_item_layout, elements);
        this.mode = 0;
        this.host = context;
    }

    public ResultsAdapter(IngredientsFragment fragment, FragmentActivity context, ArrayList elements) {
        super(context, R.layout.ingrediente_item_layout, R.id.ingrediente_item, elements);
        this.mode = 1;
        this.host = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (mode) {
            case 0: Activity c = (Activity) host;
                    ResultRowHolder rowHolder;
                    ResultItem item;
                    float weight;
                    // A fresh row gets a ResultRowHolder stored as its tag, so a recycled
                    // convertView can reach its views through getTag without another lookup.
                    if (convertView == null) {
                        convertView = c.getLayoutInflater().inflate(R.layout.resultado_item_layout, parent, false);
                        rowHolder = new ResultRowHolder();
                        rowHolder.nameView = convertView.findViewById(R.id.ingrediente_item_text);
                        rowHolder.weightView = convertView.findViewById(R.id.ingrediente_item_number);
                        rowHolder.iconView = convertView.findViewById(R.id.ingrediente_icono);
                        Typeface customf = Typeface.createFromAsset(c.getAssets(), "fonts/fuente_resultados.ttf");
                        rowHolder.nameView.setTypeface(customf);
                        rowHolder.weightView.setTypeface(customf);
                        convertView.setTag(rowHolder);
                    } else
                        rowHolder = (ResultRowHolder) convertView.getTag();
                    item = (ResultItem) getItem(position);
                    weight = item.weight;
                    // Shows two decimals in the default locale, e.g. a weight of 1.5 shows as
                    // 1.50.
                    rowHolder.weightView.setText(String.format("%.2f", weight));
                    rowHolder.nameView.setText(item.text);
                    // A zero weight gets the tick icon and any other weight gets the plate icon.
                    if (weight == 0)
                        rowHolder.iconView.setImageResource(R.drawable.tick_black2);
                    else
                        rowHolder.iconView.setImageResource(R.drawable.plato_black2);
                    return convertView;
            default:IngredientsFragment fragment = (IngredientsFragment) host;
                    TextView view1;
                    if (convertView == null) {
                        convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.ingrediente_item_layout, parent, false);
                        view1 = convertView.findViewById(R.id.ingrediente_item);
                        view1.setTypeface(Typeface.createFromAsset(fragment.getActivity().getAssets(), "fonts/fuente_resultados.ttf"));
                    } else
                        view1 = convertView.findViewById(R.id.ingrediente_item);
                    // Items in this mode must be CharSequence values, or the cast fails.
                    view1.setText((CharSequence) getItem(position));
            }
        return convertView;
    }
}
