/*
 * Hosts the song-list screen and picks one of four presenters from the integer passed under
 * for_what. Static launch methods start it for a result, using that same integer as the request
 * code, and put the collection id, name or song list the chosen presenter reads. The header back
 * button and the hardware back key both go through the presenter's finishWithResult, and activity
 * results are forwarded to the presenter.
 */
package chatroom.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import cn.jiubanapp.android.R;

import common.music.model.MusicItem;
import common.ui.HeaderMode;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要用于加歌曲到播放列表，加到歌单，我的歌单
 *
 */
public class MusicModifyListUI extends UIActivity {
    private int forWhat;// 选择的目标
    protected int collectId;// 歌单id

    protected String collectName;

    @Override
    protected Presenter createPresenter() {
        return choosePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        // Read before setContentView; choosePresenter switches on forWhat and presenters read
        // collectId and collectName while being constructed, so these must be set before
        // createPresenter runs. Missing extras give 0 for the ints and null for the name.
        forWhat = getIntent().getIntExtra("for_what", 0);
        collectId = getIntent().getIntExtra("collect_id", 0);
        collectName = getIntent().getStringExtra("collect_name");
        setContentView(R.layout.ui_music_list);
    }

    @Override
    protected void onInflateContentView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getLeftButton().setVisibility(View.VISIBLE);
        // Same path as the back key: the presenter sets the result and finishes.
        getHeader().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MusicModifyBasePresenter) presenter).finishWithResult();
            }
        });

        getHeader().getTitleText().setVisibility(View.VISIBLE);
        getHeader().getRightButton().setTextColor(getResources().getColor(torvedor.base.R.color.common_blue));

        super.onInflateContentView();
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    /**
     * 101 to 104 select the play-list, add-to-collection, my-collection and moment presenters; any
     * other value, including the 0 from a missing extra, gets the play-list presenter.
     */
    protected MusicModifyBasePresenter choosePresenter() {
        switch (forWhat) {
            case 101:
                return new MusicAddToPlayListPresenter(this);
            case 102:
                return new MusicAddToCollectPresenter(this);
            case 103:
                return new MusicOfCollectPresenter(this);
            case 104:
                return new MusicAddToMomentPresenter(this);
        }

        // 默认
        return new MusicAddToPlayListPresenter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((MusicModifyBasePresenter) presenter).handleActivityResult(requestCode, resultCode, data);
    }


    /***
     * 加入到播放列表
     */
    public static void launchAddToPlayList(Activity activity) {
        Intent intent = new Intent(activity, MusicModifyListUI.class);
        intent.putExtra("for_what", 101);
        // The request code equals the for_what value, so callers can tell the four modes apart in
        // their own onActivityResult.
        activity.startActivityForResult(intent, 101);
    }

    /**
     * 加入到歌单
     *
     * @param collectId 歌单ID
     */
    public static void launchAddToCollect(Activity activity, int collectId) {
        Intent intent = new Intent(activity, MusicModifyListUI.class);
        intent.putExtra("for_what", 102);
        intent.putExtra("collect_id", collectId);
        activity.startActivityForResult(intent, 102);
    }

    /**
     * 用于管理我的歌单
     *
     * @param collectId 歌单ID
     * @param name      歌单名
     */
    public static void launchOfCollect(Activity activity, int collectId, String name) {
        Intent intent = new Intent(activity, MusicModifyListUI.class);
        intent.putExtra("for_what", 103);
        intent.putExtra("collect_id", collectId);
        intent.putExtra("collect_name", name);
        activity.startActivityForResult(intent, 103);
    }

    /**
     * 添加音乐到动态
     */
    public static void launchAddToMoment(Activity activity, List<MusicItem> musicItemList) {
        Intent intent = new Intent(activity, MusicModifyListUI.class);
        intent.putExtra("for_what", 104);
        // The list is cast to ArrayList, so callers must pass an ArrayList or the cast fails.
        intent.putParcelableArrayListExtra("extra_music_list", (ArrayList<? extends Parcelable>) musicItemList);
        activity.startActivityForResult(intent, 104);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and turned into finishWithResult, so the caller receives result
        // code 204 with the song count.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((MusicModifyBasePresenter) presenter).finishWithResult();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
