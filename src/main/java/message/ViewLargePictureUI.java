/*
 * Full-screen pager over the picture messages related to one tapped message. The "extra_from"
 * value (default 1) selects the source. With 1, the list comes from the sender's messages; with 2,
 * from group messages looked up by the TeamRankData score; with 3, it holds the single message
 * passed in. Sources 1 and 2 are queried on a common thread and handed back to the UI thread.
 * showPictures then opens the pager at the entry whose smsId matches the tapped message. Sources 1
 * and 2 use the group image loader and source 3 the chatroom one.
 */
package message;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import chatroom.daodao.image.DaodaoImages;
import common.ui.BaseActivity;
import group.chat.GroupChatManager;
import group.image.GroupImageLoader;

import java.util.ArrayList;
import java.util.List;

import message.adapter.MessagePictureAdapter;
import message.data.BadgeData;
import message.data.Message2;
import message.data.PictureAttachmentData;
import message.data.TeamRankData;
import message.manager.MessageManager;

public class ViewLargePictureUI extends BaseActivity {

    private Message2 message;

    private MessagePictureAdapter adapter;
    private ViewPager viewPager;

    private List<Message2> messages;
    private int currentIndex;
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_moment_picture);
        // Requires viewPager to be assigned already; the only assignment is in onInitView.
        this.viewPager.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPreInitView() {
        fromType = getIntent().getIntExtra("extra_from", 1);
        // Any value other than 1 to 3 leaves message null, so onInitData closes the screen.
        switch (fromType) {
            case 1:
                message = (Message2) getIntent().getParcelableExtra("extra_message");
                break;
            case 2:
                // TeamRankData and BadgeData are stored in a Message2 field; onInitData casts back
                // to TeamRankData only for source 2.
                message = (TeamRankData) getIntent().getParcelableExtra("extra_message");
                break;
            case 3:
                message = (BadgeData) getIntent().getParcelableExtra("extra_message");
                break;
        }
    }

    @Override
    protected void onInitView() {
        this.viewPager = (ViewPager) findViewById(R.id.picture_view_pager);
    }

    @Override
    protected void onInitData() {
        // Covers a missing extra and an unknown source type.
        if (message == null) {
            finish();
            return;
        }
        // 加载图片
        switch (fromType) {
            case 1:
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread; the field is read only after the post to the UI
                        // thread below, so showPictures sees the finished list.
                        messages = MessageManager.getMessagesByPeer(message.getUserId());
                        // 去UI线程显示
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPictures(fromType);
                            }
                        });
                    }
                });
                break;
            case 2:
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cast holds because source 2 stored a TeamRankData in onPreInitView.
                        messages = GroupChatManager.queryGroupMessages(((TeamRankData) message).getScore());
                        // 去UI线程显示
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPictures(fromType);
                            }
                        });
                    }
                });
                break;
            case 3:
                // A single known item needs no query, so source 3 builds the list and shows it
                // synchronously.
                messages = new ArrayList<>();
                messages.add(message);
                showPictures(fromType);
                break;
        }
    }


    private void showPictures(int fromType) {
        // 定位用户当前点击的图片在列表中的位置。
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getSmsId() == message.getSmsId()) {
                currentIndex = i;
                break;
            }
        }
        // 显示ViewPager
        switch (fromType) {
            // Sources 1 and 2 share the group loader; only the chatroom source 3 uses
            // DaodaoImages.
            case 1:
            case 2:
                adapter = new MessagePictureAdapter(this, messages, createGroupLoader());
                break;
            case 3:
                adapter = new MessagePictureAdapter(this, messages, createChatroomLoader());
                break;
        }
        viewPager.setAdapter(adapter);
        // Set after the adapter so the index refers to pages that exist.
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * Adapts GroupImageLoader to the adapter's provider interface: one call draws with a fallback,
     * the other gives the local file path.
     */
    private MessagePictureAdapter.PictureProvider createGroupLoader() {
        return new MessagePictureAdapter.PictureProvider() {
            @Override
            public void loadPicture(PictureAttachmentData picture, RecyclingImageView view, ImageOptions options) {
                GroupImageLoader.displayAttachmentWithFallback(picture, view, options);
            }

            @Override
            public String getPicturePath(PictureAttachmentData picture) {
                return GroupImageLoader.getAttachmentPath(picture);
            }
        };
    }

    /**
     * Same provider contract, backed by the chatroom image cache instead.
     */
    private MessagePictureAdapter.PictureProvider createChatroomLoader() {
        return new MessagePictureAdapter.PictureProvider() {
            @Override
            public void loadPicture(PictureAttachmentData picture, RecyclingImageView view, ImageOptions options) {
                DaodaoImages.showImageWithFallback(picture, view, options);
            }

            @Override
            public String getPicturePath(PictureAttachmentData picture) {
                return DaodaoImages.getCachePath(picture);
            }
        };
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // No messages are handled, so false is always returned.
        return false;
    }
}
