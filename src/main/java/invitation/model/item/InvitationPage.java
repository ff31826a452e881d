/*
 * One page of invitation entries, together with a total.
 */
package invitation.model.item;

import java.util.List;

public class InvitationPage {

    public long total;
    public List<InvitationEntry> entries;
}
