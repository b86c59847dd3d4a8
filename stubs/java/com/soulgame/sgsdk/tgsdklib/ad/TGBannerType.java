// Stand-in for the TGSDK ad SDK (see TGSDK): the banner kinds that the app asks for.
package com.soulgame.sgsdk.tgsdklib.ad;

public enum TGBannerType {
    TGBannerNormal
}
