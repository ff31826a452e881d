/*
 * Data binding mapper for this app module. getDataBinder turns a framework layout id into a small
 * local code via INTERNAL_LAYOUT_ID_LOOKUP, then checks the root view's tag against the expected
 * "layout/<name>_0" string before building the matching binding class. getLayoutId does the
 * reverse, tag to layout id, through InnerLayoutIdLookup, and convertBrIdToString turns
 * binding-property ids into names through InnerBrLookup. collectDependencies adds the
 * base-adapters mapper from the data binding library, so its bindings can be handled as well.
 */
package cn.velmeria.pengpeng;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import cn.velmeria.pengpeng.databinding.DialogCpCalenderBindingImpl;
import cn.velmeria.pengpeng.databinding.HeaderItemCoupleBindingImpl;
import cn.velmeria.pengpeng.databinding.HeaderItemRoomBindingImpl;
import cn.velmeria.pengpeng.databinding.HeaderItemRenlaliaBindingImpl;
import cn.velmeria.pengpeng.databinding.HeaderRankCoupleBindingImpl;
import cn.velmeria.pengpeng.databinding.HeaderRankRoomBindingImpl;
import cn.velmeria.pengpeng.databinding.HeaderRankRenlaliaBindingImpl;
import cn.velmeria.pengpeng.databinding.ItemCoupleInviteBindingImpl;
import cn.velmeria.pengpeng.databinding.ItemCoupleRankBindingImpl;
import cn.velmeria.pengpeng.databinding.ItemGameBindingImpl;
import cn.velmeria.pengpeng.databinding.UiAccompanyRoomBindingImpl;
import cn.velmeria.pengpeng.databinding.UiChatRoomBindingImpl;
import cn.velmeria.pengpeng.databinding.UiMusicRoomBigScreenBindingImpl;
import cn.velmeria.pengpeng.databinding.UiMusicRoomBindingImpl;
import cn.velmeria.pengpeng.databinding.ViewMusicHeaderBindingImpl;
import cn.velmeria.pengpeng.databinding.ViewNormalRoomHeaderLayoutBindingImpl;
import cn.velmeria.pengpeng.databinding.ViewRankTopThreeV38BindingImpl;
import cn.velmeria.pengpeng.databinding.ViewRankTopThreeV38CoupleBindingImpl;
import cn.velmeria.pengpeng.databinding.ViewRoomRankTopThreeV38BindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout codes start at 1 so that 0, which SparseIntArray.get returns for a missing key,
   * can mean "not a layout of this module".
   */
  private static final int LAYOUT_DIALOGCPCALENDER = 1;

  private static final int LAYOUT_HEADERITEMCOUPLE = 2;

  private static final int LAYOUT_HEADERITEMROOM = 3;

  private static final int LAYOUT_HEADERITEMWANYOU = 4;

  private static final int LAYOUT_HEADERRANKCOUPLE = 5;

  private static final int LAYOUT_HEADERRANKROOM = 6;

  private static final int LAYOUT_HEADERRANKWANYOU = 7;

  private static final int LAYOUT_ITEMCOUPLEINVITE = 8;

  private static final int LAYOUT_ITEMCOUPLERANK = 9;

  private static final int LAYOUT_ITEMGAME = 10;

  private static final int LAYOUT_UIACCOMPANYROOM = 11;

  private static final int LAYOUT_UICHATROOM = 12;

  private static final int LAYOUT_UIMUSICROOM = 13;

  private static final int LAYOUT_UIMUSICROOMBIGSCREEN = 14;

  private static final int LAYOUT_VIEWMUSICHEADER = 15;

  private static final int LAYOUT_VIEWNORMALROOMHEADERLAYOUT = 16;

  private static final int LAYOUT_VIEWRANKTOPTHREEV38 = 17;

  private static final int LAYOUT_VIEWRANKTOPTHREEV38COUPLE = 18;

  private static final int LAYOUT_VIEWROOMRANKTOPTHREEV38 = 19;

  /**
   * Maps each R.layout id to its local code; filled once when the class initializes.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(19);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_cp_calender, LAYOUT_DIALOGCPCALENDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.header_item_couple, LAYOUT_HEADERITEMCOUPLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.header_item_room, LAYOUT_HEADERITEMROOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.header_item_renlalia, LAYOUT_HEADERITEMWANYOU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.header_rank_couple, LAYOUT_HEADERRANKCOUPLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.header_rank_room, LAYOUT_HEADERRANKROOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.header_rank_renlalia, LAYOUT_HEADERRANKWANYOU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_couple_invite, LAYOUT_ITEMCOUPLEINVITE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_couple_rank, LAYOUT_ITEMCOUPLERANK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_game, LAYOUT_ITEMGAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ui_accompany_room, LAYOUT_UIACCOMPANYROOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ui_chat_room, LAYOUT_UICHATROOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ui_music_room, LAYOUT_UIMUSICROOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ui_music_room_big_screen, LAYOUT_UIMUSICROOMBIGSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_music_header, LAYOUT_VIEWMUSICHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_normal_room_header_layout, LAYOUT_VIEWNORMALROOMHEADERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_rank_top_three_v38, LAYOUT_VIEWRANKTOPTHREEV38);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_rank_top_three_v38_couple, LAYOUT_VIEWRANKTOPTHREEV38COUPLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_room_rank_top_three_v38, LAYOUT_VIEWROOMRANKTOPTHREEV38);
  }

  /**
   * Example: a root view of item_game tagged "layout/item_game_0" gives code 10 and an
   * ItemGameBindingImpl. A layout id not in the table gives 0 and the method returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only a known layout reaches the tag check, so a null tag is an error just for this module's
    // layouts.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag carries the layout name and variant suffix; without it the binding class cannot be
      // confirmed, hence the hard failure.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the "_0" tag of its own layout; any other tag, such as one from a
      // different layout file, ends in an IllegalArgumentException naming the layout and the tag
      // received.
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGCPCALENDER: {
          if ("layout/dialog_cp_calender_0".equals(tag)) {
            return new DialogCpCalenderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_cp_calender is invalid. Received: " + tag);
        }
        case  LAYOUT_HEADERITEMCOUPLE: {
          if ("layout/header_item_couple_0".equals(tag)) {
            return new HeaderItemCoupleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for header_item_couple is invalid. Received: " + tag);
        }
        case  LAYOUT_HEADERITEMROOM: {
          if ("layout/header_item_room_0".equals(tag)) {
            return new HeaderItemRoomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for header_item_room is invalid. Received: " + tag);
        }
        case  LAYOUT_HEADERITEMWANYOU: {
          // The local constant's name differs from the layout name, but this case is matched by
          // the code value 4 put into the lookup for header_item_renlalia.
          if ("layout/header_item_renlalia_0".equals(tag)) {
            return new HeaderItemRenlaliaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for header_item_renlalia is invalid. Received: " + tag);
        }
        case  LAYOUT_HEADERRANKCOUPLE: {
          if ("layout/header_rank_couple_0".equals(tag)) {
            return new HeaderRankCoupleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for header_rank_couple is invalid. Received: " + tag);
        }
        case  LAYOUT_HEADERRANKROOM: {
          if ("layout/header_rank_room_0".equals(tag)) {
            return new HeaderRankRoomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for header_rank_room is invalid. Received: " + tag);
        }
        case  LAYOUT_HEADERRANKWANYOU: {
          if ("layout/header_rank_renlalia_0".equals(tag)) {
            return new HeaderRankRenlaliaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for header_rank_renlalia is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCOUPLEINVITE: {
          if ("layout/item_couple_invite_0".equals(tag)) {
            return new ItemCoupleInviteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_couple_invite is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCOUPLERANK: {
          if ("layout/item_couple_rank_0".equals(tag)) {
            return new ItemCoupleRankBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_couple_rank is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMGAME: {
          if ("layout/item_game_0".equals(tag)) {
            return new ItemGameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_game is invalid. Received: " + tag);
        }
        case  LAYOUT_UIACCOMPANYROOM: {
          if ("layout/ui_accompany_room_0".equals(tag)) {
            return new UiAccompanyRoomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ui_accompany_room is invalid. Received: " + tag);
        }
        case  LAYOUT_UICHATROOM: {
          if ("layout/ui_chat_room_0".equals(tag)) {
            return new UiChatRoomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ui_chat_room is invalid. Received: " + tag);
        }
        case  LAYOUT_UIMUSICROOM: {
          if ("layout/ui_music_room_0".equals(tag)) {
            return new UiMusicRoomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ui_music_room is invalid. Received: " + tag);
        }
        case  LAYOUT_UIMUSICROOMBIGSCREEN: {
          if ("layout/ui_music_room_big_screen_0".equals(tag)) {
            return new UiMusicRoomBigScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ui_music_room_big_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWMUSICHEADER: {
          if ("layout/view_music_header_0".equals(tag)) {
            return new ViewMusicHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_music_header is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWNORMALROOMHEADERLAYOUT: {
          if ("layout/view_normal_room_header_layout_0".equals(tag)) {
            return new ViewNormalRoomHeaderLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_normal_room_header_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWRANKTOPTHREEV38: {
          if ("layout/view_rank_top_three_v38_0".equals(tag)) {
            return new ViewRankTopThreeV38BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_rank_top_three_v38 is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWRANKTOPTHREEV38COUPLE: {
          if ("layout/view_rank_top_three_v38_couple_0".equals(tag)) {
            return new ViewRankTopThreeV38CoupleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_rank_top_three_v38_couple is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWROOMRANKTOPTHREEV38: {
          if ("layout/view_room_rank_top_three_v38_0".equals(tag)) {
            return new ViewRoomRankTopThreeV38BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_room_rank_top_three_v38 is invalid. Received: " + tag);
        }
      }
    }
    // Layout ids not found in INTERNAL_LAYOUT_ID_LOOKUP fall through to here.
    return null;
  }

  /**
   * Overload for layouts whose binding spans several root views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root view's tag is checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: a tag such as "layout/ui_chat_room_0" gives
   * R.layout.ui_chat_room.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Null and unknown tags both give 0, the same "not found" value the layout lookup uses.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * For example, 3 gives "musicShare"; an id not in InnerBrLookup gives null, since
   * SparseArray.get returns null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single dependency mapper added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: Java runs its static block only on first access to sKeys, so the names are built
   * only when a conversion is asked for.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(8);

    static {
      // Keys mirror the constants in BR; both casings of each name are separate entries with
      // separate ids.
      sKeys.put(0, "_all");
      sKeys.put(1, "roomAvatar");
      sKeys.put(2, "RoomAvatar");
      sKeys.put(3, "musicShare");
      sKeys.put(4, "roomTitle");
      sKeys.put(5, "RoomTitle");
      sKeys.put(6, "MusicShare");
    }
  }

  /**
   * Same lazy holder pattern; the keys are the exact tag strings checked in getDataBinder.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(19);

    static {
      sKeys.put("layout/dialog_cp_calender_0", R.layout.dialog_cp_calender);
      sKeys.put("layout/header_item_couple_0", R.layout.header_item_couple);
      sKeys.put("layout/header_item_room_0", R.layout.header_item_room);
      sKeys.put("layout/header_item_renlalia_0", R.layout.header_item_renlalia);
      sKeys.put("layout/header_rank_couple_0", R.layout.header_rank_couple);
      sKeys.put("layout/header_rank_room_0", R.layout.header_rank_room);
      sKeys.put("layout/header_rank_renlalia_0", R.layout.header_rank_renlalia);
      sKeys.put("layout/item_couple_invite_0", R.layout.item_couple_invite);
      sKeys.put("layout/item_couple_rank_0", R.layout.item_couple_rank);
      sKeys.put("layout/item_game_0", R.layout.item_game);
      sKeys.put("layout/ui_accompany_room_0", R.layout.ui_accompany_room);
      sKeys.put("layout/ui_chat_room_0", R.layout.ui_chat_room);
      sKeys.put("layout/ui_music_room_0", R.layout.ui_music_room);
      sKeys.put("layout/ui_music_room_big_screen_0", R.layout.ui_music_room_big_screen);
      sKeys.put("layout/view_music_header_0", R.layout.view_music_header);
      sKeys.put("layout/view_normal_room_header_layout_0", R.layout.view_normal_room_header_layout);
      sKeys.put("layout/view_rank_top_three_v38_0", R.layout.view_rank_top_three_v38);
      sKeys.put("layout/view_rank_top_three_v38_couple_0", R.layout.view_rank_top_three_v38_couple);
      sKeys.put("layout/view_room_rank_top_three_v38_0", R.layout.view_room_rank_top_three_v38);
    }
  }
}
