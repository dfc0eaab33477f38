/*
 * Keeps a two-team score counter for a match played up to a target score, and stores the scores
 * and the target in the "pref" SharedPreferences between sessions. Click and touch listeners set
 * up in onCreateView call incrementScore and decrementScore. These keep each score within
 * 0..maxScore, play a SoundPool sound and call refreshScore, which redraws that side as tally
 * images and opens a win dialog when the side reaches the target. The sound pool exists only
 * between onResume and onPause, and the "s" preference can turn it off from the menu. The options
 * menu also shares a screenshot of the view and switches keep-screen-on.
 */
package app.truco.score;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.bratafen.asadoytruco.MyApp;
import com.bratafen.asadoytruco.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import androidx.core.content.ContextCompat;

public class GameFragment extends Fragment
{
    /**
     * Zero marker: a sound id of NONE means nothing to play, and it is also passed to
     * SoundPool.play as the loop count, meaning play once.
     */
    public static final int NONE = 0;
    /**
     * Target score read from key "p", default 30; neither side's score is ever raised above it.
     */
    public int maxScore;
    public int myScore;
    public int rivalScore;
    /**
     * Null while sounds are off or the fragment is paused; every play call checks it first.
     */
    public SoundPool soundPool;
    public int soundOwnPoint;
    public int soundRivalPoint;
    public int soundUndo;
    /**
     * Fraction 0..1 of the music stream's current volume, set in initSound and used for both
     * channels.
     */
    public float volume;
    /**
     * Checked before playing; releaseSound resets it to false.
     */
    public boolean soundLoaded;
    /**
     * Mirrors the window's keep-screen-on flag; setKeepScreenOn changes only the flag, so callers
     * set both.
     */
    public boolean keepScreenOn;
    public View rootView;
    public TextView targetText;
    public InterstitialAd interstitialAd;

    public GameFragment () {}

    /**
     * Carga los puntajes guardados y el anuncio intersticial.
     */
    @Override
    public final void onCreate(final Bundle savInstSt)
    {
        super.onCreate(savInstSt);
        // Missing keys give a fresh game: 0 to 0 with a target of 30.
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        myScore = prefs.getInt("n", 0);
        rivalScore = prefs.getInt("e", 0);
        maxScore = prefs.getInt("p", 30);
        setHasOptionsMenu(true);

        // The ad loads asynchronously and its callback receives this fragment, so the result
        // arrives later, not during onCreate.
        InterstitialAd.load(getContext(),
                getString(R.string.id_game_interstitial),
                new AdRequest.Builder().build(),
                new InterstitialLoadCallback(1, this));
    }

    /**
     * Crea el menú de opciones.
     */
    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        // The icons show the state at menu creation: a filled star while the screen is kept on,
        // and the sound icon from the "s" preference, which defaults to enabled.
        inflater.inflate(R.menu.menu_juego, menu);

        menu.findItem(R.id.opcion_mantener).setIcon(keepScreenOn ?
                R.drawable.ic_star_white_24dp : R.drawable.ic_star_border_white_24dp);
        final SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        boolean soundEnabled = prefs.getBoolean("s", true);
        menu.findItem(R.id.opcion_sonidos).setIcon(soundEnabled ?
                R.drawable.av5_sound_high : R.drawable.av5_sound_off);
    }

    /**
     * Crea la vista y la devuelve.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savInstSt)
    {
        rootView = inflater.inflate(R.layout.game_fragment, container, false);

        Activity act = getActivity();
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "fonts/fuente_resultados.ttf");
        ((TextView) rootView.findViewById(R.id.label_equipo_n)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.label_equipo_e)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.bt_juego_nosotros)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.bt_juego_ellos)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.bt_juego_reset_nosotros)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.bt_juego_reset_ellos)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.bt_juego_reset_both)).setTypeface(typeFace);

        targetText = rootView.findViewById(R.id.label_juego_objetivo);
        targetText.setTypeface(typeFace);
        targetText.setText(getString(R.string.juego_objetivo, maxScore));
        // Tapping the target label goes to ButtonClickListener mode 0.
        targetText.setOnClickListener(new ButtonClickListener(this, 0));

        // Rebuilds both counters from the restored scores. onStop() stores 0 and 0 once a side has
        // reached maxScore, so a restored score normally stays below the target and no win dialog
        // opens here.
        refreshScore(0);
        refreshScore(1);

        // For each side, the red and green views get ButtonClickListener modes 1-2 (own team) or
        // 3-4 (rival). The tally container gets a TouchListener with side 0 or 1, the same side
        // index that refreshScore uses.
        rootView.findViewById(R.id.red_nosotros).setOnClickListener(new ButtonClickListener(this, 1));
        rootView.findViewById(R.id.green_nosotros).setOnClickListener(new ButtonClickListener(this, 2));
        rootView.findViewById(R.id.lay_cont_n).setOnTouchListener(new TouchListener(this, 0));
        rootView.findViewById(R.id.red_ellos).setOnClickListener(new ButtonClickListener(this, 3));
        rootView.findViewById(R.id.green_ellos).setOnClickListener(new ButtonClickListener(this, 4));
        rootView.findViewById(R.id.lay_cont_e).setOnTouchListener(new TouchListener(this, 1));

        rootView.findViewById(R.id.bt_juego_reset).setOnClickListener(new ButtonClickListener(this, 5));

        // The assignment inside the call restores the field before the window flag is applied; on
        // a first start the field keeps its default false.
        if(savInstSt != null) setKeepScreenOn(keepScreenOn = savInstSt.getBoolean("l", false));

        updateResetVisibility();

        return rootView;
    }

    /**
     * Se llama cuando se selecciona una opción del menú.
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.opcion_compartir) {
            // The bitmap takes the view's current size. The background, or white when there is
            // none, is painted first, so the JPEG gets an opaque base.
            Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable background = rootView.getBackground();
            if (background != null) {
                background.draw(canvas);
            }
            else {
                canvas.drawColor(Color.WHITE);
            }
            rootView.draw(canvas);

            File cacheDir = new File(getActivity().getCacheDir(), "images");
            // If the images folder cannot be created, a toast is shown and the menu item still
            // counts as handled.
            if(!cacheDir.exists() && !cacheDir.mkdir()) {
                Toast.makeText(getActivity(), R.string.error_create_folder, Toast.LENGTH_SHORT).show();
                return true;
            }

            // The file name never changes, so each share overwrites the previous screenshot.
            File cacheFile = new File(cacheDir, "img.jpg");
            FileOutputStream stream = null;

            try {
                stream = new FileOutputStream(cacheFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                stream.flush();

                // The authority is the package name plus ".fileprovider". FileProvider throws
                // IllegalArgumentException unless a provider with that authority and covering this
                // path is declared, and that exception is caught below.
                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", cacheFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/jpeg");
                startActivity(Intent.createChooser(shareIntent, getString(R.string.label_share_via)));
            }
            catch (Exception e) {
                // A failure while writing or sharing is only reported; the user sees no message.
                reportError(e);
            }
            finally {
                try {
                    if (stream != null) stream.close();
                }
                catch (IOException e) { reportError(e); }
            }
        }
        else if (itemId == R.id.opcion_mantener) {

            // Turning the option off takes effect at once. Turning it on only shows a warning
            // dialog and leaves the change to ActionClickListener mode 0 on accept.
            if(keepScreenOn) {
                keepScreenOn = false;
                setKeepScreenOn(false);
                item.setIcon(R.drawable.ic_star_border_white_24dp);
                Toast.makeText(getActivity(), getString(R.string.juego_mantener_normal), Toast.LENGTH_SHORT).show();
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.juego_mantener_warning_title));
                builder.setMessage(R.string.juego_mantener_warning);
                builder.setPositiveButton(getString(R.string.dialog_accept), new ActionClickListener(this, item, 0));
                builder.setNegativeButton(getString(R.string.dialog_cancel), new DismissClickListener(0));
                builder.show();
            }
        }
        else if (itemId == R.id.opcion_sonidos) {

            final SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            boolean soundEnabled = prefs.getBoolean("s", true);
            SharedPreferences.Editor editor = prefs.edit();

            // The preference is written with apply, asynchronously. Turning sounds off frees the
            // pool now; turning them on builds a pool only if none exists.
            if(soundEnabled) {
                editor.putBoolean("s", false).apply();
                releaseSound();
                item.setIcon(R.drawable.av5_sound_off);
            }
            else {
                editor.putBoolean("s", true).apply();
                if(soundPool == null) initSound();
                item.setIcon(R.drawable.av5_sound_high);
            }
        }
        else return false;

        return true;
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Keep-screen-on is cleared on every pause, so after coming back it has to be switched on
        // again from the menu.
        keepScreenOn = false;   //no conservar pantalla encendida
        setKeepScreenOn(false);
        // Freed here and rebuilt in onResume.
        releaseSound();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // The pool is built here, unless sounds were turned off ("s"), and released in onPause.
        if (getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("s", true))
            initSound(); //cargar sonidos
    }

    /**
     * Guarda si la pantalla se mantiene encendida.
     */
    @Override
    public final void onSaveInstanceState(final Bundle outState)
    {
        // Scores are not saved here; they are written to SharedPreferences in onStop().
        outState.putBoolean("l", keepScreenOn);
    }

    /**
     * Guarda los puntajes; una partida terminada se guarda en cero.
     */
    @Override
    public final void onStop()
    {
        Activity act = getActivity();
        SharedPreferences.Editor editor = act.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();

        // A finished game, with either side at maxScore, is stored as 0 to 0, so the next onCreate
        // starts over; for example, stopping at 30 to 22 with target 30 stores 0 and 0. maxScore
        // is kept in both cases.
        if(myScore != maxScore && rivalScore != maxScore) {
            editor.putInt("n", myScore);
            editor.putInt("e", rivalScore);
        }
        else {
            editor.putInt("n", 0);
            editor.putInt("e", 0);
        }

        editor.putInt("p", maxScore);
        // apply writes asynchronously and is queued before super.onStop runs.
        editor.apply();
        super.onStop();
    }

    /**
     * The three reset buttons are visible only when both scores are 0; a score of 0 to 1 hides all
     * of them.
     */
    public final void updateResetVisibility()
    {
        int visibility = myScore == 0 && rivalScore == 0 ? View.VISIBLE : View.GONE;
        rootView.findViewById(R.id.bt_juego_reset_nosotros).setVisibility(visibility);
        rootView.findViewById(R.id.bt_juego_reset_ellos).setVisibility(visibility);
        rootView.findViewById(R.id.bt_juego_reset_both).setVisibility(visibility);
    }

    public final void initSound()
    {
        try {
            Activity act = getActivity();
            AudioManager audioManager = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
            // Example: a music stream at 6 of a maximum of 15 gives a volume of 0.4, used for
            // every play until initSound runs again.
            volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Makes the hardware volume keys adjust the music stream while this activity is shown.
            act.setVolumeControlStream(AudioManager.STREAM_MUSIC);

            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            SoundPool.Builder builder = new SoundPool.Builder();
            // Up to 5 sounds can play at the same time.
            soundPool = builder.setAudioAttributes(audioAttrib).setMaxStreams(5).build();

            // The listener is set before the three loads start, so no load-complete event is
            // missed.
            soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));

            soundOwnPoint = soundPool.load(getActivity(), R.raw.punto_nuestro, 1);
            soundRivalPoint = soundPool.load(getActivity(), R.raw.punto_ellos, 1);
            soundUndo = soundPool.load(getActivity(), R.raw.deshacer_punto, 1);
        }
        catch (Exception e) {
            // A failure part-way frees whatever pool was built, and sounds stay off until the next
            // onResume.
            releaseSound();
            reportError(e);
        }
    }

    /**
     * Side 0 is the own team and 1 the rival; any other value changes nothing and plays nothing.
     */
    public final void incrementScore(final int opcion)
    {
        // Without consent the tap is dropped before any score changes.
        boolean consentOK = ((MyApp) getActivity().getApplication()).consentManager.checkAndPromptConsent(getActivity());

        if(!consentOK) return;

        int sound = NONE;

        switch(opcion)
        {
            case 0 :
                // At maxScore the tap is ignored and sound stays NONE, so nothing plays.
                if(myScore < maxScore) {
                    myScore++;
                    refreshScore(opcion);
                    sound = soundOwnPoint;
                }
                break;
            case 1 :
                if(rivalScore < maxScore) {
                    rivalScore++;
                    refreshScore(opcion);
                    sound = soundRivalPoint;
                }
        }

        // Playing also needs soundLoaded and a live pool, so taps made before loading finishes, or
        // while sounds are off, are silent.
        if(sound > NONE && soundLoaded && soundPool != null) {
            try {
            // Arguments are equal left and right volume, priority 1, loop NONE (play once) and
            // rate 1 (normal speed). Errors are reported and never rethrown.
            soundPool.play(sound, volume, volume, 1, NONE, 1);
            }
            catch (Exception e) { reportError(e); }
        }
    }

    public final void decrementScore(final int opcion)
    {
        boolean consentOK = ((MyApp) getActivity().getApplication()).consentManager.checkAndPromptConsent(getActivity());

        if(!consentOK) return;

        int sound = NONE;

        switch(opcion)
        {
            case 0 :
                // Scores stop at 0, and both sides use the same undo sound.
                if(myScore > 0) {
                    myScore--;
                    refreshScore(opcion);
                    sound = soundUndo;
                }
                break;
            case 1 :
                if(rivalScore > 0) {
                    rivalScore--;
                    refreshScore(opcion);
                    sound = soundUndo;
                }
        }

        if(sound > NONE && soundLoaded && soundPool != null) {
            try {
            soundPool.play(sound, volume, volume, 1, NONE, 1);
            }
            catch (Exception e) { reportError(e); }
        }
    }

    /**
     * Redraws one side: side 0 uses the own score and lay_cont_n, any other value uses the rival's
     * score and lay_cont_e. The container is read as 3 RelativeLayouts of 5 ImageViews each, 15
     * images in all.
     */
    public final void refreshScore(final int opcion)
    {
        updateResetVisibility();

        TextView label;
        LinearLayout contFlores;
        int puntaje;

        switch(opcion) {
            case 0 :
                label = rootView.findViewById(R.id.bt_juego_nosotros);
                contFlores = rootView.findViewById(R.id.lay_cont_n);
                puntaje = myScore;
                break;
            default :
                label = rootView.findViewById(R.id.bt_juego_ellos);
                contFlores = rootView.findViewById(R.id.lay_cont_e);
                puntaje = rivalScore;
        }

        for(int i = 0; i < 3; i++) {
            RelativeLayout lay = (RelativeLayout) contFlores.getChildAt(i);

            for(int j = 0; j < 5; j++) {
                ImageView flor = (ImageView) lay.getChildAt(j);
                // Each image's tag is a numeric string giving the count at which the image
                // appears; parseInt throws if a tag is missing or not a number.
                int n = Integer.parseInt((String) flor.getTag());

                // A score of 0 blanks the label and hides every image.
                if(puntaje == 0) {
                    label.setText("");
                    flor.setVisibility(View.INVISIBLE);
                    label.setBackgroundColor(0x00000000);
                }
                else if(puntaje > maxScore / 2 && maxScore > 15) {
                    int caravanas = puntaje - maxScore / 2;

                    label.setText(getString(R.string.bt_juego_caravanas, caravanas));
                    Drawable bkg = ContextCompat.getDrawable(getContext(), R.drawable.rounded_editext);
                    label.setBackground(bkg);

                    if(n > caravanas) {
                        flor.setVisibility(View.INVISIBLE);
                        continue;
                    }
                    flor.setVisibility(View.VISIBLE);
                }
                else {
                    // Otherwise the images tagged up to the score are shown; for example, a score
                    // of 7 shows tags 1 to 7.
                    label.setText(getString(R.string.label_equipo_tantos, puntaje));
                    label.setBackgroundColor(0x00000000);

                    if(n > puntaje) {
                        flor.setVisibility(View.INVISIBLE);
                        continue;
                    }
                    flor.setVisibility(View.VISIBLE);
                }
            }
        }

        // Reaching the target opens that side's win dialog. Its dismiss listener, which receives
        // this fragment, runs however the dialog is closed. Because scores stop at maxScore,
        // further increments on that side change nothing.
        if(puntaje == maxScore) {
            final String msg = getString(opcion == 0 ? R.string.juego_mensaje_nosotros : R.string.juego_mensaje_ellos);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.juego_mensaje_titulo));
            builder.setMessage(msg);
            builder.setPositiveButton(getString(R.string.juego_nuevo), new DialogActionListener(this, 0));
            builder.setNegativeButton(getString(R.string.juego_cerrar), new DismissClickListener(1));
            builder.setOnDismissListener(new AdDismissListener(this));
            builder.show();
        }
    }

    /**
     * Changes only the window flag; keepScreenOn is left to the caller.
     */
    public final void setKeepScreenOn(final boolean keep)
    {
        if(keep) getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public final void releaseSound()
    {
        // The null reference and false flag are set only after release succeeds; if release
        // throws, the old pool reference stays.
        if(soundPool != null) {
            try {
                soundPool.release();
                soundPool = null;
                soundLoaded = false;
            }
            catch (Exception e) { reportError(e); }
        }
    }

    /**
     * Static, so it needs no fragment instance. The exception is printed to the log and recorded
     * in Firebase Crashlytics as a non-fatal.
     */
    public static void reportError(final Exception e)
    {
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
