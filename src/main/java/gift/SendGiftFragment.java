/*
 * Shows the gifts of one stock index in a grid, taking the items from GiftCache once when the view
 * is created. A tap hands the tapped gift to the adapter, which keeps the selection. SendGiftUI's
 * send bar later calls sendSelected, which reads the user id and source back from the arguments
 * and sends a give-gift request for a count of one.
 */
package gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import api.cpp.request.GiftRequest;
import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import common.ui.BaseFragment;
import friend.manager.FriendManager2;
import gift.adapter.GiftProductAdapter;
import gift.manager.GiftCache;
import gift.model.GiftConstants;
import gift.model.GiftProfile;

/**
 * One page of SendGiftUI: the gifts of one stock (1 gifts, 3 flowers) in a grid. A tap selects a
 * gift and a second tap clears it; sendSelected gives one of the selected gift to the user.
 */
public class SendGiftFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_STOCK = "stock";
    private static final String ARG_SOURCE = "source";

    private GiftProductAdapter adapter;

    public static SendGiftFragment newInstance(int userId, int stockIndex, GiftConstants.GiftSource source) {
        SendGiftFragment fragment = new SendGiftFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_ID, userId);
        args.putInt(ARG_STOCK, stockIndex);
        // GiftSource is stored as Serializable and cast back in sendSelected; a null source stays
        // null.
        args.putSerializable(ARG_SOURCE, source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean onHandleMessage(android.os.Message msg) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_gift, container, false);
        GridView grid = view.findViewById(R.id.send_gift_grid);
        adapter = new GiftProductAdapter(getActivity());
        // The list is read once, so gifts added to GiftCache later appear only after the view is
        // rebuilt.
        adapter.setItems(GiftCache.getGiftsByType(getArguments().getInt(ARG_STOCK)));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelectedProduct((GiftProfile) adapter.getItem(position));
        adapter.notifyDataSetChanged();
    }

    /** Gives one of the selected gift; with nothing selected a hint is shown. */
    public void sendSelected() {
        // adapter is null until onCreateView runs, which counts as nothing selected.
        GiftProfile product = adapter == null ? null : adapter.getSelectedProduct();
        if (product == null) {
            showToast(R.string.gift_generator_choose_tips);
            return;
        }
        int userId = getArguments().getInt(ARG_USER_ID);
        GiftConstants.GiftSource source = (GiftConstants.GiftSource) getArguments().getSerializable(ARG_SOURCE);
        // Sends the sender's and receiver's names along with the ids, the gift id, the source and
        // a fixed count of 1; the receiver's name is looked up at send time.
        GiftRequest.giveGiftWithCount(0, MasterManager.getMasterName(), userId, FriendManager2.getUserName(userId),
                product.getId(), source, 1, "");
    }
}
