/*
 * Carries one dynamic room message: the sender's name, the message text as a CharSequence, the
 * sender's wealth details as a MemberWealthInfo, and how long the message stays shown, which is 3
 * unless changed. It implements Serializable, so when it is written with Java serialization the
 * stored CharSequence must be serializable too; a String is, and MemberWealthInfo implements
 * Serializable.
 */
package chatroom.core.model;

import java.io.Serializable;

public class DynamicMessageInfo implements Serializable {

    /**
     * 用户名 来动态消息容器中表名是哪位发的消息
     */
    private String userName;

    /**
     * 消息内容
     */
    private CharSequence messageContent;

    /**
     * 用户魅力、土豪级别、角标 信息
     */
    private MemberWealthInfo memberMsgInfo;

    /**
     * 在房间内的动态消息显示时长
     */
    private int dynamicMsgDuration = 3;

    public CharSequence getMessageContent() {
        return messageContent;
    }



    public void setMessageContent(CharSequence messageContent) {
        this.messageContent = messageContent;
    }

    public MemberWealthInfo getMemberMsgInfo() {
        return memberMsgInfo;
    }

    public void setMemberMsgInfo(MemberWealthInfo memberMsgInfo) {
        this.memberMsgInfo = memberMsgInfo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getDynamicMsgDuration() {
        return dynamicMsgDuration;
    }

    /**
     * No range check is made here, so zero or negative values are stored as given.
     */
    public void setDynamicMsgDuration(int dynamicMsgDuration) {
        this.dynamicMsgDuration = dynamicMsgDuration;
    }

    @Override
    public String toString() {
        return "DynamicMessageInfo{" +
                "mUserName='" + userName + '\'' +
                ", mMessageContent=" + messageContent +
                ", mMemberMsgInfo=" + memberMsgInfo +
                ", mDynamicMsgDuration=" + dynamicMsgDuration +
                '}';
    }
}
