/*
 * Holds the data for one share: title, body text, target link, thumbnail, local image path, a
 * numeric message type and two free-form extras. It is a plain Serializable value, so it can
 * travel in an Intent or Bundle; callers fill it through a constructor, setShareContent or single
 * setters, and readers pull the fields back with the getters.
 */
package share.item;

import java.io.Serializable;

/**
 * 分享数据消息
 */
public class ShareMessage implements Serializable {

    /**
     * A fixed version id lets stored or passed instances still deserialize after class changes, as
     * long as the serialized form stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String title;   //标题
    private String content; //内容
    private String targetUrl;   //目标URL
    private String thumbImage;  //缩略图
    private String imagePath;   //图片路径
    private int messageType; //分享类型

    private String extendData;

    /**
     * Typed as Object, so serializing this message only succeeds when the stored value is itself
     * Serializable or null; otherwise writing it throws NotSerializableException.
     */
    private Object extraData;


    public ShareMessage() {

    }

    /**
     * Fills the thumbnail but not imagePath; setShareContent is the call that sets imagePath
     * instead of the thumbnail, and neither of them touches messageType.
     */
    public ShareMessage(String title, String content, String targetUrl, String thumbImage) {
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
        this.thumbImage = thumbImage;
    }

    /**
     * 设置分享内容
     *
     * @param title      分享标题
     * @param content    分享内容
     * @param targetUrl  目标URL
     * @param imagePath 图片路径
     */
    public void setShareContent(String title, String content, String targetUrl, String imagePath) {
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }


    public void setExtendData(String data) {
        this.extendData = data;
    }

    public String getExtendData() {
        return extendData;
    }

    public Object getExtraData() {
        return extraData;
    }

    /**
     * Returns this so the call can be chained after construction, for example new
     * ShareMessage().setExtraData(obj).
     */
    public ShareMessage setExtraData(Object extraData) {
        this.extraData = extraData;
        return this;
    }

    @Override
    public String toString() {
        // Lists every field for logging; a null field prints as the text null, still wrapped in
        // its quotes.
        return "ShareMessage{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                ", thumbImage='" + thumbImage + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", messageType=" + messageType +
                ", extendData='" + extendData + '\'' +
                ", extraData=" + extraData +
                '}';
    }
}
