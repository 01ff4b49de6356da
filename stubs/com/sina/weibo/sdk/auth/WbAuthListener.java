/* Stand-in for the Weibo SDK's WbAuthListener (not served): how an authorisation ended. */
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken accessToken);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
