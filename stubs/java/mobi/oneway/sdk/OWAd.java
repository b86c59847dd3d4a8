// Stand-in for the OneWay ad SDK (see OnewaySdk): one ad type, loading and playing its ads.
package mobi.oneway.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class OWAd {
    private final String kind;
    private OWAdListener listener;

    OWAd(String kind) {
        this.kind = kind;
    }

    void init(final OWAdListener listener) {
        this.listener = listener;
        Log.d(OnewaySdk.TAG, kind + " ad loading");
        post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    listener.onAdReady();
                }
            }
        });
    }

    boolean isReady() {
        return OnewaySdk.appId != null && listener != null;
    }

    void show(Activity activity, final String placement) {
        if (!isReady()) {
            return;
        }
        Log.d(OnewaySdk.TAG, "show " + kind + " " + placement);
        final OWAdListener shown = listener;
        post(new Runnable() {
            @Override
            public void run() {
                shown.onAdShow(placement);
                shown.onAdFinish(placement, OnewayAdCloseType.COMPLETED);
                shown.onAdClose(placement, OnewayAdCloseType.COMPLETED);
            }
        });
    }

    private static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
