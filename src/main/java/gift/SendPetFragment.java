/*
 * Shows PetManager's pet list in a grid and gives the selected pet when SendGiftUI calls
 * sendSelected with its room id. If the list is empty when the view is built, a request for it is
 * sent, but the adapter still gets the list as it stands at that moment. A tap stores the tapped
 * pet in the adapter, and the user id and source come back from the arguments.
 */
package gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import api.cpp.request.PetRequest;
import cn.jiubanapp.android.R;
import common.ui.BaseFragment;
import friend.manager.FriendManager2;
import gift.adapter.SendPetAdatper;
import gift.model.GiftConstants;
import pet.manager.PetManager;
import pet.model.PetRankInfo;

/**
 * The pet page of SendGiftUI: the pets on sale (PetManager's list, loaded on first use); the
 * selected pet is given to the user.
 */
public class SendPetFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_SOURCE = "source";

    private SendPetAdatper adapter;

    public static SendPetFragment newInstance(int userId, long petId, GiftConstants.GiftSource source) {
        SendPetFragment fragment = new SendPetFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_ID, userId);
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
        adapter = new SendPetAdatper(getActivity());
        // The request is sent only when the list is empty, so an existing list is reused as it is.
        if (PetManager.getPetList().isEmpty()) {
            PetManager.requestPetList();
        }
        adapter.setItems(PetManager.getPetList());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelectedPet((PetRankInfo) adapter.getItem(position));
        adapter.notifyDataSetChanged();
    }

    /** Gives the selected pet, in the given room (0 outside rooms). */
    public void sendSelected(long roomId) {
        // adapter is null before onCreateView, which counts as no selection and shows the hint.
        PetRankInfo pet = adapter == null ? null : adapter.getSelectedPet();
        if (pet == null) {
            showToast(R.string.gift_generator_choose_tips);
            return;
        }
        int userId = getArguments().getInt(ARG_USER_ID);
        // Passes the pet's rank, the receiver's id, the receiver's current name from
        // FriendManager2, the room id and the source stored in the arguments.
        PetRequest.givePet(pet.getRank(), userId, FriendManager2.getUserName(userId), roomId,
                (GiftConstants.GiftSource) getArguments().getSerializable(ARG_SOURCE));
    }
}
