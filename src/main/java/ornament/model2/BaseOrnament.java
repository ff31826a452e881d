/*
 * Supplies the shared parts of Ornament. toInfo maps acquisition type and recommendation state to
 * an OrnamentDetail. The Diffable checks compare identity by type plus id and compare content by
 * the equipped flag. getDesc returns an empty string for subclasses that do not override it.
 */
package ornament.model2;

import ornament.model.Ornament;
import widget.diff.Diffable;

public abstract class BaseOrnament implements Ornament {

    @Override
    public OrnamentDetail toInfo() {
        OrnamentDetail info = new OrnamentDetail();
        if (getGetType() == 1) {
            info.setVisible(true);
            info.setKind(4);
            info.setLevel(9);

            if (isRecommended2()) {
                info.setKind(5);
                info.setLevel(8);
                if (isRecommended()) {
                    info.setLevel(10);
                    info.setVisible(false);
                }
            }
        } else {
            info.visible = false;
            info.kind = 1;
            info.level = 7;

            if (isRecommended2()) {
                info.visible = true;
                info.kind = 2;
                info.level = 8;
                if (isRecommended()) {
                    info.level = 10;
                    info.visible = false;
                }
            } else if(isExpired()){
                info.visible = true;
                info.level = 12;
            }
        }
        return info;
    }

    @Override
    public boolean isContentSame(Diffable other) {

        if (!(other instanceof BaseOrnament)) {
            return false;
        }
        BaseOrnament that = (BaseOrnament) other;
        return isEquipped2() == that.isEquipped2();
    }

    @Override
    public boolean isSameItem(Diffable other) {

        if (!(other instanceof BaseOrnament)) {
            return false;
        }
        BaseOrnament that = (BaseOrnament) other;
        return getOrnamentType() == that.getOrnamentType() && getOrnamentId() == that.getOrnamentId();
    }

    @Override
    public String getDesc() {
        return "";
    }
}
