// Stand-in for the OneWay ad SDK (see OnewaySdk): rewarded ads.
package mobi.oneway.sdk;

import android.app.Activity;

public class OWRewardedAd {
    private static final OWAd ad = new OWAd("rewarded");

    public static void init(OWRewardedAdListener listener) {
        ad.init(listener);
    }

    public static boolean isReady() {
        return ad.isReady();
    }

    public static void show(Activity activity, String placement) {
        ad.show(activity, placement);
    }
}
