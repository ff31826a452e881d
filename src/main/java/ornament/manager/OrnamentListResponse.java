/*
 * Plain holder with public fields and no logic. ownedOrnaments is a SparseArray of NormalOrnament
 * lists whose int keys are the ornament types.
 */
package ornament.manager;

import android.util.SparseArray;

import java.util.List;

import ornament.model2.NormalOrnament;
import ornament.model2.OrnamentInfo;
import privilege.bubble.PrivilegeItem;

/**
 * The ornament configuration that OrnamentApi.loadOrnamentConfig loads: the ornament types, the
 * master's owned ornaments by type, and the privilege ornaments.
 */
public class OrnamentListResponse {
    public List<OrnamentInfo> ornamentTypes;
    public SparseArray<List<NormalOrnament>> ownedOrnaments;
    public List<PrivilegeItem> privilegeOrnaments;
}
