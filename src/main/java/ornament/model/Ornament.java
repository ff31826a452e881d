/*
 * Declares the contract for decoration entries: identity, acquisition type, price and weight
 * values, owned and recommended flags, and conversion to an OrnamentDetail. It extends Diffable,
 * whose isSameItem and isContentSame BaseOrnament implements, and Serializable so that instances
 * can be stored. BaseOrnament also supplies toInfo and a default getDesc, and subclasses provide
 * the remaining members.
 */
package ornament.model;

import java.io.Serializable;
import java.util.List;

import ornament.model2.OrnamentDetail;
import ornament.model2.OrnamentPriority;
import widget.diff.Diffable;

public interface Ornament extends Diffable, Serializable {
    int getOrnamentId();

    void setOrnamentId(int ornamentId);
    void setExpireTime(long expireTime);
    void setOwned(boolean isOwned);

    int getOrnamentType();

    void setRemainDays(long remainDays);

    int getGetType();

    void setRemainCount(long remainCount);

    int getDisplayType();

    long getPrice();
    long getOriginalPrice();
    long getDiscountPrice();

    int getWeight();

    int getSortWeight();

    int getDuration();

    String getName();

    boolean isEquipped2();

    boolean isRecommended2();

    boolean isRecommended();

    boolean isExpired();

    int getState();


    void reset();



    OrnamentDetail toInfo();


    boolean isNew();

    boolean isEquipped();

    String getDesc();


    List<OrnamentPriority> getPrivileges();

}
