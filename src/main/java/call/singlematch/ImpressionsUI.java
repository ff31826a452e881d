/*
 * Lets the user pick labels for the match partner and submit them. onInitData copies the manager's
 * speed-up list, drops the first entry not flagged selected, clears every checked flag and binds
 * the rest to the grid adapter. The adapter's selection callback enables the submit text only
 * while at least one item is checked. A submit collects the checked ids and sends them under a
 * transaction keyed by the user id. On completion, and equally on the exit button, the screen
 * either restores audio or reopens SingleMatchNewUI before finishing, while a failure arrives as a
 * registered message code and shows a toast.
 */
package call.singlematch;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.SingleMatchRequest;

import call.singlematch.adapter.ImpressionAdapter;
import call.singlematch.manager.SingleMatchManager;
import call.singlematch.ui.SingleMatchNewUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.model2.ImpressionsModel;
import common.ui.BaseActivity;
import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class ImpressionsUI extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the partner's user id; onInitData reads it with default 0, and a 0 id
     * makes submitImpressions send nothing.
     */
    private static String EXTRA_USER_ID = "ImpressionsUI_userId";
    private WrapHeightGridView impressionGrid;
    private List<ImpressionsModel> impressions;
    private ImpressionAdapter adapter;
    private int userId;
    /**
     * Codes registered in onCreate so that handleMessage receives them; 40260013 is the only one
     * it reacts to.
     */
    private int[] messageCodes = new int[]{40260013};
    /**
     * Submit control: disabled and shown in the unselected colour until the adapter reports at
     * least one checked item.
     */
    private TextView selectedView;
    private RelativeLayout exitView;

    @Override
    protected boolean handleMessage(Message msg) {
        // adding the impression failed
        if (msg.what == 40260013) {
            showToast(getString(R.string.single_match_add_impression_faild));
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_single_match_impressions);
        registerMessages(messageCodes);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        exitView = findViewById(R.id.imperssion_exit);
        exitView.setOnClickListener(this);
        selectedView = findViewById(R.id.single_match_impressions_selected);
        impressionGrid = findViewById(R.id.item_single_match_impressions_gridview);
        selectedView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Passes the adapter's full list; submitImpressions itself skips unchecked items.
                submitImpressions(adapter.getItems());
            }
        });
        selectedView.setEnabled(false);
        selectedView.setTextColor(getResources().getColor(R.color.single_match_impressions_unselected));
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        userId = getIntent().getIntExtra(EXTRA_USER_ID, 0);
        impressions = new ArrayList<>();
        // New list holding the same model objects, so removing from it leaves the manager's list
        // intact while setChecked below still changes the shared models.
        impressions.addAll(SingleMatchManager.getSpeedUpList());
        for (ImpressionsModel impressionsModel : impressions) {
            if (!impressionsModel.isSelected()) {
                impressions.remove(impressionsModel);
                // Only the first unselected entry is removed; breaking right after remove also
                // ends the for-each before its iterator would throw
                // ConcurrentModificationException.
                break;
            }
        }
        //全部置为未选中
        for (ImpressionsModel impressionsModel : impressions) {
            impressionsModel.setChecked(false);
        }
        adapter = new ImpressionAdapter(this, impressions);

        impressionGrid.setAdapter(adapter);
        adapter.setListener(new ImpressionAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int selectedCount) {
                // E.g. unchecking the last item gives 0 and disables the submit control again, so
                // an empty selection cannot be submitted from here.
                if (selectedCount > 0) {
                    selectedView.setEnabled(true);
                    selectedView.setTextColor(getResources().getColor(R.color.single_match_impressions_selected));
                } else {
                    selectedView.setEnabled(false);
                    selectedView.setTextColor(getResources().getColor(R.color.single_match_impressions_unselected));
                }
            }
        });
    }

    private void submitImpressions(List<ImpressionsModel> impressions) {
        List<Integer> selectedIds = new ArrayList<>();
        for (ImpressionsModel impressionsModel : impressions) {
            if (impressionsModel.isChecked()) {
                selectedIds.add(impressionsModel.getId());
            }
        }
        if (userId != 0) {
            // Key such as "42_addUserRandomCallLabel" for user 42; the completion callback acts
            // only when its key equals this one.
            String transactionKey = String.format("%d_addUserRandomCallLabel", userId);
            // The request is sent only when newTransaction reports the key as not repeated, so a
            // second tap while the transaction is open sends nothing; the timeout callback does
            // nothing, leaving the screen open.
            if (!TransactionManager.newTransaction(transactionKey, userId, 15000L, new ClientTransaction.TransactionListener() {
                @Override
                public void onTransactionCreated(Object o, boolean b) {

                }

                @Override
                public void onTransactionTimeout(Object o) {

                }

                @Override
                public void onTransactionCompleted(Object o, Object o1) {
                    if (o.equals(transactionKey)) {
                        // Same leaving rule as onClick: an ended match restores audio and closes,
                        // otherwise SingleMatchNewUI is started with 2 before closing.
                        if (SingleMatchManager.getMatchType() == SingleMatchManager.STATE_ENDED) {
                            SingleMatchManager.restoreAudioState();
                            finish();
                        } else {
                            SingleMatchNewUI.start(ImpressionsUI.this, 2);
                            finish();
                        }
                    }
                }
            }).isRepeated()) {
                SingleMatchRequest.addUserRandomCallLabel(userId, selectedIds);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Exit submits nothing and leaves exactly as a completed submission does.
        if (v.getId() == R.id.imperssion_exit) {
            if (SingleMatchManager.getMatchType() == SingleMatchManager.STATE_ENDED) {
                SingleMatchManager.restoreAudioState();
                finish();
            } else {
                SingleMatchNewUI.start(ImpressionsUI.this, 2);
                finish();
            }
        }
    }
}
