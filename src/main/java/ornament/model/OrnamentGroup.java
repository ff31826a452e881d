/*
 * Holds one owner's ornaments in a SortedSparseArray keyed by ornament id, together with the owner
 * info and the currently selected ornament. The comparator orders ids by looking up their
 * ornaments in that same array, first by sort weight and then by price. select moves the owned
 * flag from the previous selection to the new one and posts message 40300002 unless the selected
 * id stays the same.
 */
package ornament.model;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.Comparator;

import ornament.cache.SortedSparseArray;
import ornament.model2.OrnamentInfo;

/**
 * 装饰分组。
 */
public class OrnamentGroup {
    private final SortedSparseArray<Ornament> ornaments;
    private OrnamentInfo listener;
    private Ornament current;

    public OrnamentGroup(OrnamentInfo listener) {
        this.listener = listener;
        // The comparator reads from ornaments itself, so it can only rank ids whose ornaments are
        // already stored. If either side's ornament is missing, the pair compares as equal.
        ornaments = new SortedSparseArray<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return compareOrnaments(lhs, rhs);
            }

            public int compareOrnaments(Integer lhs, Integer rhs) {
                Ornament lOrnament = ornaments.get(lhs);
                Ornament rOrnament = ornaments.get(rhs);
                if (lOrnament == null || rOrnament == null)
                    return 0;
                // The lower sort weight ranks first. With equal weights, equal prices tie. If
                // neither side has get type 1, the lower price ranks first; otherwise the higher
                // price does. For example, equal weights, prices 100 and 50, and get types 2 and 1
                // take the else branch and return -1 for the 100.
                if (lOrnament.getSortWeight() != rOrnament.getSortWeight()) {
                    return lOrnament.getSortWeight() > rOrnament.getSortWeight() ? 1 : -1;
                }
                if (lOrnament.getPrice() == rOrnament.getPrice()) {
                    return 0;
                }
                if (lOrnament.getGetType() != 1 && rOrnament.getGetType() != 1) {
                    return lOrnament.getPrice() > rOrnament.getPrice() ? 1 : -1;
                } else {
                    return lOrnament.getPrice() < rOrnament.getPrice() ? 1 : -1;
                }
            }

        });
    }

    /**
     * Clears owned on the previous selection and sets it on the new one. Message 40300002 is sent
     * with the new id and type unless that id equals the old one. Clearing to null always sends id
     * 0 together with the owner id.
     */
    public void select(Ornament ornament) {
        final Ornament old = current;
        int oldId = 0;
        if (old != null) {
            oldId = old.getOrnamentId();
            current.setOwned(false);
        }
        current = ornament;
        if (ornament != null) {
            current.setOwned(true);
            if (oldId == 0 || (oldId != 0 && oldId != ornament.getOrnamentId())) {
                MessageProxy.sendMessage(40300002, ornament.getOrnamentId(), ornament.getOrnamentType(), "ornament != null");
            }
        } else {
            MessageProxy.sendMessage(40300002, 0, this.getOwnerId(), "ornament == null");
        }
    }

    public SortedSparseArray<Ornament> getOrnaments() {
        return ornaments;
    }

    public Ornament getOrnament(int orignamentId) {
        return ornaments.get(orignamentId);
    }

    /**
     * Entries with id 0 are never stored, which includes BubbleOrnament entries whose end time has
     * passed.
     */
    public void addOrnament(Ornament ornament) {
        if (ornament.getOrnamentId() == 0)
            return;
        ornaments.put(ornament.getOrnamentId(), ornament);
    }

    public OrnamentInfo getListener() {
        return listener;
    }

    /**
     * Reads through the listener, so a group built with a null listener throws here, including
     * from select(null).
     */
    public int getOwnerId() {
        return getListener().getId();
    }
    public String getOwnerName(){return getListener().getName();}

    public Ornament getCurrent() {
        return current;
    }
}
