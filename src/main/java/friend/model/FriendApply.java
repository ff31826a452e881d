package friend.model;

import org.json.JSONObject;

/**
 * Friend request message whose mode and text are parsed out of the JSON content.
 */
public class FriendApply extends FriendMessage {
    /**
     * 好友申请模式
     */
    private int mode;
    /**
     * 好友申请消息
     */
    private String applyMessage;

    public FriendApply() {
        super();
    }

    public FriendApply(int userID) {
        super(userID);
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
        try {
            JSONObject jsonObject = new JSONObject(super.getContent());
            mode = jsonObject.optInt("md");
            applyMessage = jsonObject.optString("apply_msg");
        } catch (Exception e) {
            mode = 0;
            applyMessage = "";
        }
    }

    public int getMode() {
        return mode;
    }

    public String getApplyMessage() {
        return applyMessage;
    }
}
