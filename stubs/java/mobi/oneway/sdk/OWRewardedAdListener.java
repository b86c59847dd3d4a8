// Stand-in for the OneWay ad SDK (see OnewaySdk): the rewarded ad's listener.
package mobi.oneway.sdk;

public interface OWRewardedAdListener extends OWAdListener {
}
