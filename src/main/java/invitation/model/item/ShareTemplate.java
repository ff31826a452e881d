/*
 * Share template with a title, content and images; it starts enabled with an empty image list.
 */
package invitation.model.item;

import java.util.ArrayList;
import java.util.List;

public class ShareTemplate {

    public String title;
    public String content;
    public boolean enabled;
    public List<ShareImage> images = new ArrayList<>();

    public ShareTemplate() {
        enabled = true;
    }
}
