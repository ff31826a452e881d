/*
 * Plain mutable record of one pop's type code, level, title, subtitle, content, button text and
 * whether it has been shown. There are no constructor arguments or checks: strings start null,
 * numbers 0 and the shown flag false until a setter runs.
 */
package task.data;

public class PopState {
    private int popType;
    private int popLevel;
    private String title;
    private String subtitle;
    private String content;
    private String buttonText;
    /**
     * Changes only through setShown, since nothing in this class sets it on its own.
     */
    private boolean shown;

    public int getPopType() {
        return popType;
    }

    public void setPopType(int popType) {
        this.popType = popType;
    }

    public int getPopLevel() {
        return popLevel;
    }

    public void setPopLevel(int popLevel) {
        this.popLevel = popLevel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
