/*
 * Debug screen that lists four page names in a single-choice list and swaps the matching fragment
 * into the container when one is tapped. The base class inflates the layout and then calls
 * onInitView before onInitData. So the list exists by the time the first row is checked and shown.
 */
package common.debug;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.jiubanapp.android.R;

import common.debug.adapter.DrawerListAdapter;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.Arrays;
import java.util.List;

/**
 * 调试页面: a list of the debug pages (overview, alarm, network, process); the checked one is
 * shown beside it.
 */
public class DebugUI extends BaseActivity {
    private static final List<String> PAGES = Arrays.asList("Overview", "Alarm", "Network", "Process");

    private ListView pageList;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_debug);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText("Debug");
        pageList = (ListView) findViewById(R.id.debug_page_list);
        pageList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        final DrawerListAdapter adapter = new DrawerListAdapter(this, pageList, PAGES);
        pageList.setAdapter(adapter);
        // The list's single-choice mode checks the tapped row. Refreshing the adapter redraws the
        // rows so the new choice shows.
        pageList.setOnItemClickListener((parent, view, position, id) -> {
            showPage(position);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    protected void onInitData() {
        pageList.setItemChecked(0, true);
        showPage(0);
    }

    private void showPage(int position) {
        Fragment page;
        // Positions follow PAGES. 0 and any unknown position fall back to the overview page.
        switch (position) {
            case 1:
                page = new AlarmInfoUI();
                break;
            case 2:
                page = new NetworkInfoUI();
                break;
            case 3:
                page = new ProcessInfoUI();
                break;
            default:
                page = new OverviewUI();
                break;
        }
        // A new fragment is made on every tap. commitAllowingStateLoss lets the swap run even
        // after the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.debug_page_container, page).commitAllowingStateLoss();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
