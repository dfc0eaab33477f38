/*
 * Robolectric tests for the vaquita tab (tab 2, ItemListFragment), where people are listed with
 * the amount each put in. They cover adding rows by button or Enter, editing and removing rows
 * through a dialog, clearing the list, and saving and loading named groups in the "grp"
 * preferences. They also check the split, which starts ActivityResultados with "fragm" set to
 * "vaquita" and a "listaResultado" list of ResultItem. results() sends the intent through a Parcel
 * before building the result screen, so the expected rows also depend on ResultItem surviving
 * parceling. Expected row texts are built from the same string resources, so the checks do not
 * depend on wording.
 */
package app.truco.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.bratafen.asadoytruco.ActivityMain;
import com.bratafen.asadoytruco.ActivityResultados;
import com.bratafen.asadoytruco.R;
import com.bratafen.asadoytruco.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VaquitaTest {
    private ActivityMain main;
    private ItemListFragment fragment;

    /**
     * Each test starts from a fresh app and an empty list.
     */
    @Before
    public void openVaquitaTab() throws Exception {
        main = Start.main();
        fragment = Start.tab(main, 2, ItemListFragment.class);
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /**
     * An empty amount is still submitted, so the tests can see how blank input is handled.
     */
    private void add(String name, String amount) {
        type(R.id.edTxtItems, name);
        type(R.id.edTxtMonto, amount);
        click(R.id.bt_items_aceptar);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        Start.idle();
    }

    private String total() {
        return ((TextView) main.findViewById(R.id.txt_items_total)).getText().toString();
    }

    private AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Start.idle();
    }

    private ListView list() {
        return main.findViewById(R.id.lista_items);
    }

    /**
     * The item click passes a null view and id 0 and returns the dialog the tap opened.
     */
    private AlertDialog tapRow(int position) {
        list().performItemClick(null, position, 0);
        Start.idle();
        return latestDialog();
    }

    @Test
    public void acceptButtonAndEnterAddRowsAndTotalFollows() {
        add("Ana", "12.5");
        type(R.id.edTxtItems, "Beto");
        type(R.id.edTxtMonto, "7.5");
        EditText amount = main.findViewById(R.id.edTxtMonto);
        // The second row is added by a full Enter key press on the amount field, down then up,
        // instead of the accept button.
        amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Start.idle();

        assertEquals(2, list().getAdapter().getCount());
        assertEquals("Beto", fragment.items.get(1).text.toString());
        // The total is 12.5 + 7.5 = 20, and the name field is cleared after adding.
        assertEquals(20f, fragment.total, 0);
        assertEquals(main.getString(R.string.item_list_total, 20f), total());
        assertEquals("", ((EditText) main.findViewById(R.id.edTxtItems)).getText().toString());
        // Row amounts show two decimals, so 7.5 appears as "7.50".
        assertEquals("7.50", ((TextView) list().getChildAt(1).findViewById(R.id.ingrediente_item_number)).getText().toString());
        // A row with a nonzero amount uses plato_black2; a row whose amount parsed to 0 uses
        // tick_black2.
        assertEquals(R.drawable.plato_black2, icon(1));
    }

    @Test
    public void tappedRowIsModifiedRemovedOrLeft() {
        add("Ana", "10");
        add("Beto", "5");

        AlertDialog dialog = tapRow(0);
        EditText name = dialog.findViewById(R.id.edtxt_nombre_esc);
        EditText amount = dialog.findViewById(R.id.edtxt_score);
        assertEquals("Ana", name.getText().toString());
        name.setText("Anita");
        amount.setText("30");
        // Editing Ana from 10 to 30 renames her and changes the total to 30 + 5 = 35.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Anita", fragment.items.get(0).text.toString());
        assertEquals(35f, fragment.total, 0);

        dialog = tapRow(0);
        // The neutral button only closes the dialog, and both rows remain.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertEquals(2, fragment.items.size());

        // The negative button on row 1 removes Beto, leaving a total of 30.
        press(tapRow(1), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Anita", fragment.items.get(0).text.toString());
        assertEquals(main.getString(R.string.item_list_total, 30f), total());
    }

    @Test
    public void splitNeedsTwoRowsAndATotalThenListsEqualShares() {
        // One row with a blank amount is rejected with vaquita_error.
        add("Ana", "");
        click(R.id.bt_items_vaquita);
        assertEquals(main.getString(R.string.vaquita_error), ShadowToast.getTextOfLatestToast());
        add("Beto", "0");
        // The toast record is reset so the next assertion sees a new toast, not the earlier one.
        ShadowToast.reset();
        click(R.id.bt_items_vaquita);
        // Two rows that total 0 are still rejected, and no activity starts.
        assertEquals(main.getString(R.string.vaquita_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        add("Cami", "300");
        click(R.id.bt_items_vaquita);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("vaquita", started.getStringExtra("fragm"));
        // With a total of 300 the share is 300 / 3 = 100: Ana and Beto each pay 100 and Cami gets
        // back 300 − 100 = 200.
        assertEquals(3, started.getParcelableArrayListExtra("listaResultado").size());

        assertEquals(Arrays.asList(
                result(R.string.vaquita_paga, "Ana", 100f),
                result(R.string.vaquita_paga, "Beto", 100f),
                result(R.string.vaquita_recibe, "Cami", 200f)), results(started));
    }

    private String result(int id, Object... args) {
        return main.getString(id, args);
    }

    // Builds the result screen from the intent (after a real parcel trip) and reads its rows.
    private List<String> results(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read position is rewound to 0 after writing; otherwise reading would start at the
        // end of the data.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        ActivityResultados activity = Robolectric.buildActivity(ActivityResultados.class, delivered).setup().get();
        Start.idle();
        ListView rows = activity.findViewById(R.id.lista_vaquita);
        List<String> texts = new ArrayList<>();
        // Row texts come from each adapter item's toString.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) texts.add(rows.getAdapter().getItem(i).toString());
        return texts;
    }

    // 30.3 / 3 comes out as 10.099999 in float: Beto is even only after rounding to cents.
    @Test
    public void splitRoundsToCentsSoAnEvenShareIsSettled() {
        // The total is 30.3, so each share is 10.1: Ana pays 10.1 − 5.5 = 4.6 and Cami gets 14.7 −
        // 10.1 = 4.6.
        ArrayList<ResultItem> items = new ArrayList<>(Arrays.asList(
                new ResultItem("Ana", 5.5f), new ResultItem("Beto", 10.1f), new ResultItem("Cami", 14.7f)));
        Intent intent = new Intent(main, ActivityResultados.class).putExtra("fragm", "vaquita")
                .putParcelableArrayListExtra("listaResultado", items).putExtra("total", 5.5f + 10.1f + 14.7f);

        assertEquals(Arrays.asList(
                result(R.string.vaquita_paga, "Ana", 4.6f),
                result(R.string.vaquita_saldado, "Beto"),
                result(R.string.vaquita_recibe, "Cami", 4.6f)), results(intent));
    }

    @Test
    public void clearDialogOkEmptiesListAndTotal() {
        add("Ana", "10");
        add("Beto", "5");
        // Clearing asks first; OK empties the list and sets the total to 0.
        click(R.id.bt_items_limpiar);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, list().getAdapter().getCount());
        assertEquals(0f, fragment.total, 0);
        assertEquals(main.getString(R.string.item_list_total, 0f), total());
    }

    @Test
    public void groupIsSavedUnderItsNameAndLoadedBack() {
        add("Ana", "10");
        add("Beto", "5");
        // Saving without a group name puts an error on the group field instead of saving.
        click(R.id.bt_grupo_grabar);
        EditText group = main.findViewById(R.id.edTxtGrupo);
        assertEquals(main.getString(R.string.edtxt_group_name_error), group.getError().toString());

        type(R.id.edTxtGrupo, "amigos");
        click(R.id.bt_grupo_grabar);
        assertNull(group.getError());
        // Only the names are stored, as a string set under the group's name; sets are compared
        // because order is not kept.
        assertEquals(new HashSet<>(Arrays.asList("Ana", "Beto")),
                main.getSharedPreferences("grp", Context.MODE_PRIVATE).getStringSet("amigos", null));

        // Cami is added after saving, so loading the group must drop him.
        add("Cami", "3");
        click(R.id.bt_grupo_elegir);
        AlertDialog chooser = latestDialog();
        ListView groups = chooser.getListView();
        assertEquals(1, groups.getAdapter().getCount());
        assertEquals("amigos", groups.getAdapter().getItem(0));
        groups.performItemClick(null, 0, 0);
        // Loading replaces the list with the group's names; amounts are not stored, so the total
        // is 0.
        press(chooser, DialogInterface.BUTTON_POSITIVE);

        HashSet<String> names = new HashSet<>();
        for (ResultItem item : fragment.items) names.add(item.text.toString());
        assertEquals(new HashSet<>(Arrays.asList("Ana", "Beto")), names);
        assertEquals(0f, fragment.total, 0);
    }

    @Test
    public void unreadableOrMissingInputIsRejectedOrCountsAsZero() {
        // An empty name is refused with an error on the name field, and nothing is added.
        add("", "10");
        EditText name = main.findViewById(R.id.edTxtItems);
        assertEquals(main.getString(R.string.item_list_name_error), name.getError().toString());
        assertEquals(0, fragment.items.size());

        add("Ana", "1,5");
        add("Beto", "diez");
        // The amount "1,5" parses to 1.5, while "diez" does not parse and counts as 0.
        assertEquals(1.5f, fragment.items.get(0).weight, 0);
        assertEquals(0f, fragment.items.get(1).weight, 0);
        assertEquals(R.drawable.tick_black2, icon(1));
    }

    private int icon(int row) {
        // Rows are found by child index, which matches the position only while every row is on
        // screen.
        ImageView icon = list().getChildAt(row).findViewById(R.id.ingrediente_icono);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void resultItemSurvivesAParcel() {
        ResultItem item = new ResultItem("Ana", 12.5f);
        item.label = "etiqueta";
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading starts at position 0 again, just as results() does for the whole intent.
        ResultItem copy = ResultItem.CREATOR.createFromParcel(parcel);

        assertEquals("Ana", copy.text.toString());
        assertEquals("etiqueta", copy.label);
        assertEquals(12.5f, copy.weight, 0);
    }
}
