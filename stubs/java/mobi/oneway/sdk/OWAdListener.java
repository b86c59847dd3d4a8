// Stand-in for the OneWay ad SDK (see OnewaySdk): the calls that both ad types make to the app.
package mobi.oneway.sdk;

public interface OWAdListener {
    void onAdReady();

    void onAdShow(String placement);

    void onAdClick(String placement);

    void onAdClose(String placement, OnewayAdCloseType type);

    void onAdFinish(String placement, OnewayAdCloseType type);

    void onSdkError(OnewaySdkError error, String placement);
}
