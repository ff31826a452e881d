// Stand-in for the Baidu location SDK (com.baidu.location): location is not rebuilt; the client starts and stops, and never reports a fix.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
