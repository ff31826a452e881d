/*
 * Holds one call record as integer fields (user id, exit reason, state, begin and end times) and
 * moves it to and from a JSONObject. parseJson reads the same five lowercase keys that toJson
 * writes, so a record survives a round trip through JSON.
 */
package com.obdefen.manger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CallUnit implements Serializable {
	private static final long serialVersionUID = 1L;
	private int _userID = 0;
	int _exitReason = 0;

	int _state = 0;

	int _begintime = 0;

	int _endtime = 0;

	/**
	 * Shown by toString but neither written by toJson nor read by parseJson, so its value is lost
	 * in a JSON round trip.
	 */
	int _exitCountDown = 0;

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("CallUnit:");
		buffer.append("_userID=" + _userID);
		buffer.append(",_exitReason=" + _exitReason);
		buffer.append(",_state=" + _state);
		buffer.append(",_begintime=" + _begintime);
		buffer.append(",_endtime=" + _endtime);
		buffer.append(",_exitCountDown=" + _exitCountDown);

		return buffer.toString();
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userid", _userID);
			obj.put("begintime", _begintime);
			obj.put("endtime", _endtime);
			obj.put("exitreason", _exitReason);
			obj.put("state", _state); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * getInt throws when a key is missing or not numeric. Fields read before that key keep their
	 * new values, the rest keep their old ones, and the error is only printed.
	 */
	public void parseJson(JSONObject obj) {
		try {
			_userID = obj.getInt("userid");
			_exitReason = obj.getInt("exitreason");
			_state = obj.getInt("state");
			_begintime = obj.getInt("begintime");
			_endtime = obj.getInt("endtime"); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	  public void setUserID(int userid)
	  {
	    this._userID = userid;
	  }

	  public int getUserID()
	  {
	    return this._userID;
	  }

	  public int getExitReason()
	  {
	    return this._exitReason;
	  }

	  public int getState()
	  {
	    return this._state;
	  }

	  public int getBegintime()
	  {
	    return this._begintime;
	  }

	  public int getEndtime()
	  {
	    return this._endtime;
	  }

	  public void setExitReason(int exitreason)
	  {
	    this._exitReason = exitreason;
	  }

	  public void setState(int state)
	  {
	    this._state = state;
	  }

	  public void setBegintime(int begintime)
	  {
	    this._begintime = begintime;
	  }

	  public void setEndtime(int endtime)
	  {
	    this._endtime = endtime;
	  }

}
