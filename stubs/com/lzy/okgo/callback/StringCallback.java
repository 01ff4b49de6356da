/* Stand-in for OkGo's StringCallback (not served): the text answer of a request, on the main thread. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {
    /** A 2xx answer. */
    public abstract void onSuccess(Response<String> response);

    /** No answer, or an error status. */
    public void onError(Response<String> response) {
    }
}
