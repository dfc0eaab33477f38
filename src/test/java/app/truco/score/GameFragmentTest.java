/*
 * Robolectric tests that drive the score tab (tab 0 of ActivityMain) through its buttons, touch
 * gestures, dialogs and toolbar menu. They check GameFragment's fields, the texts it shows and
 * what it stores in the "pref" file. The helpers at the top find views in the fragment's rootView,
 * act on them, call Start.idle, and read the latest AlertDialog or a toolbar item's icon resource.
 * Tests that need a starting score or target write "n", "e" or "p" into "pref" before Start.main,
 * because the fragment reads them when the activity is built: "n" 5 becomes myScore 5 and "p" 18
 * becomes maxScore 18.
 */
package app.truco.score;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bratafen.asadoytruco.ActivityMain;
import com.bratafen.asadoytruco.R;
import com.bratafen.asadoytruco.Start;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/**
 * Native graphics mode makes bitmap drawing produce real pixels, which the share test reads back
 * from the written image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameFragmentTest {

    /**
     * Opens the same "pref" file the app uses; tests write to it with commit, which is
     * synchronous, so values are on disk before the activity starts.
     */
    private static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    private static GameFragment game(ActivityMain main) {
        return Start.tab(main, 0, GameFragment.class);
    }

    /**
     * Every helper that acts on the UI ends with Start.idle, so the caller's assertions run after
     * that step.
     */
    private static void click(GameFragment game, int id) {
        game.rootView.findViewById(id).performClick();
        Start.idle();
    }

    private static String text(GameFragment game, int id) {
        return ((TextView) game.rootView.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric keeps the last AlertDialog shown, so this returns whatever dialog the latest
     * action opened; calling it twice in a row gives the same dialog.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Start.idle();
    }

    /**
     * down is the gesture's start time and time is this event's time; the tests fake taps and
     * holds by spacing these values, always at point (10,10) with no meta state.
     */
    private static void touch(View view, long down, long time, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, 10, 10, 0));
    }

    /**
     * Reads from the Toolbar's menu rather than an options menu, so the item and its current icon
     * are the ones on screen.
     */
    private static MenuItem menu(ActivityMain main, int id) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Fires the item's action as if the user picked it, with no flags.
     */
    private static void select(ActivityMain main, int id) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        Start.idle();
    }

    /**
     * Compares icons by the drawable resource they were created from, which the shadow records.
     */
    private static int icon(MenuItem item) {
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void pointsByButtonsDoubleTapAndLongPress() throws Exception {
        GameFragment game = game(Start.main());
        // At 0-0 the combined reset button is visible.
        assertEquals(View.VISIBLE, game.rootView.findViewById(R.id.bt_juego_reset_both).getVisibility());
        // red_nosotros adds a point, 0 → 1; red_ellos gives the rival 1, which the long press
        // below removes.
        click(game, R.id.red_nosotros);
        click(game, R.id.red_ellos);
        assertEquals(1, game.myScore);
        assertEquals("1", text(game, R.id.bt_juego_nosotros));
        View lay = game.rootView.findViewById(R.id.lay_cont_n);
        // Match marks are tagged by number: with a score of 1, mark "1" is visible and mark "2" is
        // only invisible, so the layout keeps its size.
        assertEquals(View.VISIBLE, lay.findViewWithTag("1").getVisibility());
        assertEquals(View.INVISIBLE, lay.findViewWithTag("2").getVisibility());
        // With our score at 1 our own reset button is GONE; after a full reset the rival's shows
        // as VISIBLE again.
        assertEquals(View.GONE, game.rootView.findViewById(R.id.bt_juego_reset_nosotros).getVisibility());
        // green_nosotros takes the point back, 1 → 0.
        click(game, R.id.green_nosotros);
        assertEquals(0, game.myScore);

        // Double tap on our matches adds one, a long press on theirs takes one.
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs 150 ms apart, each lasting 50 ms, fit within the platform's double-tap
        // timeout, so the pair counts as one double tap: 0 → 1.
        touch(lay, t, t, MotionEvent.ACTION_DOWN);
        touch(lay, t, t + 50, MotionEvent.ACTION_UP);
        touch(lay, t + 150, t + 150, MotionEvent.ACTION_DOWN);
        touch(lay, t + 150, t + 200, MotionEvent.ACTION_UP);
        assertEquals(1, game.myScore);
        View other = game.rootView.findViewById(R.id.lay_cont_e);
        t = SystemClock.uptimeMillis();
        // The main looper is advanced one second between down and up, which lets the long-press
        // timeout fire while the finger stays down.
        touch(other, t, t, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(other, t, t + 1000, MotionEvent.ACTION_UP);
        // The rival goes 1 → 0, and a zero score shows as an empty label, not "0".
        assertEquals(0, game.rivalScore);
        assertEquals("", text(game, R.id.bt_juego_ellos));
    }

    @Test
    public void reachingTargetOpensWinDialogNewGameAndInterstitial() throws Exception {
        // Seeding 29 leaves us one point short of the default target of 30, so a single click
        // wins.
        pref().edit().putInt("n", 29).commit();
        GameFragment game = game(Start.main());
        // The current ad is kept so the test can tell afterwards that a new one replaced it.
        InterstitialAd first = game.interstitialAd;
        click(game, R.id.red_nosotros);
        AlertDialog dialog = dialog();
        assertEquals("¡Ganamos nosotros!", shadowOf(dialog).getMessage().toString());
        // The positive button starts a new game, so both scores go back to 0.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, game.myScore);
        assertEquals(0, game.rivalScore);
        // Closing the dialog showed the loaded interstitial, which loaded the next one.
        assertNotNull(game.interstitialAd);
        assertNotSame(first, game.interstitialAd);
    }

    @Test
    public void targetChooserLeavesOutReachedTargetsAndStoresChoice() throws Exception {
        // With our score at 16, targets already reached are left out of the chooser.
        pref().edit().putInt("n", 16).commit();
        GameFragment game = game(Start.main());
        click(game, R.id.label_juego_objetivo);
        AlertDialog dialog = dialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Item 1 is 18 here; choosing it stores 18 under "p" and relabels the target.
        shadowOf(dialog).clickOnItem(1);
        Start.idle();
        assertEquals(18, pref().getInt("p", 0));
        assertEquals("A 18 puntos", text(game, R.id.label_juego_objetivo));
        // Past half the target the label counts "buenas": with target 18, half is 9, so 16 shows
        // as 16 − 9 = 7.
        assertEquals("7 buenas", text(game, R.id.bt_juego_nosotros));
    }

    @Test
    public void chooserFilteringFollowsTheHigherScore() throws Exception {
        // rivalScore is set directly without a refresh; the chooser reads it when it opens, so the
        // filter follows the higher of the two scores.
        GameFragment game = game(Start.main());
        String[] titles = new String[3];
        int[] counts = new int[3];
        int[] scores = {0, 12, 18};
        for (int i = 0; i < 3; i++) {
            game.rivalScore = scores[i];
            click(game, R.id.label_juego_objetivo);
            // Each click opens a new chooser without closing the last one, so the title and count
            // are read right after each click.
            titles[i] = shadowOf(dialog()).getTitle().toString();
            counts[i] = dialog().getListView().getAdapter().getCount();
        }
        // Scores 0, 12 and 18 leave 4, 3 and 1 targets to choose from.
        assertArrayEquals(new int[] {4, 3, 1}, counts);
        assertEquals(game.getString(R.string.maxpoints_selection), titles[0]);
        assertEquals(game.getString(R.string.no_default), titles[2]);
        // After the loop dialog() is the chooser opened at 18, and its only target is 30.
        assertEquals("30 puntos", dialog().getListView().getAdapter().getItem(0));
    }

    @Test
    public void newGameAsksFirstAndResetsOnAccept() throws Exception {
        // Both sides start with points so the test can see they survive a declined reset.
        pref().edit().putInt("n", 5).putInt("e", 3).commit();
        GameFragment game = game(Start.main());
        click(game, R.id.bt_juego_reset);
        // The negative button closes the confirmation and leaves the score at 5.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, game.myScore);
        click(game, R.id.bt_juego_reset);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, game.myScore);
        assertEquals(0, game.rivalScore);
        assertEquals(View.VISIBLE, game.rootView.findViewById(R.id.bt_juego_reset_ellos).getVisibility());
    }

    @Test
    public void menuKeepsScreenOnAfterWarning() throws Exception {
        ActivityMain main = Start.main();
        // Turning the option on first shows a warning; the flag is set only when it is accepted.
        select(main, R.id.opcion_mantener);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        int flags = main.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(R.drawable.ic_light_mode, icon(menu(main, R.id.opcion_mantener)));
        // Turning it off needs no dialog: the flag is cleared, the icon goes back and a toast
        // confirms.
        select(main, R.id.opcion_mantener);
        flags = main.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(R.drawable.ic_star_border_white_24dp, icon(menu(main, R.id.opcion_mantener)));
        assertEquals("La pantalla se apagará normalmente", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuTurnsSoundsOffAndOn() throws Exception {
        ActivityMain main = Start.main();
        GameFragment game = game(main);
        assertNotNull(game.soundPool);
        // Sounds are on by default, so a SoundPool exists and the high-sound icon is shown.
        assertEquals(R.drawable.av5_sound_high, icon(menu(main, R.id.opcion_sonidos)));
        select(main, R.id.opcion_sonidos);
        // "s" is read with a default of true, so false proves the value was written.
        assertEquals(false, pref().getBoolean("s", true));
        // Turning sounds off releases the pool to null.
        assertNull(game.soundPool);
        assertEquals(R.drawable.av5_sound_off, icon(menu(main, R.id.opcion_sonidos)));
        // Leaving the tab and coming back keeps the sounds off.
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Paging to tab 1 and back can re-run the fragment's lifecycle; the pool must stay null
        // because the stored "s" is false.
        pager.setCurrentItem(1);
        Start.idle();
        pager.setCurrentItem(0);
        Start.idle();
        assertNull(game.soundPool);
        select(main, R.id.opcion_sonidos);
        // The read now uses a default of false, so true must have been written, and the pool is
        // created again.
        assertEquals(true, pref().getBoolean("s", false));
        assertNotNull(game.soundPool);
    }

    @Test
    public void menuSharesJpegOfScoreThroughFileProvider() throws Exception {
        ActivityMain main = Start.main();
        select(main, R.id.opcion_compartir);
        // Sharing starts a chooser that wraps the ACTION_SEND intent, not the send intent itself.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream is a content URI from the app's FileProvider, pointing at images/img.jpg in
        // the cache directory.
        assertEquals(Uri.parse("content://com.bratafen.asadoytruco.fileprovider/images/img.jpg"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        try (FileInputStream in = new FileInputStream(new File(main.getCacheDir(), "images/img.jpg"))) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the file written is a JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void shareThatCannotWriteItsFileStartsNothing() throws Exception {
        ActivityMain main = Start.main();
        // Creating a directory at the image's own path makes writing the file fail.
        assertTrue(new File(main.getCacheDir(), "images/img.jpg").mkdirs());
        select(main, R.id.opcion_compartir);
        // When the image cannot be written, no chooser or other activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void scoresAndTargetSurviveRestart() throws Exception {
        pref().edit().putInt("p", 18).commit();
        // The activity is built with its own controller so the test can run it through pause, stop
        // and destroy, the steps that save state.
        ActivityController<ActivityMain> run = Robolectric.buildActivity(ActivityMain.class).setup();
        Start.idle();
        click(game(run.get()), R.id.red_ellos);
        run.pause().stop().destroy();
        // A fresh activity must read back the rival's point and the 18-point target.
        GameFragment game = game(Start.main());
        assertEquals(1, game.rivalScore);
        assertEquals(18, game.maxScore);
        assertEquals("A 18 puntos", text(game, R.id.label_juego_objetivo));
    }

    @Test
    public void finishedMatchIsSavedAsNewMatch() throws Exception {
        // The rival starts one point short of an 18-point target, so one click wins for them.
        pref().edit().putInt("p", 18).putInt("n", 3).putInt("e", 17).commit();
        ActivityController<ActivityMain> run = Robolectric.buildActivity(ActivityMain.class).setup();
        Start.idle();
        click(game(run.get()), R.id.red_ellos);
        // The win dialog is dismissed with its negative button before stopping.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        run.pause().stop();
        // The scores are read with a default of −1, so 0 proves the finished match was stored as a
        // new one; the target stays 18.
        assertEquals(0, pref().getInt("n", -1));
        assertEquals(0, pref().getInt("e", -1));
        assertEquals(18, pref().getInt("p", 0));
    }

    @Test
    public void scoresStayWithinZeroAndTarget() throws Exception {
        GameFragment game = game(Start.main());
        // A green click at 0 does not go below zero.
        click(game, R.id.green_ellos);
        assertEquals(0, game.rivalScore);
        // With myScore set directly to the default target of 30, a red click leaves it at 30
        // rather than 31.
        game.myScore = game.maxScore;
        click(game, R.id.red_nosotros);
        assertEquals(30, game.myScore);
    }

    @Test
    public void caravanasShowPastHalfOfTargetAbove15() throws Exception {
        GameFragment game = game(Start.main());
        game.myScore = 15;
        // myScore is set directly, so refreshScore is called to redraw the label and marks.
        game.refreshScore(0);
        assertEquals("15", text(game, R.id.bt_juego_nosotros));
        View lay = game.rootView.findViewById(R.id.lay_cont_n);
        // At 15 with a target of 30 the plain count shows, and all marks up to tag "15" are
        // visible.
        assertEquals(View.VISIBLE, lay.findViewWithTag("15").getVisibility());
        game.myScore = 16;
        game.refreshScore(0);
        // At 16 the count restarts past half: 16 − 15 = 1, so mark "2" is hidden again.
        assertEquals("1 buenas", text(game, R.id.bt_juego_nosotros));
        assertEquals(View.INVISIBLE, lay.findViewWithTag("2").getVisibility());
        // With a target of 15 the count is not split, so 9 shows as plain "9".
        game.maxScore = 15;
        game.myScore = 9;
        game.refreshScore(0);
        assertEquals("9", text(game, R.id.bt_juego_nosotros));
    }
}
