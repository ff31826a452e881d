package call.model;

import com.obdefen.manger.CallUnit;

/**
 * 呼叫状态
 */

public class CallState {

	/**
	 * 对方userID
	 */
	private int		userId;

	/**
	 * 离开原因
	 */
	private int		exitReason;

	/**
	 * 状态
	 */
	private int		  state;

	/**
	 * 构造方法
	 * 
	 * @param userId
	 *            对方userID
	 * @param exitReason
	 *            离开原因
	 * @param state
	 *            状态
	 */
	public CallState(int userId, int exitReason, int state) {
		this.userId = userId;
		this.exitReason = exitReason;
		this.state = state;
	}

  /**
   * Snapshots the three values from the call at construction time; later changes on the CallUnit
   * are not reflected, and a null call throws NullPointerException.
   */
  public CallState(CallUnit call) {
    this(call.getUserID(), call.getExitReason(), call.getState());
  }

	/**
	 * 获取对方userID
	 * 
	 * @return 对方userID
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * 获取状态
	 * 
	 * @return 状态
	 */
	public int getState() {
		return state;
	}

	/**
	 * 设置状态
	 * 
	 * @param state
	 *            状态
	 */
	public void setState(int state) {
		// Only state can change after construction; userId and exitReason stay fixed.
		this.state = state;
	}

	@Override
	public String toString() {
		return "userID:" + userId + " state:" + state + " exitReason:" + exitReason;
	}
}
