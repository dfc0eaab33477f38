/*
 * Stores a loaded interstitial ad on the object it was built for, chosen by kind.
 */
package app.truco.score;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.bratafen.asadoytruco.ActivityResultados;

// Clase Callback para Cargar el Ads e Interestitial
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    // 0: el destino es ActivityResultados; otro valor: GameFragment
    public final int kind;
    public final Object target;

    public InterstitialLoadCallback(int kind, Object o) {
        this.kind = kind;
        target = o;
    }

    @Override
    public void onAdLoaded(InterstitialAd result) {
        switch (kind) {
            case 0: ((ActivityResultados) target).interstitialAd = result;
                    break;
            // For a GameFragment, the stored ad also gets an AdCallback built around this
            // callback, attached at once so its full-screen events are handled.
            default:((GameFragment) target).interstitialAd = result;
                    ((GameFragment) target).interstitialAd.setFullScreenContentCallback(new AdCallback(this));
        }
    }
}
