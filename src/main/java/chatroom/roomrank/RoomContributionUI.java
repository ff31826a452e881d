/*
 * Hosts the contribution and like rank pages in a ViewPager under a two-tab header, and
 * coordinates their edit and delete mode. Edit and delete-enabled flags are kept here for each
 * tab. The header's right button toggles the current tab's edit flag and broadcasts it to the
 * matching fragment, and the fragments report back through the registered messages. updateHeader
 * redraws the header and the delete button from the flags of currentTab. The delete button asks
 * for confirmation in a dialog and then asks the pager adapter to refresh the current page.
 */
package chatroom.roomrank;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.ui.BaseActivity;
import common.ui.BaseFragmentPageAdapter;
import common.ui.HeaderMode;

import java.util.Arrays;
import java.util.List;

public class RoomContributionUI extends BaseActivity {
    private ViewPager viewPager;
    RoomRankPagerAdapter pagerAdapter;
    private int roomId;
    /**
     * The edit and delete-enabled flags come in pairs, index 0 for contribution and 1 for like, so
     * switching tabs brings back each tab's own header state.
     */
    private boolean contributionEditing = false;
    private boolean likeEditing = false;
    private boolean contributionDeleteEnabled = false;
    private boolean likeDeleteEnabled = false;
    private int currentTab = 0;

    private TextView deleteButton = null;
    /**
     * Registered in onCreate; 40160023 and 40160024 are posted by the contribution and like
     * fragments after a delete attempt.
     */
    private int[] messages = {40120016, 40160023, 40160024, 40160019, 40160021};

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40120016:
                finish();
                break;
            case 40160019:
                // Edit flags received by message update the state and redraw the header without
                // being sent on to the fragments.
                contributionEditing = (boolean) msg.obj;
                updateHeader();
                break;
            case 40160021:
                likeEditing = (boolean) msg.obj;
                updateHeader();
                break;
            case 40160023:
                contributionDeleteEnabled = (boolean) msg.obj;
                deleteButton.setEnabled(contributionDeleteEnabled);
                break;
            case 40160024:
                likeDeleteEnabled = (boolean) msg.obj;
                deleteButton.setEnabled(likeDeleteEnabled);
                break;
            default:
                break;
        }
        return false;
    }

    public static void start(Context context, long roomId) {
        Intent intent = new Intent(context, RoomContributionUI.class);
        // The id is narrowed to int to match getIntExtra in onCreate.
        intent.putExtra("extra_room_id", (int) roomId);
        context.startActivity(intent);
    }

    public static void start(Context context, RoomInfo2 roomInfo) {
        if (roomInfo == null) return;
        Intent intent = new Intent(context, RoomContributionUI.class);
        intent.putExtra("extra_room_id", (int) roomInfo.getRoomId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomId = getIntent().getIntExtra("extra_room_id", 0);
        setContentView(R.layout.ui_room_contribution);

        registerMessages(messages);
    }

    @Override
    protected void onInitData() {
    }

    @Override
    protected void onInitView() {
        deleteButton = (TextView) $(R.id.tv_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(getString(currentTab == 0 ? R.string.renlalia_rank_contribution_repeat_tips : R.string.renlalia_rank_like_repeat_tips));
                builder.setNegativeButton(R.string.common_cancel, (dialog, which) -> dismiss(dialog, which));
                builder.setPositiveButton(R.string.common_ok, (dialog, which) -> onDeleteConfirmed(dialog, which));
                builder.create().show();
            }

            // Confirming passes the current tab index to selectTab; in both rank fragments,
            // refresh() is the method that sends the delete request.
            private void onDeleteConfirmed(DialogInterface dialog, int which) {
                dialog.dismiss();
                selectTab(currentTab);
            }

            private void dismiss(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The right icon appears only when getMasterId() equals roomId; otherwise the header has
        // no right slot.
        if (MasterManager.getMasterId() == roomId) {
            initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.ICON);
            getHeader().getRightIcon().setImageResource(R.drawable.dynamic_details);
        } else {
            initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.NONE);
        }

        initHeaderTab(new String[]{getString(R.string.chat_room_contribution), getString(R.string.chat_room_like_rank_tab)});
        getHeader().setCurrentTab(0);
        viewPager = (ViewPager) $(R.id.room_contribution_viewpager);

        // Both pager titles are empty because the header tabs show the names.
        List<String> tabList = Arrays.asList("", "");
        pagerAdapter = new RoomRankPagerAdapter(tabList);
        pagerAdapter.setRankType(roomId);

        BaseFragmentPageAdapter adapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), pagerAdapter);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // A zero pixel offset means the pager has settled on page i, so currentTab changes
                // only once a swipe completes; the header is redrawn only under the same
                // getMasterId() check used when it was built.
                if (i1 == 0 && currentTab != i) {
                    currentTab = i;
                    if (MasterManager.getMasterId() == roomId) {
                        updateHeader();
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the header tab in step with swipes; onHeaderTabClick handles the other
                // direction.
                getHeader().setCurrentTab(i);
            }
        });
    }

    private void selectTab(int tab) {
        pagerAdapter.refreshPage(tab);
    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        super.onHeaderRightButtonClick(view);
        // Example: on tab 1 with likeEditing false, the flag becomes true and 40160022 carries
        // true to RoomLikeRankFragment, which turns on its adapter's edit mode; updateHeader then
        // shows the text button and the delete button.
        if (currentTab == 0) {
            contributionEditing = !contributionEditing;
            MessageProxy.sendMessage(40160020, contributionEditing);
        } else {
            likeEditing = !likeEditing;
            MessageProxy.sendMessage(40160022, likeEditing);
        }
        updateHeader();
    }

    private void updateHeader() {
        // The delete button's enabled state comes from the current tab's own flag, since both
        // pages share the one button.
        boolean editing = currentTab == 0 ? contributionEditing : likeEditing;
        boolean selected = currentTab == 0 ? contributionDeleteEnabled : likeDeleteEnabled;
        if (editing) {
            initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.TEXT);
            getHeader().getRightText().setText("完成");
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(selected);
        } else {
            initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.ICON);
            getHeader().getRightIcon().setImageResource(R.drawable.dynamic_details);
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHeaderTabClick(int index) {
        super.onHeaderTabClick(index);
        getHeader().setCurrentTab(index);
        viewPager.setCurrentItem(index);
    }
}
