/*
 * Caches a result row's views so recycled rows skip lookups.
 */
package app.truco.score;

import android.widget.ImageView;
import android.widget.TextView;

public final class ResultRowHolder {
    public TextView nameView;
    public TextView weightView;
    public ImageView iconView;
}
