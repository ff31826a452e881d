/*
 * Shows praise entries in a RecyclerView, with an empty-state panel whose text depends on a title
 * state passed in through the arguments. newInstance stores that state, and onCreateView reads it
 * once when it first builds the view and hands it to the adapter. The fragment listens for one
 * message id from onCreateView until onDestroyView. When that message arrives with arg1 equal to
 * zero, refreshEmptyState redraws the list and shows or hides the empty panel.
 */
package profile;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.ui.BaseFragment;

import profile.adapter.PraiseAdapter;

public class ProfilePraiseFragment extends BaseFragment{

    private View rootView;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private RecyclerView recyclerView;

    private PraiseAdapter praiseAdapter;

    /**
     * The only message id this fragment registers for; onHandleMessage acts on this same value.
     */
    private int[] messageIds = {
            40030056
    };

    private int titleState;

    /**
     * The state goes into the arguments Bundle under "title_state", which onCreateView reads back
     * with getInt.
     */
    public static ProfilePraiseFragment newInstance(int state){
        Bundle bundle = new Bundle();
        bundle.putInt("title_state",state);
        ProfilePraiseFragment fragment = new ProfilePraiseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean onHandleMessage(Message message) {
        switch (message.what){
            case 40030056:
                // Only arg1 equal to zero triggers a refresh; any other arg1 value for this id is
                // ignored.
                if(message.arg1 == 0){
                    refreshEmptyState();
                }
                break;
        }
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration runs on every onCreateView call, even when the cached rootView is reused,
        // and onDestroyView undoes it.
        registerMessages(messageIds);
        // The view and adapter are built only once, so a later onCreateView returns the same
        // rootView.
        if(rootView == null){
            //获取标题状态
            titleState = getArguments().getInt("title_state");

            rootView = inflater.inflate(R.layout.fragment_profile_praise,container,false);

            emptyLayout = rootView.findViewById(R.id.profile_praise_null_layout);
            emptyText = rootView.findViewById(R.id.profile_praise_null_text);

            recyclerView = rootView.findViewById(R.id.profile_praise_recyclerview);
            praiseAdapter = new PraiseAdapter(getContext(),titleState);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(praiseAdapter);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMessages(messageIds);
    }

    /**
     * Both branches choose text the same way: titleState 1 gives profile_praise_other_null, and
     * any other value gives profile_praise_null. For example, with state 1 and an adapter holding
     * zero items, the panel is shown with the "other" text.
     */
    public void refreshEmptyState(){
        if(praiseAdapter != null){
            praiseAdapter.notifyDataSetChanged();
            if(praiseAdapter.getItemCount() == 0 ){
                emptyLayout.setVisibility(View.VISIBLE);
                if(titleState == 1){
                    emptyText.setText(R.string.profile_praise_other_null);
                }else {
                    emptyText.setText(R.string.profile_praise_null);
                }
            }else {
                emptyLayout.setVisibility(View.GONE);
            }
        }else {
            emptyLayout.setVisibility(View.VISIBLE);
            if(titleState == 1){
                emptyText.setText(R.string.profile_praise_other_null);
            }else {
                emptyText.setText(R.string.profile_praise_null);
            }
        }
    }
}
