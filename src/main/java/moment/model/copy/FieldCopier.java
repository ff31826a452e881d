/*
 * Strategy for copying some fields of the MomentInfo src into dest in place.
 */
package moment.model.copy;

import moment.model.MomentInfo;

public interface FieldCopier {
    void copy(MomentInfo dest, MomentInfo src);
}
