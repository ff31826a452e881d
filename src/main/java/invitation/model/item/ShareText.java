/*
 * Holds three share strings; the main invitation screen shows title as the invite code.
 */
package invitation.model.item;

public class ShareText {

    public String title;
    public String subtitle;
    public String link;
}
