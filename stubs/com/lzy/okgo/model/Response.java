/* Stand-in for OkGo's Response (not served): the answer's body, null when there was none. */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
