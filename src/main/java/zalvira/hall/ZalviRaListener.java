/*
 * Callbacks a public room client delivers for closing, joining, member counts, sending, receiving
 * and history paging, plus send-result and countdown notices. ZalviRaEventHandler implements them,
 * and where it checks the int first argument, zero means success.
 */
package zalvira.hall;

import zalvira.data.CountdownItem;

import java.util.List;

import message.data.Message2;

public interface ZalviRaListener {

	/**
	 * 房间连接状态变化
	 * 
	 * @param roomId :连接状态
	 */
	void onPublicRoomClose(int roomId);


	/**
	 * 进入公聊大厅房间的结果
	 * */
	void onJoinPublicRoom(int state, int hall);


	/**
	 * 改变房间在线人数
	 * */
	void onQueryPublicRoomMemberCount(int state, int hall, int onlineCount);

	void onExitPublicRoom(int state, int hall);

	/**
	 * 通知刷新公聊UI消息发送状态
	 * 
	 * @param state ：是否发送成功
	 */
	void onSendPublicRoomMsg(int state, int hall, long tag, long messageId);

	/**
	 * 收到公聊消息
	 * */
	void onRecvPublicRoomMsg(int state, int hall, Message2 msg);

	void onGetPublicRoomHistoryMsg(int state, int hall, List<Message2> list, boolean hasMore);


	/**
	 * 发送消息的结果
	 */
	void onNoticePublicRoom(int state, String userName, String content, int decCoin);



	void onNotifyPublicRoomNotice(int state, CountdownItem item);

}
