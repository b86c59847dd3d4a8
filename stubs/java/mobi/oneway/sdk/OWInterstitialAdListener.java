// Stand-in for the OneWay ad SDK (see OnewaySdk): the interstitial ad's listener.
package mobi.oneway.sdk;

public interface OWInterstitialAdListener extends OWAdListener {
}
