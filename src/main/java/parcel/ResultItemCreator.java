/*
 * Parcelable creator that restores a ResultItem's text, label and weight from a Parcel.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.truco.score.ResultItem;

// Rearma un ResultItem en el mismo orden en que lo escribe writeToParcel: texto, etiqueta, peso.
public final class ResultItemCreator implements Parcelable.Creator<ResultItem> {

    public final int kind;

    public ResultItemCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public ResultItem createFromParcel(Parcel in) {
        ResultItem item = new ResultItem();
        // Read through the TextUtils creator so spans written as a CharSequence survive; each read
        // must match the write order, or every later field shifts.
        item.text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        item.label = in.readString();
        item.weight = in.readFloat();
        return item;
    }

    @Override
    public ResultItem[] newArray(int size) {
        return new ResultItem[size];
    }
}
