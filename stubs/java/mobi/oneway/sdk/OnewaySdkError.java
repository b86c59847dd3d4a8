// Stand-in for the OneWay ad SDK (see OnewaySdk): the SDK's errors; the stand-in raises none.
package mobi.oneway.sdk;

public enum OnewaySdkError {
}
