// Stand-in for the OneWay ad SDK (see OnewaySdk): how an ad ended; a stand-in ad always plays to its end.
package mobi.oneway.sdk;

public enum OnewayAdCloseType {
    COMPLETED
}
