/*
 * Records a gift send to one member: recipient, quantity and outcome. Only the sent flag changes
 * later, and the empty constructor leaves user null, count 0 and sent false.
 */
package gift.model;

import chatroom.core.model.MemberInfo;

public class GiftSendRequest {

    private MemberInfo user; // 接受礼物的用户
    private int count; // 赠送数量
    private boolean sent; // 是否赠送成功

    public GiftSendRequest() {
    };

    public GiftSendRequest(MemberInfo user, int count, boolean sent) {
        this.user = user;
        this.count = count;
        this.sent = sent;
    }

    public MemberInfo getUser() {
        return user;
    }

    public int getCount() {
        return count;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
