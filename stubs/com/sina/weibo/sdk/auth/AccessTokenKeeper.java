/* Stand-in for the Weibo SDK's AccessTokenKeeper (not served): stores the token in SharedPreferences. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public final class AccessTokenKeeper {
    public static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    private AccessTokenKeeper() {
    }

    /**
     * Only access_token and uid are written here, while the real keeper also stores refresh_token
     * and expires_in.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("access_token", token.getToken())
                .putString("uid", token.getUid())
                .apply();
    }
}
