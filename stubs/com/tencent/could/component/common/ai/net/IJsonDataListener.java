/*
 * Stand-in for the request listener of the outside AI component library: the reply body on a
 * 2xx answer, an error text otherwise.
 */
package com.tencent.could.component.common.ai.net;

public interface IJsonDataListener {
    void onSuccess(String body);

    void onFailed(String error);
}
