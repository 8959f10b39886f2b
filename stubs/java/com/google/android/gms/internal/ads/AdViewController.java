// Stand-in for the internal controller behind the Google Mobile Ads SDK's BaseAdView
// (play-services-ads, not served): it holds the response info of the view's last load.
package com.google.android.gms.internal.ads;

import app.ads.ResponseInfo;

public final class AdViewController {

    private ResponseInfo responseInfo;

    public ResponseInfo w() {
        return responseInfo;
    }

    public void setResponseInfo(final ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

}
