// Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent): HMS is not rebuilt; it never connects, there is no push token, and payment answers unpaid.
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int result);
}
