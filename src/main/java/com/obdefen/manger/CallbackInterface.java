/*
 * Forwards received data to the listener set by setCallBackListener, so that listener must be set
 * before OnRecvData runs.
 */
package com.obdefen.manger;

public class CallbackInterface {

	  private PpcpListener mcbListener = null;
	  public CallbackInterface()
	  {
	  }

	  public void setCallBackListener(PpcpListener cbl)
	  {
	    this.mcbListener = cbl;
	  }

  public void OnRecvData(int msg, String appkey, String data)
  {
    this.mcbListener.onRecvData(msg, appkey, data);
  }
}
