/*
 * Couples a Label with its list position and a selected flag that starts false and changes only
 * through setSelected.
 */
package home.rank;

import common.model2.Label;

public class RankItem {
    private Label item;
    private int position;
    private boolean selected=false;

    public RankItem(Label item, int position) {
        this.item = item;
        this.position = position;
    }

    public Label getItem() {
        return item;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
