// Stand-in for the TGSDK ad SDK (see TGSDK): the preload listener, with the calls that the app implements.
package com.soulgame.sgsdk.tgsdklib.ad;

public interface ITGPreloadListener {
    void onPreloadSuccess(String result);

    void onPreloadFailed(String result, String error);

    void onCPADLoaded(String result);

    void onVideoADLoaded(String result);
}
