/*
 * Activity for the ornament shop's front page: a grid of ornament categories, a banner carousel
 * filled from a network call, and a grid of up to thirteen featured ornaments taken from five
 * ornament groups. Results come back as messages: the registered ids are routed through
 * handleMessage to reload the grid, update ownership, show purchase, gift and usage toasts, or
 * open error prompts. Tapping an item makes it the store's current ornament and opens a detail
 * dialog that is held only through a weak reference. The friend-picker result and the
 * purchase-error path both read that current ornament back from the store.
 */
package ornament;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import api.request.ApiResult2;
import api.request.OrnamentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.youth.banner.Banner;

import common.config2.ConfigKey;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.manager.FriendManager2;

import gift.GiftGeneratorUI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ornament.adapter.OrnamentFrameAdapter;
import ornament.adapter.OrnamentTypeAdapter;
import ornament.manager.OrnamentManager;
import ornament.model.Banner2;
import ornament.model.Ornament;
import ornament.model.OrnamentGroup;
import ornament.model.OrnamentController;
import ornament.widget.OrnamentBannerAdapter;

import shop.BuyCoinActUI;

import vip.VipOrderUI;

/**
 * 新版装扮商店
 */
public class OrnamentNewUI extends BaseActivity implements OrnamentFrameAdapter.OrnamentClickListener {

    /**
     * Featured-items grid, six spans wide; it is bound to ornamentAdapter in setupRecyclerViews.
     */
    private RecyclerView newRecyclerView;
    private RecyclerView typeRecyclerView;
    private Banner banner;
    /**
     * typeNames, typeIcons and typeIds are parallel lists built in onInitData and passed together
     * to OrnamentTypeAdapter.
     */
    private List<String> typeNames;
    private List<Integer> typeIcons;
    private List<Integer> typeIds;

    /**
     * One full image URL per entry in bannerItems, in the same order, handed to the banner as its
     * image list.
     */
    private List<String> bannerUrls;
    private OrnamentFrameAdapter ornamentAdapter;
    private List<Banner2> bannerItems;
    /**
     * Current contents of the featured grid; loadOrnaments replaces it, and handleMessage edits
     * its items in place.
     */
    private List<Ornament> displayedOrnaments;

    /**
     * Weak, so a dismissed dialog can be collected; dismissCurrentDialog reads it when a result
     * message arrives.
     */
    private WeakReference<DialogFragment> dialogRef;

    /**
     * Message ids registered in onCreate; handleMessage acts on five of them, and any other id
     * falls through to return false.
     */
    private int[] messageIds = new int[]{
            40300005,
            40060004,
            40060005,
            40060006,
            40300010,
            40030004,
            40060011,
            40300002,
            40300004,
            40300003,
            40300001
    };

    /**
     * Always returns false, including for the ids it handles.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40300001:
                loadOrnaments();
                break;
            case 40300002:
                // Skipped only when both args are zero; note that findOrnament takes arg2 first,
                // then arg1.
                if (msg.arg1 != 0 || msg.arg2 != 0) {
                    Ornament o1 = OrnamentManager.getStore().findOrnament(msg.arg2, msg.arg1);
                    if (displayedOrnaments != null && o1 != null) {
                        for (int i = 0; i < displayedOrnaments.size(); i++) {
                            // Every equipped item in the grid is marked not owned, and the item
                            // whose id matches the message is marked owned. The adapter is
                            // refreshed inside the loop at each match.
                            if (displayedOrnaments.get(i).isEquipped())
                                displayedOrnaments.get(i).setOwned(false);
                            if (o1.getOrnamentId() == displayedOrnaments.get(i).getOrnamentId()) {
                                displayedOrnaments.get(i).setOwned(true);
                                ornamentAdapter.setItems(displayedOrnaments);
                                ornamentAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            case 40300003:
                Ornament o = OrnamentManager.getStore().findOrnament(msg.arg2, msg.arg1);
                if (o != null) {
                    // A null obj, or one equal to the master's id, means the master's own
                    // purchase; any other id means the ornament went to someone else as a gift.
                    if (msg.obj == null || (int) msg.obj == MasterManager.getMasterId()) {
                        if (o.getGetType() == 1) {
                            // Paid items (get type 1) show the "use" toast instead of "bought"
                            // when the master is VIP and the display type is within the configured
                            // limit, which defaults to 200.
                            if (MasterManager.getMaster().isVip() && o.getDisplayType() <= ConfigKey.getInt(ConfigKey.DRESS_VIP_FREE_GOLE, 200)) {
                                showToast(R.string.bubble_use_success);
                            } else {
                                showToast(R.string.buying_tips_success);
                            }
                            dismissCurrentDialog();
                        } else {
                            showToast(R.string.unlock_tips_success);
                        }
                    } else {
                        showToast(R.string.gift_giving_success);
                        dismissWaitingDialog();
                    }
                }

                break;
            case 40300005:
                // Example: arg1=1 with arg2=10000 fails both clauses and is not 0, so no toast is
                // shown; arg1=2 with arg2=10000 shows the use toast. The dialog is dismissed in
                // every case.
                if ((msg.arg1 != 0 && msg.arg2 != 10000) || (msg.arg1 > 1 && msg.arg2 == 10000)) {
                    showToast(R.string.bubble_use_success);
                } else if (msg.arg1 == 0) {
                    showToast(R.string.bubble_use_end_success);
                }
                dismissCurrentDialog();

                break;
            case 40300004:

                showPurchaseError(msg.arg1);

                break;
        }
        return false;
    }

    /**
     * Dismisses with state loss allowed, so this also works when the result arrives after the
     * activity has saved its state. It does nothing if no dialog was opened or the dialog has
     * already been collected.
     */
    private void dismissCurrentDialog() {
        if (dialogRef != null) {
            if (dialogRef.get() != null) {
                dialogRef.get().dismissAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is built, so the messages above reach handleMessage from
        // the start.
        registerMessages(messageIds);
        setContentView(R.layout.ui_ornamentnew_layout);
        // Reads typeNames, typeIcons, typeIds, both recycler views and displayedOrnaments, so
        // these must already be set when this runs.
        setupRecyclerViews();
    }

    private void initHeaderBar() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getLeftImageButton().setImageResource(R.drawable.common_header_back_icon);//back
        getHeader().getTitleTextView().setText(R.string.dressed_up);//dressUp
        getHeader().getTitleTextView().setTextColor(getResources().getColor(R.color.black));
        getHeader().getRightTextButton().setText(getString(R.string.ornament_mine));
        getHeader().getRightTextButton().setVisibility(View.VISIBLE);
    }

    /**
     * 初始化分类列表和新品列表
     */
    private void setupRecyclerViews() {
        // Type grid: four columns, one span per item.
        OrnamentTypeAdapter typeAdapter = new OrnamentTypeAdapter(this, typeNames, typeIcons, typeIds);

        GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 4);
        linearLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        typeRecyclerView.setLayoutManager(linearLayoutManager);
        typeRecyclerView.setAdapter(typeAdapter);
        typeRecyclerView.setHasFixedSize(true);
        typeRecyclerView.setNestedScrollingEnabled(false);

        // Six spans: the first nine positions (0 to 8) take 2 spans, three per row, and later
        // positions take 3, two per row. With full groups, the 3+3+3 head items fill three rows
        // and the 2+2 bubble and seedling items fill two.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 6);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position > 8) {
                    return 3;
                } else {
                    return 2;
                }
            }
        });
        newRecyclerView.setLayoutManager(manager);
        newRecyclerView.setHasFixedSize(true);
        newRecyclerView.setNestedScrollingEnabled(false);
        // The activity acts as the click listener, so taps arrive in onFrameSelected.
        ornamentAdapter = new OrnamentFrameAdapter(this, this);
        ornamentAdapter.setItems(displayedOrnaments);
        newRecyclerView.setAdapter(ornamentAdapter);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initHeaderBar();
        newRecyclerView = findViewById(R.id.ornament_new_rl_new);
        typeRecyclerView = findViewById(R.id.ornament_new_rl_type);
        banner = findViewById(R.id.ornament_new_viewpager);//轮播图
        ImageView imageView = findViewById(R.id.monthly_package);//月会员专享
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipOrderUI.start(getContext());
            }
        });
    }

    /**
     * The ids added here (1, 2, 3, 10000, 4) are the same group ids used by loadOrnaments and
     * onFrameSelected.
     */
    @Override
    protected void onInitData() {
        super.onInitData();
        typeNames = new ArrayList<>();
        typeIds = new ArrayList<>();
        typeIcons = new ArrayList<>();
        typeIcons.add(R.drawable.headwear);
        typeNames.add(getContext().getString(R.string.headwear));//头饰
        typeIds.add(1);
        typeNames.add(getContext().getString(R.string.pendant));//吊牌
        typeIcons.add(R.drawable.pendant);
        typeIds.add(2);
        typeNames.add(getContext().getString(R.string.homepage));//封面
        typeIcons.add(R.drawable.homepage);
        typeIds.add(3);
        typeNames.add(getContext().getString(R.string.bubble));//泡泡
        typeIcons.add(R.drawable.bubble);
        typeIds.add(10000);
        typeNames.add(getContext().getString(R.string.auto));
        typeIcons.add(R.drawable.auto);
        typeIds.add(4);
        typeNames.add(getContext().getString(R.string.sprout));
        typeIcons.add(R.drawable.sprout);
        // The grid is not filled here; loadOrnaments runs when message 40300001 is handled.
        OrnamentManager.reload();
        //banner数据源
        bannerUrls = new ArrayList<>();
        //网络请求获取banner数据
        OrnamentApi.getDressBannerList(result -> onBannerDataLoaded(result));

    }


    /**
     * Posts to the UI thread because the callback touches the banner view.
     */
    private void onBannerDataLoaded(ApiResult2 result) {
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result.isSuccess()) {
                    bannerItems = (List<Banner2>) result.getData();


                    // An empty result hides the banner but still runs the setup below with an
                    // empty URL list.
                    if (((List<?>) result.getData()).size() == 0) {
                        banner.setVisibility(View.GONE);
                    }
                    // Each banner's id is put into a URL built by OrnamentApi; the list keeps the
                    // order of bannerItems.
                    for (int i = 0; i < bannerItems.size(); i++) {
                        String s = OrnamentApi.buildOrnamentUrlFull(7041, 20, bannerItems.get(i).getId(), 1, 1);
                        bannerUrls.add(s);
                    }
                    banner.c(1);
                    banner.a(new OrnamentBannerAdapter(bannerItems));//图片加载器
                    banner.a(bannerUrls);
                    banner.a(com.youth.banner.a_2.a);
                    banner.a(true);//自动轮播
                    banner.a(4000);//轮播间隔
                    banner.b(6);
                    banner.a();
                } else {
                    banner.setVisibility(View.GONE);
                }
            }
        });


    }


    /**
     * Each group is copied into a new list before sorting, so the group's own map is left
     * unchanged. Any exception, such as a null group throwing NullPointerException on
     * getOrnaments, is printed and leaves the grid with its previous items.
     */
    public void loadOrnaments() {
        OrnamentController store = OrnamentManager.getStore();
        try {
            OrnamentGroup bubbleManager = store.getManager(10000);
            OrnamentGroup headManager = store.getManager(3);
            OrnamentGroup headwareManager = store.getManager(1);
            OrnamentGroup seedlingManager = store.getManager(4);
            OrnamentGroup pendantManager = store.getManager(2);


            List<Ornament> bubble = new ArrayList<>(bubbleManager.getOrnaments().values());
            List<Ornament> head = new ArrayList<>(headManager.getOrnaments().values());
            List<Ornament> headware = new ArrayList<>(headwareManager.getOrnaments().values());
            List<Ornament> seedling = new ArrayList<>(seedlingManager.getOrnaments().values());
            List<Ornament> pendant = new ArrayList<>(pendantManager.getOrnaments().values());

            // Sort order: get type ascending, then new items before others, then higher ornament
            // id first.
            Comparator<Ornament> cow = (lhs, rhs) -> compareOrnaments(lhs, rhs);

            Collections.sort(headware,cow);
            Collections.sort(pendant,cow);
            Collections.sort(head,cow);
            Collections.sort(bubble,cow);
            Collections.sort(seedling, cow);

            displayedOrnaments = new ArrayList<>();
            // Each ternary takes min(size, cap). Caps are 3 for headwear, pendant and head and 2
            // for bubble and seedling, so the grid holds at most 13 items. A group with only one
            // item contributes that one item.
            displayedOrnaments.addAll(headware.subList(0, headware.size() >= 3 ? 3 : headware.size()));
            displayedOrnaments.addAll(pendant.subList(0, pendant.size() >= 3 ? 3 : pendant.size()));
            displayedOrnaments.addAll(head.subList(0, head.size() < 3 ? head.size() : 3));
            displayedOrnaments.addAll(bubble.subList(0, bubble.size() >= 2 ? 2 : bubble.size()));
            displayedOrnaments.addAll(seedling.subList(0, seedling.size() < 2 ? seedling.size() : 2));
            ornamentAdapter.setItems(displayedOrnaments);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns 0. Example: two items with the same get type and new flag and ids 5 and 9 give
     * compare(5, 9) = 1, so 9 sorts ahead of 5.
     */
    private static int compareOrnaments(Ornament lhs, Ornament rhs) {
        if (lhs.getGetType() < rhs.getGetType())
            return -1;
        else if (lhs.getGetType() > rhs.getGetType())
            return 1;
        if (lhs.isNew() && !rhs.isNew()) {
            return -1;
        } else if (!lhs.isNew() && rhs.isNew()) {
            return 1;
        }
        return lhs.getOrnamentId() < rhs.getOrnamentId() ? 1 : -1;

    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        super.onHeaderRightButtonClick(view);
        // Opens the user's own ornaments page, passing 18.
        MyOrnamentUI.startFrom(getContext(), 18);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful friend pick (request 1000) with exactly one user id continues;
        // anything else returns silently.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 1000) {
            final int[] userid = data.getIntArrayExtra("friend_selector_userid_list");
            if (userid == null || userid.length != 1)
                return;
            // This is the item stored by onFrameSelected; a confirmation is shown only when its
            // state is 1.
            final Ornament o = OrnamentManager.getStore().getCurrentOrnament();
            if (o == null)
                return;
            if (o.getState() == 1) {
                String friendName = FriendManager2.getUserName(userid[0]);
                // Message layout: the formatted prompt with the display type, then the friend's
                // name in the theme colour, then the question suffix. start marks where the name
                // begins so the colour span covers only the name.
                SpannableStringBuilder messageText = new SpannableStringBuilder(String.format(getString(R.string.buying_tips_sure_gift),
                        o.getDisplayType()));
                int start = messageText.length();
                messageText.append(friendName);
                messageText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.v5_theme_color)), start, messageText.length(), 0);
                messageText.append(getString(R.string.buying_tips_que));
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(messageText);
                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!NetworkHelper.isConnected(getContext()))
                            showToast(R.string.common_network_unavailable);
                        else {
                            showWaitingDialog(R.string.loading);
                            // Sends the gift to the chosen user at the discounted price cast to
                            // int. The waiting dialog stays up until the 40300003 gift branch or
                            // showPurchaseError dismisses it.
                            OrnamentManager.getStore().sendEffect(o.getOrnamentType(), o.getOrnamentId(), o.getState(), userid[0], (int) o.getDiscountPrice());
                        }
                    }
                });
                builder.setNegativeButton(R.string.common_cancel, null);
                Dialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reached from message 40300004 with the event id in arg1.
     */
    private void showPurchaseError(int eventId){
        String content = null;

        // Runs before any branch, so every error path clears the spinner shown while sending.
        dismissWaitingDialog();

        // 1020017 leads to the no-gold prompt, whose OK button opens BuyCoinActUI. 1020063 leads
        // to the no-flower prompt, whose OK button opens GiftGeneratorUI. Any other id shows the
        // dialog with content still null, and its OK button starts nothing.
        if (eventId == 1020017) {
            content = getString(R.string.buying_tips_no_gold);
        } else if (eventId == 1020063) {
            content = getString(R.string.buying_tips_no_flower);
            // Reads the current ornament's duration; when OrnamentManager reports no gift ornament
            // for it, only a toast is shown and no dialog opens.
            if (!OrnamentManager.hasGiftOrnament(
                    OrnamentManager.getStore()
                    .getCurrentOrnament().getDuration())) {
                showToast(R.string.buying_tips_no_flower_ex);
                return;
            }
        } else if (eventId == 1020055){
            showToast(R.string.buying_tips_change_one_person);
            return;
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(content);
        // Copied into a final local so the listener can branch on it.
        final int i = eventId;
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i1) {
                if(i == 1020017){
                    BuyCoinActUI.start(OrnamentNewUI.this);
                }else if(i == 1020063){
                    GiftGeneratorUI.start(OrnamentNewUI.this);
                }

            }
        });
        builder.setNegativeButton(R.string.common_cancel,null);
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * setCurrent runs first because onActivityResult and showPurchaseError later read this item
     * through getCurrentOrnament.
     */
    @Override
    public void onFrameSelected(Ornament target) {

        OrnamentManager.getStore().setCurrent(target.getOrnamentType(), target);
        // Groups 10000 and 4 use MyOtherDialog; every other group uses MyOrnamentDialog.
        if(target.getOrnamentType() == 10000 || target.getOrnamentType() ==4){
            MyOtherDialog dialog = new MyOtherDialog(this, target);
            dialog.showSafely(this, "MyOtherDialog");
            // Keeps the newest dialog, so result messages dismiss whichever dialog was opened
            // last.
            dialogRef = new WeakReference<DialogFragment>(dialog);
        }else {
            MyOrnamentDialog dialog = new MyOrnamentDialog(target);
            dialog.showSafely(this, "MyOrnamentDialog");
            dialogRef = new WeakReference<DialogFragment>(dialog);
        }
        // Redraws the grid after the selection.
        ornamentAdapter.notifyDataSetChanged();
    }
}
