// Stand-in for the QQ open SDK (com.tencent.tauth): sharing is not rebuilt; nothing is sent and every share reports an error.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
