/*
 * Activity for the room delivery screen: it inflates its layout, sets a header with an icon on the
 * left and the delivery title as text, and closes when the left header button is tapped. Its
 * presenter is a DeliveryPresenter, created through createPresenter calling newPresenter.
 */
package chatroom.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;

import chatroom.core.presenters.DeliveryPresenter;

import cn.jiubanapp.android.R;

import common.ui.HeaderMode;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIActivity;

import java.util.List;

public class DeliveryUI extends UIActivity {

    protected DeliveryPresenter newPresenter() {
        return new DeliveryPresenter(this);
    }

    /**
     * Starts the screen with no extras, so the screen needs nothing from the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DeliveryUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_delivery);
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        // Returns only what the builder already holds; this screen adds no message handlers of its
        // own.
        return builder.getMessages();
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(getString(R.string.chat_room_delivery_title));
    }

    @Override
    protected void onInitData() {
        super.onInitData();
    }

    @Override
    public void onHeaderLeftButtonClick(View view) {
        super.onHeaderLeftButtonClick(view);
        // finish runs after the superclass handling, so the left button always closes the screen.
        finish();
    }

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }
}
