/*
 * Holds the callback for a click on a child in a group, reported as the group number and the child
 * index.
 */
package common.widget.groupviewpager;

public interface GroupChildrenCallbacks {

    interface ChildClickListener {
        void onChildClick(int group, int index);
    }
}
