// Stand-in for the OneWay ad SDK (see OnewaySdk): interstitial ads.
package mobi.oneway.sdk;

import android.app.Activity;

public class OWInterstitialAd {
    private static final OWAd ad = new OWAd("interstitial");

    public static void init(OWInterstitialAdListener listener) {
        ad.init(listener);
    }

    public static boolean isReady() {
        return ad.isReady();
    }

    public static void show(Activity activity, String placement) {
        ad.show(activity, placement);
    }
}
