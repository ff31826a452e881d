package chatroom.expression.entity;

/**
 * 动态表情的一帧: an image file under the expression's folder and how long it shows, in ms.
 */
public class ExpressionFrame {
    private String filePath;
    private int duration;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
