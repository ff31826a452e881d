/*
 * Screen where the user picks a generator group from a grid, enters a quantity and, after
 * confirming a dialog, sends an exchange request for that group and quantity. The grid is built
 * from the GiftCache categories. Selecting an entry fills the material layout, icon, unit and
 * default quantity, and every quantity change checks the generate button against ownedCount.
 * Registered messages drive the updates: one reloads the grid, two refresh the material text, and
 * one reports the exchange result, closing the screen on success. The adapter's selected id is the
 * shared state that each step resolves again through GiftCache.getCategory.
 */
package gift;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import api.cpp.request.GiftRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import gift.adapter.GiftCommonAdapter;
import gift.image.GiftImageLoader;
import gift.manager.GiftCache;
import gift.manager.GiftManager;
import gift.model.GiftCount;
import gift.model.GiftGroup;
import gift.model.GiftInfo;
import gift.widget.GiftGeneratorMaterialLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GiftGeneratorUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Ids registered in onInitData and dispatched in handleMessage, so each case handled there
     * needs its id listed here.
     */
    private int[] messageIds = {40150010, 40150009, 40150006, 40150002};

    private GiftGeneratorMaterialLayout materialLayout;
    private TextView hasMaterialText;
    private TextView numUnitText;
    private EditText numEdit;
    private RecyclingImageView giftIcon;
    private Button generateButton;
    private GridView gridView;

    private GiftCommonAdapter adapter;

    /**
     * Quantity the selected generator allows, from GiftManager.getAffordableCount; it is reset on
     * each selection and is the upper bound for both the button state and the click check.
     */
    private int ownedCount;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40150010:
                // An arg1 of zero counts as success: show a toast, query the master's gifts again,
                // then close. Any other value only shows the failure toast.
                if (msg.arg1 == 0) {
                    showToast(R.string.gift_generator_success);
                    GiftRequest.queryUserGift(MasterManager.getMasterId());
                    finish();
                } else {
                    showToast(R.string.gift_generator_fail);
                }
                break;
            case 40150009:
                // Refreshes only when the result succeeded and arg2 is the current master's id.
                if (msg.arg1 == 0 && msg.arg2 == MasterManager.getMasterId()) {
                    refreshMaterialState();
                }
                break;
            case 40150006:
                // Rebuilding the grid also re-resolves the selection and resets the quantity
                // field.
                loadGenerators();
                break;
            case 40150002:
                refreshMaterialState();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_gift_generator);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
        getHeader().getTitleText().setText(R.string.gift_generate);
        getHeader().getRightIcon().setImageResource(R.drawable.icon_coin_ui_help);

        materialLayout = (GiftGeneratorMaterialLayout) $(R.id.gift_generator_material_container);
        hasMaterialText = (TextView) $(R.id.gift_generator_material_have);
        numUnitText = (TextView) $(R.id.gift_generator_num_unit);
        numEdit = (EditText) $(R.id.gift_generator_num);
        giftIcon = (RecyclingImageView) $(R.id.gift_generator_gift_icon);
        generateButton = (Button) $(R.id.gift_generate);
        gridView = (GridView) $(R.id.gift_generator_grid_view);

        adapter = new GiftCommonAdapter(this);
        adapter.setClickable(false);
        // Counts are hidden because each entry built in loadGenerators carries a fixed count of
        // one.
        adapter.setShowCount(false);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        generateButton.setOnClickListener(this);
        // Every edit re-runs updateGenerateState, including the setText call in
        // refreshSelectedGift.
        numEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateGenerateState();
            }
        });
    }

    @Override
    protected void onInitData() {
        registerMessages(messageIds);
        loadGenerators();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, GiftGeneratorUI.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == generateButton) {
            // The selection is resolved again here, so an id with no category, such as -1 after an
            // empty load, shows the choose tip instead.
            final GiftGroup generator = GiftCache.getCategory(adapter.getSelectedId());
            if (generator == null) {
                showToast(R.string.gift_generator_choose_tips);
                return;
            }
            final int num = getInputNumber();
            // Applies the same bound as updateGenerateState; with ownedCount 3, an input of 5
            // shows a toast and sends nothing.
            if (num > ownedCount) {
                showToast(R.string.gift_generator_gift_not_enough);
                return;
            }

            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
            builder.setTitle(R.string.common_prompt);
            // An empty string means the generator or one of its materials had no GiftInfo in the
            // cache.
            String textIds = buildUsageText(generator, num);
            if (!TextUtils.isEmpty(textIds)) {
                builder.setMessage(textIds);
                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is sent only on confirmation, and its result comes back
                        // through the first case in handleMessage.
                        GiftRequest.exchangeGift(generator.getGroupId(), num);
                    }
                });
            } else {
                // Without gift info, the dialog only explains the failure and asks GiftCache to
                // refetch; its OK button does nothing.
                GiftCache.fetchFromServer();
                builder.setMessage(R.string.failed_to_get_generator_params);
                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.create().show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each grid item is a GiftCount whose gift id is a generator group id, so it can be stored
        // directly as the selected id.
        GiftCount bean = (GiftCount) parent.getAdapter().getItem(position);
        if (bean != null) {
            adapter.setSelectedId(bean.getGiftId());
            adapter.notifyDataSetChanged();

            refreshSelectedGift();
        }
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // The help layout is inflated without a parent and added after show() with wrap-content
        // params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ui_gift_exchange_help, null);
        Dialog mDialog = new Dialog(getContext(), R.style.DimDialogStyle);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        mDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Empty text, non-numeric text and zero all become 1: "" gives 1 and "4" gives 4.
     */
    private int getInputNumber() {
        int num = 0;
        try {
            num = Integer.valueOf(numEdit.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return num == 0 ? 1 : num;
    }

    private void updateGenerateState() {
        int num = getInputNumber();
        // Passes the quantity so the per-material counts in the layout scale with it.
        materialLayout.updateCounts(num);

        // With ownedCount 0, any positive quantity disables the button, and an empty field counts
        // as 1.
        generateButton.setEnabled(num <= ownedCount);
    }

    private void loadGenerators() {
        // Each category becomes a GiftCount of 1 keyed by its group id. filterByIds splits these
        // into two lists, each sorted by ascending rank, and the first list is shown ahead of the
        // second.
        List<GiftGroup> generators = GiftCache.getCategories();
        List<GiftCount> counts = new ArrayList<>();
        for (GiftGroup generator : generators) {
            counts.add(new GiftCount(generator.getGroupId(), 1));
        }
        Combo2<List<GiftCount>, List<GiftCount>> result = GiftCache.filterByIds(counts);
        Collections.sort(result.getV1(), GiftCount.BY_RANK_ASC);
        Collections.sort(result.getV2(), GiftCount.BY_RANK_ASC);

        adapter.getItems().clear();
        adapter.getItems().addAll(result.getV1());
        adapter.getItems().addAll(result.getV2());
        adapter.notifyDataSetChanged();
        // The selection is cleared only when there are no categories; otherwise the old id is kept
        // and refreshSelectedGift falls back to the first item if that id no longer resolves.
        if (counts.isEmpty()) {
            adapter.setSelectedId(-1);
        }
        numEdit.setEnabled(!counts.isEmpty());

        refreshSelectedGift();
    }

    private void refreshSelectedGift() {
        final GiftGroup generator = GiftCache.getCategory(adapter.getSelectedId());
        // An unresolved selection is replaced by the first grid item and the method runs again
        // with that id; with an empty grid nothing is updated.
        if (generator == null) {
            if (!adapter.getItems().isEmpty()) {
                GiftCount count = (GiftCount) adapter.getItems().get(0);
                adapter.setSelectedId(count.getGiftId());
                refreshSelectedGift();
            }
            return;
        }

        materialLayout.setMaterials(generator.getCounts());
        GiftImageLoader.loadGiftIcon(generator.getGroupId(), giftIcon);
        GiftInfo info = GiftCache.getGift(generator.getGroupId());
        // Uses a literal fallback unit when the generator has no GiftInfo.
        numUnitText.setText(info != null ? info.getUnit() : "个");

        // The default quantity is the full affordable count: 7 fills the field with 7, and 0 fills
        // it with "1". The setText call fires the watcher, which updates the button.
        ownedCount = GiftManager.getAffordableCount(generator.getGroupId());
        int initNum = ownedCount;
        numEdit.setText(initNum > 0 ? String.valueOf(initNum) : "1");

        refreshMaterialState();
    }

    private void refreshMaterialState() {
        GiftGroup generator = GiftCache.getCategory(adapter.getSelectedId());
        if (generator != null) {
            hasMaterialText.setText(buildHasMaterialText(generator));
        }

        // Runs even without a generator, so the button still tracks the current input.
        updateGenerateState();
    }

    private String buildHasMaterialText(GiftGroup generator) {
        // For each required material, appends the master's received count (0 if none), then its
        // unit and name and a separator. Two materials held 3 and 0 give the tip followed by the 3
        // entry and the 0 entry.
        StringBuilder builder = new StringBuilder(getString(R.string.gift_generator_has_material_tips));
        List<GiftCount> counts = GiftManager.getReceivedGifts(MasterManager.getMasterId());
        for (GiftCount count1 : generator.getCounts()) {
            boolean hasCount = false;
            for (GiftCount actualCount : counts) {
                if (actualCount.getGiftId() == count1.getGiftId()) {
                    builder.append(String.valueOf(actualCount.getCount()));
                    hasCount = true;
                    break;
                }
            }

            if (!hasCount) {
                builder.append("0");
            }

            GiftInfo info = GiftCache.getGift(count1.getGiftId());
            if (info != null) {
                builder.append(info.getUnit());
                builder.append(info.getName());
            }
            builder.append("、");
        }
        // Removes the separator after the last material.
        builder.deleteCharAt(builder.length() - 1);

        return builder.toString();
    }

    /**
     * Each material's required count is multiplied by num, so a material needing 2 with num 3
     * shows 6. Any missing GiftInfo is logged and yields an empty string, which onClick treats as
     * a failure.
     */
    private String buildUsageText(GiftGroup gen, int num) {
        StringBuilder builder = new StringBuilder(getString(R.string.gift_generator_will_use_material_tips_1));
        for (GiftCount gift : gen.getCounts()) {
            GiftInfo giftBean = GiftCache.getGift(gift.getGiftId());
            builder.append(String.valueOf(gift.getCount() * num));
            if (giftBean != null) {
                builder.append(giftBean.getUnit());
                builder.append(giftBean.getName());
                builder.append("、");
            } else {
                AppLogger.e("GiftInfoManager.getGiftBean is null, gift.getGiftID = " + gift.getGiftId());
                return "";
            }
        }
        builder.deleteCharAt(builder.length() - 1);
        // After the materials come the exchange tip, the quantity, the generator's unit and name,
        // and a question mark.
        builder.append(getString(R.string.gift_exchange_tip2));
        GiftInfo swapGift = GiftCache.getGift(gen.getGroupId());
        builder.append(String.valueOf(num));
        if (swapGift != null) {
            builder.append(swapGift.getUnit());
            builder.append(swapGift.getName());
            builder.append("?");
        } else {
            AppLogger.e("GiftInfoManager.getGiftBean is null, generator.getGiftID = " + gen.getGroupId());
            return "";
        }
        return builder.toString();
    }
}
