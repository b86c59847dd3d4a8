// Stand-in for the TGSDK ad SDK (see TGSDK): the rewarded video listener.
package com.soulgame.sgsdk.tgsdklib.ad;

public interface ITGRewardVideoADListener {
    void onADAwardSuccess(String scene);

    void onADAwardFailed(String scene, String error);
}
