package common.pager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter base that keeps page titles and derives the page count from them, leaving
 * getFragment to subclasses.
 */
public abstract class TitledFragmentAdapter implements FragmentProvider {

    private List<String> titles;

    public TitledFragmentAdapter(List<String> titles) {
        this.titles = titles;
    }

    public List<String> getTitles() {
        // A null list gives a new empty list each call, so additions to it are lost and the count
        // stays 0.
        return titles == null ? new ArrayList<>() : titles;
    }

    public void setTitles(List<String> titles) {
        // The list is stored by reference, so later changes the caller makes to it change the
        // titles and the count.
        this.titles = titles;
    }

    public int getCount() {
        return getTitles().size();
    }
}
