/*
 * Holds one chat scene entry as a plain mutable record: fourteen private fields, each read and
 * written through a getter and setter pair with no validation, plus a toString that prints them
 * all. The nested ChatSceneSvgaInfo is held by reference, so editing the object returned by
 * getSvgaInfo changes what this entry reports.
 */
package message.chat.scene;

public class ChatSceneInfo {

    private int mId;
    private String mUrl;
    private String mImgUrl;
    private String mText;
    /**
     * Stored as an int, not a boolean. No range is enforced, so callers decide which values they
     * write and test.
     */
    private int mDownloaded;
    private int mType;
    private String mLocalName;
    private int mState;
    /**
     * Reached through getSvgaInfo and setSvgaInfo. It is null until set, and toString then prints
     * the word null.
     */
    private ChatSceneSvgaInfo mChatSceneSvgaInfo;
    private int mToken;
    private int mProgress;
    private int mWeight;
    /**
     * Also an int flag rather than a boolean, and setHaveBgMusic accepts any value.
     */
    private int mHaveBgMusic;
    /**
     * The only boolean field. It defaults to false, and its getter uses the is-prefix form.
     */
    private boolean mForceUpdate;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public int getDownloaded() {
        return mDownloaded;
    }

    public void setDownloaded(int downloaded) {
        mDownloaded = downloaded;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getLocalName() {
        return mLocalName;
    }

    public void setLocalName(String localName) {
        mLocalName = localName;
    }

    public ChatSceneSvgaInfo getSvgaInfo() {
        return mChatSceneSvgaInfo;
    }

    public void setSvgaInfo(ChatSceneSvgaInfo chatSceneSvgaInfo) {
        mChatSceneSvgaInfo = chatSceneSvgaInfo;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getToken() {
        return mToken;
    }

    public void setToken(int token) {
        mToken = token;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public boolean isForceUpdate() {
        return mForceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        mForceUpdate = forceUpdate;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int weight) {
        mWeight = weight;
    }

    public int getHaveBgMusic() {
        return mHaveBgMusic;
    }

    public void setHaveBgMusic(int haveBgMusic) {
        mHaveBgMusic = haveBgMusic;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so null strings and a null svga entry print as null,
        // while a set svga entry contributes its own toString output.
        return "ChatSceneInfo{" +
                "mId=" + mId +
                ", mUrl='" + mUrl + '\'' +
                ", mImgUrl='" + mImgUrl + '\'' +
                ", mText='" + mText + '\'' +
                ", mDownloaded=" + mDownloaded +
                ", mType=" + mType +
                ", mLocalName='" + mLocalName + '\'' +
                ", mState=" + mState +
                ", mChatSceneSvgaInfo=" + mChatSceneSvgaInfo +
                ", mToken=" + mToken +
                ", mProgress=" + mProgress +
                ", mWeight=" + mWeight +
                ", mHaveBgMusic=" + mHaveBgMusic +
                ", mForceUpdate=" + mForceUpdate +
                '}';
    }
}
