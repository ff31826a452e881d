/*
 * Shows a bottom dialog with a tab strip over a pager of movie lists, plus a button that empties
 * the playlist after the user confirms. Tab titles come from a string array, and
 * MovieFragmentAdapter supplies the pages. The clear button is shown only while tab 0 is selected
 * and the playlist holds movies; both the tab listener and message 40120326 apply that rule. From
 * onCreateView until onDestroy it receives two message codes through MessageProxy, and code
 * 40120338 closes the dialog.
 */
package chatroom.movie.widget;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;

import chatroom.movie.model.MovieItem;
import chatroom.movie.util.MoviePlaylistManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import common.access.ChannelInfo;
import common.adapters.YWFragmentPagerAdapter;
import common.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class MovieListDialog extends DialogFragment implements View.OnClickListener, MessageListener{
    private ImageView clearButton;
    private BaseActivity activity;
    private YwTabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> titles;
    private MovieFragmentAdapter movies;
    /**
     * Created in onCreateView and passed to both register and unregister, so the same receiver
     * that was added is the one removed.
     */
    private WeakHandler messageReceiver;
    /**
     * The same array goes to register and unregister, so both calls cover exactly these two codes.
     */
    private int[] messageWhats = new int[]{
            40120326,
            40120338
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(STYLE_NO_FRAME, R.style.DialogNoBorder);
        View view = inflater.inflate(R.layout.ui_movie_list, container);
        clearButton = view.findViewById(R.id.btn_clear_movie_list);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_page);
        titles = loadTitles();
        movies = new MovieFragmentAdapter(titles);
        viewPager.setAdapter(new YWFragmentPagerAdapter(getChildFragmentManager(), movies));
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the clear button in step with the selected tab: on tab 0 it is visible only when
        // the playlist is non-empty, and on any other tab it is hidden.
        tabLayout.addOnTabSelectedListener(new YwTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(YwTabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    if(MoviePlaylistManager.getInstance().getPlaylistMovies().size()>0)
                    {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        clearButton.setVisibility(View.GONE);
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(YwTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(YwTabLayout.Tab tab) {

            }
        });
        clearButton.setOnClickListener(this);
        messageReceiver = new WeakHandler(this);
        MessageProxy.register(messageWhats,messageReceiver);
        return view;
    }

    private List<String> loadTitles()
    {
        // Copied into an ArrayList because Arrays.asList returns a fixed-size view over the
        // resource array.
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.room_movie_list_title)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // Because && binds tighter than ||, tab 1 opens when there is no active playback and
            // the playlist is empty, or whenever the current type is 1. For example, active
            // playback of type 0 with an empty playlist opens tab 0.
            if(!MoviePlaylistManager.getInstance().hasActivePlayback()&&MoviePlaylistManager.getInstance().getPlaylistMovies().size()<=0
                    ||MoviePlaylistManager.getInstance().getCurrentType()==1) {
                // requireNonNull throws when no tab exists at this index, and the catch below only
                // logs the exception.
                Objects.requireNonNull(tabLayout.getTabAt(1)).select();
            }
            else
            {
                Objects.requireNonNull(tabLayout.getTabAt(0)).select();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // Replaces the window's default background with a transparent one, so only the
            // inflated layout is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Uses 67% of the screen height, truncated to an int; a 1920-pixel screen gives 1286.
            layoutParams.height = (int)(ChannelInfo.getScreenHeight()*0.67f);
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreateView, so no messages reach this dialog after it is
        // destroyed.
        MessageProxy.unregister(messageWhats,messageReceiver);
    }

    public void showIn(BaseActivity activity){
        // A null or finishing activity gets no dialog, and the activity field stays unset.
        if (activity == null || activity.isFinishing()){
            return;
        }

        // Kept as the context for the clear-confirmation dialog opened in onClick.
        this.activity = activity;
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(this,"MovieListDialog");
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state; in that case the add is not part of the saved state.
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_clear_movie_list){ // 清空播放列表

            // Only the confirm button gets a handler, so cancelling closes the prompt and changes
            // nothing.
            DialogUtil.showCustomTextDialog(activity, getString(R.string.common_prompt),
                    getString(R.string.movie_list_clear_tips),
                    getString(R.string.common_ok),
                    getString(R.string.common_cancel), this::onConfirmClear, null);
        }

    }

    private void onConfirmClear(DialogInterface dialog, int which)
    {
        // The reset runs on the common thread; the view and adapter calls in clearMovies are
        // posted to the main thread.
        Dispatcher.runOnCommonThread(this::clearMovies);
    }

    private void clearMovies()
    {
        MoviePlaylistManager.getInstance().resetPlayback(false);
        // Disables the button but leaves it visible; visibility and enabled state are updated by
        // message 40120326 when it arrives.
        clearButton.post(() -> {
            clearButton.setEnabled(false);
            movies.notifyMovieChanged(null,0);
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what)
        {
            case 40120326:
                // Only a null payload refreshes the button; messages that carry a MovieItem leave
                // it unchanged. This branch also re-enables the button that clearMovies disabled,
                // once the playlist has movies again.
                if((MovieItem) msg.obj==null)
                {
                    if(tabLayout.getSelectedTabPosition()==0)
                    {
                        if(MoviePlaylistManager.getInstance().getPlaylistMovies().size()>0)
                        {
                            clearButton.setEnabled(true);
                            clearButton.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            clearButton.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        clearButton.setVisibility(View.GONE);
                    }

                }
                break;
            case 40120338:
                // Closes the dialog even if the host has already saved its state.
                dismissAllowingStateLoss();
                break;
        }
    }
}
