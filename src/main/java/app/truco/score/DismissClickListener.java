/*
 * Dialog button handler that only closes the dialog. Kinds 0–4 and every other value all take the
 * same dismiss path, so kind changes nothing.
 */
package app.truco.score;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    /**
     * Kept only to pick among branches that all do the same thing.
     */
    public final int kind;

    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                dialog.dismiss();
                return;
            }

            case 1: {
                dialog.dismiss();
                return;
            }

            case 2: {
                dialog.dismiss();
                return;
            }

            case 3: {
                dialog.dismiss();
                return;
            }

            case 4: {
                dialog.dismiss();
                return;
            }

            default:
                dialog.dismiss();
                return;
        }
    }
}
