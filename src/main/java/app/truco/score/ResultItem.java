/*
 * Holds one line of the results list, a text and a weight, and can be passed between components as
 * a Parcelable.
 */
package app.truco.score;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import parcel.ResultItemCreator;

// Cada elemento de la lista de resultados
public final class ResultItem implements Parcelable {

    public static final Parcelable.Creator<ResultItem> CREATOR = new ResultItemCreator(29);
    public String label;
    public CharSequence text;
    public float weight;

    public ResultItem(CharSequence text, float weight) {
        this.text = text;
        this.weight = weight;
    }

    public ResultItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A Parcel is read in write order, so the reading side must take text first, then label,
        // then weight.
        TextUtils.writeToParcel(text, out, flags);
        out.writeString(label);
        out.writeFloat(weight);
    }
}
