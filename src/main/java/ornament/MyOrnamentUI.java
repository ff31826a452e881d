/*
 * Lists the user's ornaments, grouped by type. start and startFrom return early when the network
 * is unavailable, and startFrom also records the source in "extra_from". onInitData uses the list
 * view found in onInitView. It registers two message ids, shows what OrnamentManager already
 * holds, then requests fresh ornament and bubble lists. Each registered message rebuilds the list
 * through refreshList from OrnamentManager.getAllOrnaments.
 */
package ornament;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import api.cpp.request.MsgBubbleRequest;
import api.cpp.request.OrnamentRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.device.NetworkHelper;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ornament.adapter.MyOrnamentListAdapter;
import ornament.manager.OrnamentManager;
import ornament.model.OrnamentGroup;
import ornament.model.OrnamentItem;

public class MyOrnamentUI extends BaseActivity {

    private ListView listView;
    private MyOrnamentListAdapter adapter;
    private int fromSource;
    private int[] messageIds = {
            40300005,
            40240001,
    };

    public static void start(Context context) {
        if (NetworkHelper.showNetworkUnavailableIfNeed(context)) {
            return;
        }

        Intent intent = new Intent(context, MyOrnamentUI.class);
        context.startActivity(intent);
    }

    public static void startFrom(Context context, int fromSource) {
        if (NetworkHelper.showNetworkUnavailableIfNeed(context)) {
            return;
        }

        Intent intent = new Intent(context, MyOrnamentUI.class);
        intent.putExtra("extra_from", fromSource);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message message) {
        switch (message.what) {
            case 40300005:
                // && binds tighter than ||. For arg1 1 and arg2 10000 both parts are false, so no
                // toast is shown; for arg1 2 and arg2 10000 the second part holds and the toast
                // appears.
                if (message.arg1 != 0 && message.arg2 != 10000 || message.arg1 > 1 && message.arg2 == 10000) {
                    showToast(R.string.bubble_use_success);
                }
                refreshList();
                break;
            case 40240001:
                // The -1 defaults mark missing extras. Only "ornament_action_set" with both an id
                // and a type acts: an item that is not owned has its effect removed, and an owned
                // item shows a toast. The intent keeps these extras, so every such message repeats
                // the check, and the list is refreshed either way.
                String action = getIntent().getStringExtra("ornament_action");
                int ornamentIdFromIntent = getIntent().getIntExtra("ornament_id", -1);
                int ornamentType = getIntent().getIntExtra("ornament_type", -1);
                if (action != null && ornamentIdFromIntent != -1 && ornamentType != -1 && action.equals("ornament_action_set")) {
                    OrnamentItem item = OrnamentManager.getOrnament(ornamentType, ornamentIdFromIntent);
                    if (item != null) {
                        if (!item.isOwned()) {
                            OrnamentManager.getStore().removeEffect(ornamentType, ornamentIdFromIntent);
                        } else {
                            showToast("\u6b63\u5728\u4f7f\u7528\u8be5\u4e2a\u6027\u88c5\u626e");
                        }
                    }
                }
                refreshList();
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_my_ornament);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.my_ornaments);
        listView = (ListView) $(R.id.list_view_ornament);
        $(R.id.text_button_return_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //是直接跳转进来了，返回时直接回到来源
                if (fromSource != 18) {
                    Intent intent = new Intent(MyOrnamentUI.this, OrnamentNewUI.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        // The click listener reads fromSource only when clicked, so setting it after the listener
        // is attached is fine.
        fromSource = getIntent().getIntExtra("extra_from", 0);
    }

    @Override
    protected void onInitData() {
        // Registering before the requests below lets their replies reach handleMessage.
        registerMessages(messageIds);
        adapter = new MyOrnamentListAdapter(this);
        listView.setAdapter(adapter);
        // The first refresh shows the cached data before the requests return.
        refreshList();
        OrnamentRequest.getOrnamentList();
        MsgBubbleRequest.getMsgBubbleList();
    }

    /**
     * Builds one single-key map per type, keyed by the group title. Types come in SparseArray key
     * order, ascending, except type 10000, which is put first. Types with no remaining items are
     * skipped, and if no group is left the empty view replaces the list.
     */
    private void refreshList() {
        List<Map<String, List<OrnamentItem>>> groupItems = new ArrayList<>();

        SparseArray<SparseArray<OrnamentItem>> ornaments = OrnamentManager.getAllOrnaments();
        if (ornaments != null && ornaments.size() > 0) {
            for (int i = 0; i < ornaments.size(); i++) {
                int type = ornaments.keyAt(i);
                SparseArray<OrnamentItem> items = ornaments.valueAt(i);

                List<OrnamentItem> itemList = new ArrayList<>();
                for (int j = 0; j < items.size(); j++) {
                    // 类型为10000时跳过数量为1的item
                    if (type == 10000) {
                        OrnamentItem ornamentItem = items.valueAt(j);
                        if (ornamentItem.getCount() == 1) {
                            continue;
                        } else {
                            itemList.add(items.valueAt(j));
                        }
                    } else {
                        itemList.add(items.valueAt(j));
                    }
                }
                if (itemList.isEmpty()) {
                    continue;
                }

                Map<String, List<OrnamentItem>> group = new HashMap<>();
                OrnamentGroup ornament = OrnamentManager.getStore().getManager(type);
                getString(R.string.bubble_my);
                String groupTitle;
                // The title is the store group's owner name, or the type name from OrnamentManager
                // when the store has no group for that type.
                if (ornament != null) {
                    groupTitle = "" + ornament.getOwnerName();
                } else {
                    groupTitle = "" + OrnamentManager.getTypeName(type);
                }

                // 按过期时间，折扣价，原价由少到多排序
                Collections.sort(itemList, new Comparator<OrnamentItem>() {
                    @Override
                    public int compare(OrnamentItem lhs, OrnamentItem rhs) {
                        if (lhs.getExpireTime() != rhs.getExpireTime()) {
                            return (int) (lhs.getExpireTime() - rhs.getExpireTime());
                        } else if (lhs.getDiscountPrice() != rhs.getDiscountPrice()) {
                            return (int) (lhs.getDiscountPrice() - rhs.getDiscountPrice());
                        } else {
                            return (int) (lhs.getPrice() - rhs.getPrice());
                        }
                    }
                });

                group.put(groupTitle, itemList);
                if (type == 10000) {
                    // Inserting at index 0 puts the type 10000 group at the top of the list.
                    groupItems.add(0, group);
                } else {
                    groupItems.add(group);
                }
            }
        }

        if (groupItems.isEmpty()) {
            $(R.id.empty_view).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            TextView emptyTextView = (TextView) $(R.id.text_button_return_store);
            emptyTextView.setText(Html.fromHtml(""));

        } else {
            $(R.id.empty_view).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The adapter's own list is cleared and refilled in place before the adapter is
            // notified.
            adapter.getItems().clear();
            adapter.getItems().addAll(groupItems);
            adapter.notifyDataSetChanged();
        }
    }
}
