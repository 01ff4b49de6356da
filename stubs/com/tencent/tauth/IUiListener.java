/* Stand-in for the QQ open SDK's IUiListener (not served): how a hand-over to the QQ app ended. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
