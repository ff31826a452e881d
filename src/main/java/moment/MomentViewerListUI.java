/*
 * Takes the moment from the intent and asks MomentApi for its viewers in onInitData. When the
 * answer succeeds, it fills the list adapter on the UI thread. Each row shows a rounded avatar,
 * the viewer's name looked up by user id, and the view time. Tapping a row opens that user's
 * FriendHomeUI.
 */
package moment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import api.request.MomentApi;
import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import common.image.AvatarOrnamentHelper;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;
import common.ui.HeaderMode;
import common.util.UserCardManager;
import friend.FriendHomeUI;
import moment.model.MomentInfo;
import moment.model.ViewerInfo;

/**
 * Who viewed one of the user's moments, newest first; a tap opens the viewer's home page.
 */
public class MomentViewerListUI extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Key under which launch stores the serialized moment.
     */
    private static final String EXTRA_MOMENT = "extra_moment";

    private ViewerAdapter adapter;

    public static void launch(Context context, MomentInfo moment) {
        Intent intent = new Intent(context, MomentViewerListUI.class);
        intent.putExtra(EXTRA_MOMENT, moment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_moment_viewer_list);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleTextView().setText(R.string.moment_record_play_count);
        ListView listView = (ListView) findViewById(R.id.moment_viewer_list);
        adapter = new ViewerAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onInitData() {
        MomentInfo moment = (MomentInfo) getIntent().getSerializableExtra(EXTRA_MOMENT);
        // Without a moment, no request is made and the list stays empty.
        if (moment == null) {
            return;
        }
        // The result callback is posted back to the UI thread before the adapter is touched.
        MomentApi.getViewerList(moment, "", result -> runOnUiThread(() -> {
            // A failed call or null data leaves the current rows as they are.
            if (result.isSuccess() && result.getData() != null) {
                // The data is copied into a new list before it reaches the adapter.
                adapter.setItems(new ArrayList<>(result.getData()));
            }
        }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps directly to the adapter's item.
        ViewerInfo viewer = adapter.getItem(position);
        FriendHomeUI.start(this, viewer.getUserId(), 0, 0);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    private static class ViewerAdapter extends BaseListAdapter<ViewerInfo> {

        /**
         * Built once per adapter with rounding on, and reused for every avatar.
         */
        private final ImageOptions avatarOptions;

        ViewerAdapter(Context context) {
            super(context, new ArrayList<>());
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(true);
            avatarOptions = builder.build();
        }

        @Override
        public View getView(ViewerInfo viewer, int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_moment_viewer, parent, false);
            }
            // Each bind loads the avatar and the name by user id. It formats the view time as
            // yyyy-MM-dd HH:mm on a 24-hour clock, so 9:02 pm shows as 21:02.
            AvatarOrnamentHelper.loadAvatar(viewer.getUserId(), (RecyclingImageView) convertView.findViewById(R.id.viewer_avatar), avatarOptions);
            ((TextView) convertView.findViewById(R.id.viewer_name)).setText(UserCardManager.getUserName(viewer.getUserId()));
            ((TextView) convertView.findViewById(R.id.viewer_time)).setText(
                    android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", viewer.getViewTime()));
            return convertView;
        }
    }
}
