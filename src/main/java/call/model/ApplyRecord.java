/*
 * Holds one application record with an attached file, its paths, and several state codes. Outside
 * toString, only the target id can be read back.
 */
package call.model;

public class ApplyRecord {

	/**
	 * 申请id
	 */
	private int mApplyId;

	/**
	 * 收到时间
	 */
	private long mReachTime;

	/**
	 * 文件名称
	 */
	private String mFileName;

	/**
	 * 文件网络地址
	 */
	private String mWebPath;

	/**
	 * 文件本地地址
	 */
	private String mLocalPath;

	/**
	 * 申请状态
	 */
	private int mApplyState;


	/**
	 * 类型
	 */
	private int mAttachType;

	/**
	 * 被申请id
	 */
	private int mBeApplyId;

	/**
	 * 查看状态
	 */
	private int mReadState;

	/**
	 * 申请类型
	 */
	private int mApplyType;

	private String mRemark;

	@Override
	public String toString() {
		// Joins the simple class name and every field into one line; null strings print as "null".
		return ApplyRecord.class.getSimpleName() + "," + "ApplyId=" + this.mApplyId + ", mBeApplyId = " + mBeApplyId + ", mReachTime = " + mReachTime + ", mFileName = " + mFileName + ", mWebPath = " + mWebPath
				+ ", mApplyState = " + mApplyState + ", mAttachType = " + mAttachType + ", mLocalPath = " + mLocalPath + ", mReadState = " + mReadState + ", mApplyType = " + mApplyType
				+ ", mRemark = " + mRemark;
	}

	public int getBeApplyId() {
		return mBeApplyId;
	}
}
