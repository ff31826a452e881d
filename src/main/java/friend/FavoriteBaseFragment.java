/*
 * Base list fragment for favorite lists. Each subclass supplies the adapter, the empty-list text
 * and the refresh and load-more actions, and this class wires them to a pull-to-refresh list. The
 * adapter is created in onCreate and the list view in onCreateView; the two are joined in
 * onViewCreated, once the view exists. Tapping a row opens that peer's profile in FriendHomeUI.
 */
package friend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseFragment;
import common.ui.BaseListAdapter;

import friend.model.FriendPeerInfo;

public abstract class FavoriteBaseFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener {

    protected PtrWithListView listWrapper;

    BaseListAdapter<FriendPeerInfo> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = createAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listWrapper = (PtrWithListView) inflater.inflate(R.layout.custom_ptr_list_view_wrapper, null);
        listWrapper.setEmptyText(getEmptyText());
        // Pull-to-refresh starts disabled on every favorite list built here.
        listWrapper.setPullToRefreshEnabled(false);
        listWrapper.setOnRefreshListener(this);
        listWrapper.getListView().setOnItemClickListener(this);
        return listWrapper;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FriendPeerInfo peerInfo = (FriendPeerInfo) parent.getAdapter()
                .getItem(position);
        // The row may be null, or the fragment may be detached, when the click arrives; in either
        // case nothing opens. The call passes callModule 25, userCardFrom 2 and the hosting
        // activity's class name as the page name.
        if(peerInfo != null && getActivity() != null) {
            FriendHomeUI.start(getActivity(), peerInfo.getPeerId(), 25, 2, getActivity().getClass().getSimpleName());
        }
    }

    private void bindAdapter(){
        listWrapper.getListView().setAdapter(adapter);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Without a connection the subclass refresh is not called; only a toast is shown.
        if (NetworkHelper.isConnected(getContext())) {
            refresh();
        } else {
            showToast(R.string.common_network_unavailable);
        }
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        loadMore();
    }

    /**
     * Raw BaseListAdapter type, but its items must be FriendPeerInfo, since onItemClick casts each
     * row to that type.
     */
    protected abstract BaseListAdapter createAdapter();
    protected abstract String getEmptyText();
    protected abstract void refresh();
    protected abstract void loadMore();
}
