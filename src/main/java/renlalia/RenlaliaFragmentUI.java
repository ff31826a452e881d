/*
 * Shows the users of one list type in a ListView and a GridView at once, with only one of the two
 * visible at a time. Users come from RenlaliaManager's cache for this type, and showUsers copies
 * that cache into both adapters, both at creation and whenever a load message names this type. A
 * page load starts in three cases: the cache is empty at creation, the tab is selected while the
 * cache is empty and nothing is loading, or either view is scrolled to its last item. The fragment
 * must be made through newInstance, because onCreateView reads the type from its arguments.
 */
package renlalia;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.jiubanapp.android.R;
import common.prefs.UserSettings;
import common.ui.BaseFragment;
import renlalia.adapter.GridAdapter;
import renlalia.adapter.RenlaliaListAdapter;
import renlalia.manager.RenlaliaManager;
import renlalia.model.Renlalia;

/**
 * One list of the people page (4 rookies, 5 recommended, 6 nearby), shown as a list or a grid as
 * the user chose (display type 1 is the grid). Pages load from RenlaliaManager when the list is
 * scrolled to its end; 40160008 tells that a list loaded and 40160010 that the display type
 * changed.
 */
public class RenlaliaFragmentUI extends BaseFragment implements AbsListView.OnScrollListener {
    private static final String ARG_TYPE = "renlalia_type";

    private int type;
    private ListView listView;
    private GridView gridView;
    private RenlaliaListAdapter listAdapter;
    private GridAdapter gridAdapter;

    public static RenlaliaFragmentUI newInstance(int type) {
        RenlaliaFragmentUI fragment = new RenlaliaFragmentUI();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments is null unless the fragment was made through newInstance, so the plain
        // constructor alone fails here.
        type = getArguments().getInt(ARG_TYPE);
        View view = inflater.inflate(R.layout.fragment_renlalia_list, container, false);
        listView = view.findViewById(R.id.renlalia_list);
        gridView = view.findViewById(R.id.renlalia_grid);
        // Both adapters start empty; showUsers below fills them from the cache.
        listAdapter = new RenlaliaListAdapter(getActivity(), new ArrayList<>(), type);
        gridAdapter = new GridAdapter(getActivity(), new ArrayList<>(), type);
        listView.setAdapter(listAdapter);
        gridView.setAdapter(gridAdapter);
        listView.setOnScrollListener(this);
        gridView.setOnScrollListener(this);
        // Subscribes to the two messages that onHandleMessage handles.
        registerMessages(40160008, 40160010);
        applyDisplayType();
        showUsers();
        // Only an empty cache starts a first-page request; a filled cache is shown as it is. The
        // last flag is false here, unlike in onTabSelected.
        if (RenlaliaManager.getUsers(type).isEmpty()) {
            RenlaliaManager.requestPage(type, true, false);
        }
        return view;
    }

    /** Called by RenlaliaUI when this tab is chosen: an empty list loads again. */
    public void onTabSelected() {
        // The isLoading check stops repeated tab taps from sending a second first-page request
        // while one is pending.
        if (RenlaliaManager.getUsers(type).isEmpty() && !RenlaliaManager.isLoading(type)) {
            RenlaliaManager.requestPage(type, true, true);
        }
    }

    private void applyDisplayType() {
        // Any stored value other than 1 shows the list; after this exactly one of the two views is
        // visible.
        boolean grid = UserSettings.getRenlaliaDisplayType() == 1;
        gridView.setVisibility(grid ? View.VISIBLE : View.GONE);
        listView.setVisibility(grid ? View.GONE : View.VISIBLE);
    }

    private void showUsers() {
        // The adapters get copies of the cache, and the grid gets its own second copy, so neither
        // adapter holds RenlaliaManager's list or shares a list with the other.
        List<Renlalia> users = new ArrayList<>(RenlaliaManager.getUsers(type));
        listAdapter.setItems(users);
        listAdapter.notifyDataSetChanged();
        gridAdapter.setItems(new ArrayList<>(users));
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40160008:
                // Every list fragment receives each load message, and arg1 carries the list type,
                // so only the matching fragment refreshes. The message still counts as handled for
                // the others.
                if (msg.arg1 == type) {
                    showUsers();
                }
                return true;
            case 40160010:
                // The display type is one shared setting, so every list fragment applies it
                // whatever its type.
                applyDisplayType();
                return true;
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last item is visible; totalItemCount > 0 stops an empty view from
        // requesting. onScroll runs on every scroll frame, so the isLoading check is what limits
        // this to one request per page. Example: 20 items, first visible 14 and 6 visible gives 20
        // >= 20, so the next page is requested.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !RenlaliaManager.isLoading(type)) {
            RenlaliaManager.requestPage(type, false, false);
        }
    }
}
