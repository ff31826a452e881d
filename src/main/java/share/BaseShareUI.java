/*
 * Full-screen share activity that shows two horizontal share rows and hands a tapped entry's
 * payload dispatcher the protected shareContent. onCreate sets the layout, onPreInitView reads the
 * subclass's share type, and onInitView builds the two ShareRecycleViewAdapter rows with this
 * activity as their click listener. The cancel button, a touch that reaches the activity, or a
 * text share all close it through finish, which plays a slide-down exit.
 */
package share;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import share.item.ShareItem;
import share.item.ShareMessage;

public class BaseShareUI extends BaseActivity implements AdapterView.OnItemClickListener,
        ShareRecycleViewAdapter.ItemClickListener {

    private RecyclerView shareRecycler;
    private RecyclerView funcRecycler;
    private ShareRecycleViewAdapter shareAdapter;
    private ShareRecycleViewAdapter funcAdapter;
    protected ShareMessage shareContent;

    private List<ShareItem> shareItems;

    private int shareType;

    private boolean isFinished = false;

    protected String shareTitle = "";
    protected String shareText = "";
    protected String shareUrl = "";
    protected String shareImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_base_share);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onPreInitView() {
        // Read here so that onInitView, which passes it to initRecyclerViews, sees the subclass
        // value. Subclasses override getShareType, which returns 1 by default.
        shareType = getShareType();
        shareItems = new ArrayList<>();
    }

    @Override
    protected void onInitView() {
        initRecyclerViews(shareType);
        ((TextView) $(R.id.view_title)).setText(R.string.share_to);
        $(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 继承该方法就可以设置需要分享的类型
     * @return
     * 分享类型
     */
    protected int getShareType() {
        return 1;
    }

    /**
     * Binds each adapter before setting its click listener, because ShareRecycleViewAdapter only
     * passes the listener on to an inner adapter that setRecyclerView has already created.
     */
    private void initRecyclerViews(int shareType) {
        shareRecycler = (RecyclerView) findViewById(R.id.recyclerview_share);
        funcRecycler = (RecyclerView) findViewById(R.id.recyclerview_func);
        shareRecycler.setVisibility(View.VISIBLE);
        funcRecycler.setVisibility(View.VISIBLE);
        funcAdapter = new ShareRecycleViewAdapter(this);
        shareAdapter = new ShareRecycleViewAdapter(this);
        funcAdapter.setRecyclerView(funcRecycler);
        shareAdapter.setRecyclerView(shareRecycler);
        shareAdapter.setItemClickListener(this);
        funcAdapter.setItemClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches not consumed by a child view arrive here, so an ACTION_DOWN on the empty
        // area closes the screen; other actions get the default handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                finish();
                return true;
            default:
                return super.onTouchEvent(event);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onItemClick(int i, ShareItem item) {
        if (shareContent == null) {
            // 没有分享内容时不分享
        } else {
            if (item != null && item.getPayload() != null) {
                // A null listener leaves the dispatcher's own listener in place. Only the plain
                // text dispatcher closes this screen afterwards, since its delivery opens the
                // system chooser; other payloads leave the screen open.
                item.getPayload().dispatch(shareContent, null);
                if (item.getPayload() instanceof ShareDispatcher.TextShareDispatcher) {
                    finish();
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 as the enter animation means the screen coming back into view appears without
        // animation.
        overridePendingTransition(0, R.anim.push_down_out); // 退出关闭动画
    }
}
