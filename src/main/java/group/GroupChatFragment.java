/*
 * Shows one group's chat: a pull-to-refresh message list fed from GroupChatManager, two input
 * boxes that build and send text, emoji, voice, picture and GIF messages, and an image previewer
 * laid over the list. onCreate reads the group id and mode from the arguments. onCreateView then
 * seeds the adapter, and initView registers the handled message codes. From then on
 * onHandleMessage reacts to group events by reloading the list, moving the selection, updating the
 * unread button or changing the mute state. Outgoing messages are built as TeamRankData and mostly
 * handed to the static sendMessage, which the static helpers and nested listeners can call without
 * a live fragment.
 */
package group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import api.request.MessageWebApi;

import chatroom.core.manager.MentionHelper;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;
import cn.velmeria.lmkit.text.LengthFilter;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.SimpleOnScrollListener;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.ObservableListView;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import cn.velmeria.lmkit.widget.ultraptr.header.PtrSimpleProgressHeader;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;

import common.image.AvatarOrnamentHelper;
import common.util.StoragePaths;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.inputbox.ChatInputBox;
import common.widget.inputbox.ChatInputNewBox;
import common.widget.inputbox.InputSmoothSwitchRoot;
import common.widget.inputbox.TextSpanInfo;
import common.widget.inputbox.InputRangeInfo;
import common.widget.inputbox.TypicalInputBox;
import common.widget.inputbox.core.InputBoxHelper;

import database.FunctionDb;
import database.group.GroupMessageTable;

import gift.spreadgift.SpreadGiftResultUI;
import gift.spreadgift.SpreadGiftSetUI;
import gift.spreadgift.model.GrabGiftEntity;
import gift.spreadgift.widget.ReadyGrabFlowerDialog;
import gift.widget.FallingGiftAnimator;

import group.adapter.GroupChatAdapter;
import group.chat.GroupChatManager;
import group.chat.GroupInfoManager;
import group.chat.GroupManager;
import group.image.GroupImageLoader;
import group.model.GroupMember;
import group.widget.GroupInputBox;

import home.widget.MaxLengthFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import message.data.AltData;
import message.data.TeamRankData;
import message.data.EmojiData;
import message.data.GiftSpreadData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.PictureAttachmentData;
import message.data.ShareLinkData;
import message.data.TextData;
import message.data.TextData2;
import message.data.VoiceAttachmentData;
import message.manager.ChatMessageListManager;
import message.manager.DraftBoxManager;
import message.manager.FileTransferCallback;
import message.manager.IndexedProgressListener;
import message.manager.MessageImageUtils;
import message.manager.ProgressListener;
import message.manager.VoicePlayerManager;
import message.widget.VoiceTipsBar;

import moment.model.TextColorSpan;
import moment.model.UserBrief;

import preview.DefaultPreviewProvider;
import preview.PreviewAnimator;
import preview.PreviewController;
import preview.PreviewProvider;
import preview.PreviewerFragment;
import preview.ImageSaver;

/**
 * Acts as the click, touch, refresh, send, tool, long-click, visibility, spread and
 * indexed-progress listener for its own views and input boxes; each callback below is wired up in
 * onCreateView, initView or initInputBoxes.
 */
public class GroupChatFragment extends PreviewerFragment implements View.OnClickListener,
		View.OnTouchListener, OnRefreshListener, ChatInputBox.SendListener, TypicalInputBox.ToolClickListener,
		GroupChatAdapter.UserLongClickListener, GroupChatAdapter.VisibilityListener, GroupInputBox.PhoneCallListener, GroupInputBox.SpreadListener, IndexedProgressListener {
	/**
	 * Points at the most recently created fragment, set in onCreate; sendMessage reads it to fill
	 * a missing group id. Being weak, it does not keep a destroyed fragment alive, and get()
	 * returns null once that fragment is collected.
	 */
	private static WeakReference<GroupChatFragment> instance;

	private GroupChatAdapter adapter;
	private ObservableListView listView;
	private PtrWithListView refreshView;
	private Button unreadCountButton;
	/**
	 * One past the index of the last visible row (first visible plus visible count), updated on
	 * every scroll; the new-message case compares it with the adapter count to decide whether to
	 * follow the bottom.
	 */
	private int lastVisiblePosition;
	private long lastSendTime;
	private GroupInputBox messageInputBox;
	private ChatInputNewBox chatInputBox;
	private ImageOptions avatarOptions;

	private ImageSendListener imageSendListener;

	private int groupId;
	private int groupMode;
	private TeamRankData altMessage;
	private RecyclingImageView altAvatar;
	private View altLayout;
	private VoiceTipsBar voiceTipsBar;
	private InputSmoothSwitchRoot inputSwitchRoot;
	private View chatContainer;
	/**
	 * Set when a saved draft is restored into the input, so that the next openMemberList call is
	 * skipped; openMemberList clears it again.
	 */
	private boolean skipMemberUi;
	private FallingGiftAnimator giftWidget = new FallingGiftAnimator();
	/**
	 * Manager ids of the group, reloaded on each list refresh and in the 40130063 case; the mute
	 * checks test whether the current user's id is among them.
	 */
	private List<Integer> memberIds;

	/**
	 * Cleared while the menu is shown so that incoming messages do not pull the list to the
	 * bottom; countBeforeScroll records the item count at the moment the menu opened.
	 */
	private boolean autoScroll = true;
	private int countBeforeScroll;
	/**
	 * Users referenced by @-mentions in the input text; MentionHelper reads and updates this list
	 * when mentions are typed or added on long-click.
	 */
	private List<UserBrief> atUsers = new ArrayList<>();
	/**
	 * Shared by the previewer's end-rect lookup and its image loading; loadFromMessage sets a new
	 * load-end listener on it before building, so options built afterwards carry the most recent
	 * listener.
	 */
	final ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
	// message ids handled in onHandleMessage
	private int[] messageCodes = {
		40130030,
		40130012,
		40130021,
		40130015,
		40130016,
		40130019,
		40130017,
		40130029,
		40130028,
		40130056,
		40150011,
		40130058,
		40130059,
		40070011,
		40070012,
		40070016,
		40070025,
		40130018,
		40130062,
		40130047,
		40120342,
		40130063
	};

	/**
	 * Sets up the preview image options: not rounded, view not reset, animations played
	 * automatically, and a placeholder while loading.
	 */
	public GroupChatFragment() {
		optionsBuilder.isRounded(false);
		optionsBuilder.isResetView(false);
		optionsBuilder.setAutoPlayAnimations(true);
		optionsBuilder.showImageOnLoading(R.drawable.moment_default_pic);
	}

	/**
	 * Dispatches the registered message codes; most cases act only when arg1 matches this
	 * fragment's group id, and the method returns false on every path.
	 */
	@SuppressLint("NewApi")
	@Override
	protected boolean onHandleMessage(Message msg) {
		switch (msg.what) {
			case 40130012:
				refreshMessageList();
				break;
			case 40130017: {
				// Releases the group in GroupChatManager only when the event names this group.
				if (msg.arg1 == groupId) {
					GroupChatManager.releaseGroup(groupId);
				}
				break;
			}
			case 40130063:
				// Re-reads the manager list before recomputing mute: the input is muted when the
				// group is locked, the current user's id differs from the group id, and that id is
				// not among the managers.
				GroupChatManager.releaseGroup(groupId);
				memberIds = GroupInfoManager.getGroupInfoOrDefault(groupId).getManagerList();
				chatInputBox.setMuted(GroupInfoManager.getGroupInfoOrDefault(groupId).isLocked() && groupId != MasterManager.getMasterId() && !memberIds.contains(MasterManager.getMasterId()));
				break;
			case 40150011: {
				// The gift screens open only when arg1 is 0, the flag is 2 and GroupChatManager
				// reports the start time as the current send; a grab record with gifts opens the
				// result screen, an empty one opens the ready-to-grab dialog.
				GrabGiftEntity grabGiftEntity = (GrabGiftEntity) msg.obj;
				if (msg.arg1 == 0) {
					if (grabGiftEntity.getFlag() == 2) {
						if (GroupChatManager.isCurrentSendId(grabGiftEntity.getStartTime())){
							if(!grabGiftEntity.getGrabRecord().getGifts().isEmpty()) {
								SpreadGiftResultUI.openResult(getActivity(), grabGiftEntity.getSpreadUserId(), grabGiftEntity.getStartTime(),grabGiftEntity.getPostscript());
							}else {
								ReadyGrabFlowerDialog.show(getActivity(), grabGiftEntity.getSpreadUserId(), grabGiftEntity.getStartTime(), grabGiftEntity.getPostscript(),
									grabGiftEntity.getCurState(), grabGiftEntity.getFlag());
							}
						}
					}
				}
				break;
			}
			case 40130030: {
				// Reloads the list, jumps to the last row and rechecks the alt banner, whose
				// visibility depends on the new item count.
				if (msg.arg1 == groupId) {
					refreshMessageList();
					updatePullToRefresh();
					listView.setSelection(adapter.getCount() - 1);
					updateAltMessage();
				}
				break;
			}
			case 40130059: {
				refreshMessageList();
				break;
			}
			case 40130015: {
				if (msg.arg1 == groupId) {
					updatePullToRefresh();
					updateUnreadCount();
					// With arg2 0 the list is also reloaded and the row before position obj is
					// placed 10 pixels from the top; with any other arg2 only the pull state, the
					// unread button and the refresh indicator change.
					if (msg.arg2 == 0) {
						refreshMessageList();
						listView.setSelectionFromTop(((Integer) msg.obj).intValue() - 1, 10);
					}
					refreshView.onRefreshComplete(adapter.isEmpty());
				}
				break;
			}
			case 40130016: {
				if (msg.arg1 == groupId) {
					refreshMessageList();
					refreshView.onRefreshComplete(adapter.isEmpty());
					// arg2 carries a position, and the row before it is placed 10 pixels from the
					// top, e.g. arg2 20 selects row 19.
					listView.setSelectionFromTop(msg.arg2 - 1, 10);
					updatePullToRefresh();
				}
				break;
			}
			case 40130021: {
				if (msg.arg1 == groupId) {
					// Follows the bottom only if auto-scroll is on and the user was near it: with
					// 50 rows, lastVisiblePosition must exceed 47. The selection is posted so it
					// runs after this handler returns, by which time refreshMessageList below has
					// updated the count.
					if (autoScroll && lastVisiblePosition > adapter.getCount() - 3) {
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								listView.setSelection(adapter.getCount() - 1);
							}
						});
					}
					refreshMessageList();
					updatePullToRefresh();
				}
				break;
			}
			case 40130028: {
				if (msg.arg1 == groupId) {
					refreshMessageList();
					updateUnreadCount();
					// The scroll to the top is posted so that it runs after the reload above has
					// reached the list.
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							listView.smoothScrollToPosition(0);
						}
					});
				}
				break;
			}
			case 40130056: {
				// The falling-gift animation plays only while the fragment is visible, and a null
				// payload is ignored.
				if (msg.arg1 == groupId && isVisible()) {
					GiftSpreadData data = (GiftSpreadData) msg.obj;
					if (data != null) {
						giftWidget.startDrop(data, refreshView);
					}
				}
				break;
			}
			case 40130058: {
				// The instanceof check also rejects a null obj before it is stored as the alt
				// message and shown.
				if (msg.arg1 == groupId && msg.obj instanceof TeamRankData) {
					altMessage = (TeamRankData) msg.obj;
					showAltMessage(altMessage);
				}
				break;
			}
			case 40130019:
				if (msg.arg1 == groupId) {
					refreshMessageList();
					listView.setSelection(adapter.getCount() - 1);
					updatePullToRefresh();
				}
				break;
			case 40130029: {
				if (msg.arg1 == groupId) {
					updateUnreadCount();
				}

				break;
			}
			case 40070011: {
				// No break here, so this case falls through to 40070012 and the adapter is
				// refreshed after the played voice is marked read.
				GroupManager.cancelMessage(groupId, ((VoicePlayerManager.PlayItem) msg.obj).getId());
			}
			case 40070012: {
				adapter.notifyDataSetChanged();
				break;
			}
			case 40070025: {
				// arg1 1 moves playback to the handset and any other value to the speaker, each
				// with a matching tip in the voice bar.
				int type = msg.arg1;
				if (type == 1) {
					voiceTipsBar.showTips(R.drawable.message_voice_view_left_3, R.string.message_change_to_handset_mode_tips);
					switchToHandset();
				} else {
					voiceTipsBar.showTips(R.drawable.message_voice_view_left_3, R.string.message_change_to_speaker_mode_tips);
					switchToSpeaker();
				}
				break;
			}
			case 40070016: {
				if (msg.obj == null) {
					return false;
				}
				// The view's tag holds the message it shows; gathering the group's messages for
				// the preview runs on a single background thread.
				RecyclingImageView imageView = (RecyclingImageView) msg.obj;
				final Message2 message2 = (Message2) imageView.getTag();
				Dispatcher.runOnSingleThread(() -> previewImage(message2, imageView));
				break;
			}
			case 40130018:
			case 40130047:
			case 40130062: {
				// Same rule as in the 40130063 case, but using the memberIds cached from the last
				// refresh instead of re-reading them.
				boolean canSend = !GroupInfoManager.getGroupInfoOrDefault(groupId).isLocked() || MasterManager.getMasterId() == groupId
						|| memberIds.contains(MasterManager.getMasterId());
				chatInputBox.setMuted(!canSend);
				break;
			}
			case 40120342: {
				// A null member still calls addReferIfNotExist, with an empty id list.
				GroupMember groupMember = (GroupMember) msg.obj;
				List<Integer> uids = new ArrayList<>();
				if (groupMember != null) {
					uids.add(groupMember.getUserId());

				}
				MentionHelper.addReferIfNotExist(chatInputBox.getEditText(),
						atUsers, uids, Color.BLACK);
				break;
			}
			default:
				break;
		}
		return false;
	}

	/**
	 * Builds the preview's uri list from the sms ids of all group messages, in query order, and
	 * finds the tapped message's index. With no match the index stays 0, and with duplicate ids
	 * the last match wins. An empty list aborts; otherwise bitmap loading moves back to the UI
	 * thread.
	 */
	private void previewImage(Message2 message2, RecyclingImageView imageView) {
		final List<Message2> imagePathList = GroupChatManager.queryGroupMessages(groupId);
		List<String> uris = new ArrayList<>();
		int position = 0, i = 0;
		for (Message2 data : imagePathList) {
			uris.add(String.valueOf(data.getSmsId()));
			if (data.getSmsId() == message2.getSmsId()) {
				position = i;
			}
			i++;
		}
		int finalPosition = position;
		if (uris.size() == 0) {
			return;
		}
		Dispatcher.runOnUiThread(() -> loadImageBitmap(message2, imageView, finalPosition, (ArrayList) uris));
	}

	/**
	 * Opens the previewer from the tapped view, passing the decoded bitmap when the image pipeline
	 * already has one cached and null otherwise. The bitmap reference is closed right after show
	 * returns and the data source in the outer finally, so both are released even if show throws.
	 */
	private void loadImageBitmap(Message2 message2, RecyclingImageView imageView, int position, ArrayList uris) {
		DataSource<CloseableReference<CloseableImage>> dataSource = null;
		try {
			dataSource = GroupImageLoader.findCachedImage(message2, imageView.getImageOptions());
			if (dataSource != null) {
				CloseableReference<CloseableImage> reference = dataSource.getResult();
				if (reference != null) {
					try {
						Bitmap bitmap = ((CloseableBitmap) reference.get()).getUnderlyingBitmap();
						getPreviewer().show(imageView, bitmap, position, uris);
					} finally {
						CloseableReference.closeSafely(reference);
					}
				} else {
					getPreviewer().show(imageView, null, position, uris);
				}
			} else {
				getPreviewer().show(imageView, null, position, uris);
			}
		} finally {
			if (dataSource != null) {
				dataSource.close();
			}
		}
	}

	/**
	 * Packs group id, mode, alt message and unread count into the arguments; onCreate reads the
	 * first three, and updateAltMessage reads unread_count later.
	 */
	public static GroupChatFragment newInstance(int groupId, int groupMode, TeamRankData altMessage, int unreadCount) {
		GroupChatFragment fragment = new GroupChatFragment();
		Bundle args = new Bundle();
		args.putInt("group_id", groupId);
		args.putInt("group_mode", groupMode);
		args.putParcelable("alt_message", altMessage);
		args.putInt("unread_count", unreadCount);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageOptions.Builder builder = new ImageOptions.Builder();
		instance = new WeakReference<>(this);
		builder.isRounded(true);
		builder.RoundedType(ImageOptions.RoundedType.Full);
		builder.showImageOnLoading(R.drawable.default_avatar_failed);
		builder.showImageOnFail(R.drawable.default_avatar_failed);
		avatarOptions = builder.build();
		// Missing arguments default to group 0 and mode 0.
		groupId = getArguments().getInt("group_id", 0);
		groupMode = getArguments().getInt("group_mode", 0);
		altMessage = (TeamRankData) getArguments().getParcelable("alt_message");
	}

	@Override
	protected PreviewProvider createPreviewProvider() {
		// Supplies the previewer with animation bounds and images, keyed by the message's sms id
		// as a string, the same form previewImage puts in its uri list.
		return new DefaultPreviewProvider(getActivity()) {

			@Override
			public PreviewController.RectProvider getRectProvider() {
				return new PreviewController.RectProvider() {

					@Override
					public Rect getStartRect(String uri) {
						for (Message2 data : (java.util.List<Message2>) adapter.getItems()) {
							if (String.valueOf(data.getSmsId()).equals(uri)) {
								View view = listView.findViewWithTag(data);
								Rect rect = new Rect();
								PreviewAnimator.captureViewBounds(view, rect);
								return rect;
							}
						}
						return null;
					}

					@Override
					public Rect getEndRect(String uri) {
						for (Message2 data : (java.util.List<Message2>) adapter.getItems()) {
							if (String.valueOf(data.getSmsId()).equals(uri)) {
								DataSource<CloseableReference<CloseableImage>> dataSource = GroupImageLoader.findCachedImage(
										data, optionsBuilder.build());
								if (dataSource != null) {
									CloseableReference<CloseableImage> reference = null;
									try {
										reference = dataSource.getResult();
										if (reference != null) {
											Bitmap bitmap = ((CloseableBitmap) reference
													.get()).getUnderlyingBitmap();
											return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
										}
									} finally {
										if (reference != null) {
											reference.close();
										}
										dataSource.close();
									}
								}
							}
						}
						return null;
					}
				};
			}

			@Override
			public void loadImage(String uri, View view, Runnable completeTask) {
				// The uri is the sms id as text, so Long.valueOf throws NumberFormatException for
				// anything else.
				long messageId = Long.valueOf(uri);
				Dispatcher.runOnDBSingleThread(() -> loadFromDatabase(messageId, completeTask, view));
			}

			// Runs on the database thread; when the media message is missing, the completion task
			// runs without loading anything, otherwise display moves to the UI thread.
			private void loadFromDatabase(long messageId, Runnable completeTask, View view) {
				Message2 data = DatabaseManager
						.getDataTable(FunctionDb.class, GroupMessageTable.class)
						.queryMediaMessage(messageId, groupId);
				if (data == null) {
					completeTask.run();
					return;
				}
				Dispatcher.runOnUiThread(() -> loadFromMessage(view, completeTask, data));
			}

			private  void loadFromMessage(final View view, final Runnable completeTask, Message2 message) {
				optionsBuilder.onLoadEnd(new PreviewController.WeakLoadEndListener((code, w, h) -> applyLoadSize(view, completeTask, code, w, h)));
				// Media type 29 keeps its picture in TextData2; every other type is read as a
				// picture attachment and displayed with a fallback.
				if (message.getMediaType() == 29) {
					TextData2 data = message.getDataOf(TextData2.class);
					GroupImageLoader.displayInputImage(data, (RecyclingImageView) view, optionsBuilder.build());
				} else {
					PictureAttachmentData data = message.getDataOf(PictureAttachmentData.class);
					GroupImageLoader.displayAttachmentWithFallback(data, (RecyclingImageView) view, optionsBuilder.build());
				}
			}

			// Resizes the photo view to the loaded image's width and height, then signals
			// completion; the load code is not checked.
			private static void applyLoadSize(View view, Runnable completeTask, int code, int w, int h) {
				((PhotoDraweeView) view).update(w, h);
				completeTask.run();
			}

			@Override
			public PreviewController.PreviewListener getListener() {
				return new PreviewController.NoOpPreviewListener() {

					@Override
					public boolean onItemLongPress(String uri) {
						for (Message2 data : (java.util.List<Message2>) adapter.getItems()) {
							if (String.valueOf(data.getSmsId()).equals(uri)) {
								String path = "";
								int type = 0;
								if (data.getMediaType() == 29) {
									TextData2 textData = data.getDataOf(TextData2.class);
									path = GroupImageLoader.getInputImagePath(textData);
									type = textData.getTextColor() == 1 ? 8:2;
								} else {
									PictureAttachmentData pictureData = data.getDataOf(PictureAttachmentData.class);
									path = GroupImageLoader.getAttachmentPath(pictureData);
									type = pictureData.getPictureType();

								}
								if (!TextUtils.isEmpty(path)) {
									ImageSaver.saveImage(path, GroupChatFragment.this.getContext(), type);
									return true;
								}
							}
						}
						return false;
					}

				};
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Load-more, empty and loading views of the pull-to-refresh list are turned off, leaving
		// only the pull header.
		View root = inflater.inflate(R.layout.ui_group_chat_fragment, container, false);

		inputSwitchRoot = (InputSmoothSwitchRoot) root.findViewById(R.id.input_smooth_switch_root);
		chatContainer = root.findViewById(R.id.chat_container);
		refreshView = (PtrWithListView) root.findViewById(R.id.group_chat_listview);
		refreshView.setLoadMoreEnabled(false);
		refreshView.setEmptyViewEnabled(false);
		refreshView.setLoadingViewEnabled(false);

		PtrSimpleProgressHeader header = new PtrSimpleProgressHeader(getActivity());
		refreshView.setPtrHeaderView(header);
		refreshView.setPtrUIHandler(header);

		messageInputBox = (GroupInputBox) root.findViewById(R.id.message_input_box);
		chatInputBox = (ChatInputNewBox) root.findViewById(R.id.chat_input_new_box);
		unreadCountButton = (Button) root.findViewById(R.id.group_chat_unread_count);
		List<Integer> member = GroupInfoManager.getGroupInfoOrDefault(groupId).getManagerList();
		// The adapter starts with the messages GroupChatManager already holds for this group;
		// later events replace them through refreshMessageList.
		adapter = new GroupChatAdapter(getActivity(), groupId, groupMode);
		adapter.setManagerIds(member);
		adapter.setLongClickListener(this);
		adapter.getItems().addAll(GroupChatManager.getGroupMessages(groupId));
		adapter.setVisibilityListener(this);
		listView = refreshView.getListView();
		listView.setSelector(android.R.color.transparent);
		listView.setAdapter(adapter);
		listView.setOnTouchListener(this);
		listView.setOnSizeChangedListener((w, h, oldw, oldh) -> onSizeChanged(w, h, oldw, oldh));

		altLayout = root.findViewById(R.id.layout_alt);
		altAvatar = (RecyclingImageView) root.findViewById(R.id.alt_avatar);
		voiceTipsBar = (VoiceTipsBar) root.findViewById(R.id.voice_tips_bar);
		// initView needs every view found above, since it attaches listeners to them and registers
		// the message codes.
		initView();
		return root;
	}

	/**
	 * Jumps to the last row after the list changes size, posted so it runs after layout; skipped
	 * while the adapter is empty.
	 */
	private void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (adapter.isEmpty())
			return;
		getHandler().post(() -> scrollToBottom());
	}

	/**
	 * The proximity sensor moved voice playback to the earpiece or back; the player follows, as
	 * the voice-mode menu of the chat list does.
	 */
	private void switchToHandset() {
		VoicePlayerManager.getInstance().setSpeakerOn(false);
	}

	private void switchToSpeaker() {
		VoicePlayerManager.getInstance().setSpeakerOn(true);
	}

	/**
	 * With an empty adapter this selects index -1.
	 */
	private void scrollToBottom() {
		listView.setSelection(adapter.getCount() - 1);
	}

	private void initView() {
		listView.setOnScrollListener(new SimpleOnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// E.g. first visible 40 with 8 rows visible gives 48.
				lastVisiblePosition = firstVisibleItem + visibleItemCount;
			}
		});
		refreshView.setOnRefreshListener(this);
		unreadCountButton.setOnClickListener(this);
		// From here on onHandleMessage receives every code in messageCodes.
		registerMessages(messageCodes);
		GroupChatManager.getOrCreateGroup(groupId);
		updatePullToRefresh();
		updateUnreadCount();
		initInputBoxes();
		handleShareIntent();
		voiceTipsBar.setVisibility(View.GONE);
	}

	/**
	 * Wires both input boxes to this fragment and to the image and recorder listeners, restores
	 * the input mode and any draft, and installs a 500-character limit and the @-mention watcher
	 * on the new box's text. Both boxes use the same mute rule: locked group, current user's id
	 * not the group id and not a manager.
	 */
	private void initInputBoxes() {
		messageInputBox.setFragment(this);
		// Created here, after onCreate has read the group id and mode that the listener copies.
		imageSendListener = new ImageSendListener(this);
		messageInputBox.showFunctionButtons(InputBoxHelper.getInputFunctionIds());
		messageInputBox.setMaxImageCount(9);
		messageInputBox.setOnSpread(this);
		messageInputBox.setOnSendListener(this);
		messageInputBox.setRecorderListener(new RecorderListener(this));
		messageInputBox.setPhoneCallListener(this);
		messageInputBox.setOnSendImageListener(imageSendListener);
		messageInputBox.setOnKeywordsImageSendListener(this);
		memberIds = GroupInfoManager.getGroupInfoOrDefault(groupId).getManagerList();
		messageInputBox.setExcuseMode(GroupInfoManager.getGroupInfoOrDefault(groupId).isLocked() && groupId != MasterManager.getMasterId() && !memberIds.contains(MasterManager.getMasterId()));

		// Function entries of the new input box for picture and flower, with their icons and
		// labels.
		List<TextSpanInfo> info = new ArrayList<>();
		info.add(new TextSpanInfo(2, R.drawable.icon_input_func_pic, getResources().getString(R.string.chat_input_func_pic)));
		info.add(new TextSpanInfo(6, R.drawable.icon_input_func_flower, getResources().getString(R.string.chat_input_func_flower)));
		chatInputBox.setFuncList(info);
		chatInputBox.setOnSendListener(this);
		chatInputBox.setRecorderListener(new RecorderListener(this));
		chatInputBox.setOnSendImageListener(imageSendListener);
		chatInputBox.setOnKeywordsImageSendListener(this);
		chatInputBox.setOnSpread(this);
		chatInputBox.setMaxImageCount(9);
		chatInputBox.setPageType(2);
		chatInputBox.setMuted(GroupInfoManager.getGroupInfoOrDefault(groupId).isLocked() && groupId != MasterManager.getMasterId() && !memberIds.contains(MasterManager.getMasterId()));

		chatInputBox.getEditText().setFilters(new InputFilter[]{new MaxLengthFilter(500)});

		inputSwitchRoot.setInputBox(chatInputBox);

		// A value stored for this group by setInputEnabled while voice mode was on restores that
		// input mode when the screen is opened again.
		if (ChatMessageListManager.unreadCounts.containsKey(groupId)) {
			chatInputBox.setInputMode(ChatMessageListManager.unreadCounts.get(groupId).intValue());
		}

		chatInputBox.setInputNewBoxListener(new ChatInputNewBox.InputNewBoxListener() {
			@Override
			public void tryShow() {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) chatContainer.getLayoutParams();
				lp.height = chatContainer.getHeight();
				lp.weight = 0;
				chatContainer.setLayoutParams(lp);
			}

			@Override
			public void tryHide() {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) chatContainer.getLayoutParams();
				lp.height = 0;
				lp.weight = 1;
				chatContainer.setLayoutParams(lp);
			}

			@Override
			public void setInputEnabled(boolean isVoiceMode) {
				if (isVoiceMode)
					ChatMessageListManager.unreadCounts.put(groupId, 1);
				else
					ChatMessageListManager.unreadCounts.remove(Integer.valueOf(groupId));
			}
		});

		// A touch-down outside the new input box collapses it, and the list swallows the touch
		// only when collapse reports that it did something.
		listView.setOnInterceptTouchListener(ev -> shouldInterceptTouch(ev));

		// A restored draft sets skipMemberUi so the next openMemberList call is skipped, then
		// shows the keyboard once the box has been laid out.
		if (DraftBoxManager.showDraft(chatInputBox.getEditText(), 2, groupId)) {
			skipMemberUi = true;
			chatInputBox.post(() -> showSoftInput());
		}
		new LengthFilter(500, new LengthFilter.OnBeyondMaxLengthListener() {
			@Override
			public void onBeyond() {
				showToast(getString(R.string.common_max_input_tips, "500"));
			}
		});
		// Typing a mention calls openMemberList, which starts the member screen for this group.
		MentionHelper.addMentionWatcher(chatInputBox.getEditText(), atUsers, o -> openMemberList(o));
		chatInputBox.setTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Also cuts the text to 500 characters after every change.
				MaxLengthFilter.limitText(chatInputBox.getEditText(), 500, null);
			}
		});
	}

	/**
	 * Returns true only for a touch-down outside the input box's visible area that collapsed the
	 * box; other actions are never intercepted.
	 */
	private boolean shouldInterceptTouch(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			Rect rect = new Rect();
			if (chatInputBox != null && chatInputBox.getGlobalVisibleRect(rect)) {
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				if (!rect.contains(x, y)) {
					if(chatInputBox.collapse()){
						return true;
					}
				}
			}
		}
		return false;
	}

	private void showSoftInput() {
		ActivityHelper.showSoftInputNow(chatInputBox.getContext(), chatInputBox.getEditText());
	}

	/**
	 * Starts the member screen unless it is already running or skipMemberUi is set; whenever the
	 * screen is not started the flag is cleared, so a restored draft suppresses one call.
	 */
	private void openMemberList(Object o) {
		if (!ActivityHelper.isActivityRunning(getContext(), GroupMemberUI.class.getName()) && !skipMemberUi) {
			GroupMemberUI.start(getActivity(), groupId, 1);
		} else {
			skipMemberUi = false;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.group_chat_unread_count:
				loadUnreadMessages();
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Rect rect = new Rect();
			if (chatInputBox != null && chatInputBox.getGlobalVisibleRect(rect)
					&& !rect.contains((int) event.getX(), (int) event.getY())) {
				chatInputBox.collapse();
			}
		}
		return false;
	}

	/**
	 * Callbacks for recorded voice files; keeps the group id and mode copied at construction and
	 * only a weak reference to the fragment, so callbacks that arrive after the fragment is gone
	 * do not keep it alive.
	 */
	static class RecorderListener implements FileTransferCallback {
		private WeakReference<GroupChatFragment> fragmentRef;
		private int groupId;
		private int groupMode;

		public RecorderListener(GroupChatFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
			groupId = fragment.groupId;
			groupMode = fragment.groupMode;
		}

		@Override
		public void onError(String in, String out, int duration) {
			// Builds a voice message of media type 1 carrying the duration, the file name and the
			// local path.
			TeamRankData message = new TeamRankData();
			message.setMediaType(1);
			VoiceAttachmentData data = new VoiceAttachmentData();
			data.setDuration(duration);
			data.setFileName(in);
			data.setLocalPath(out);
			message.addData(data);
			message.setGroupId(groupId);

			// With the fragment gone, the message still goes out using the group id captured at
			// construction. That group id is also set on the message itself.
			if (fragmentRef.get() != null) {
				GroupChatFragment fragment = fragmentRef.get();
				sendMessage(groupMode, message);
			} else {
				GroupChatManager.sendGroupMessage(groupId, message);
			}
		}

		@Override
		public void onStart(String in) {
			AppLogger.d("dev", "GroupChat onRecordUploadFailed", false);
		}

		@Override
		public void onComplete(String in, String out) {
			AppLogger.d("dev", "GroupChat onRecordUploadCompleted", false);
			GroupChatManager.setMessageContentByToken(in, out);
		}

		@Override
		public String getLocalPath(String in) {
			// Local file and upload address are both derived from the same name passed in.
			return StoragePaths.getGroupVoiceFile(in);
		}

		@Override
		public String getRemotePath(String in) {
			return MessageWebApi.getVoiceUploadUrl(in);
		}
	};

	/**
	 * Checked before each text, emoji and image send; shows a toast and returns false when the
	 * current user's name is not legal.
	 */
	public static boolean checkNameLegal() {
		boolean isLegal = MasterManager.getMaster().isNameIsLegal();
		if (!isLegal)
			AppUtils.showToast(R.string.common_username_illegal);
		return isLegal;
	}

	/**
	 * The old input box gets the first chance at the result; only when it declines does request
	 * 110 with RESULT_OK show the forwarded toast.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (messageInputBox != null) {
			if (messageInputBox.handleActivityResult(requestCode, resultCode, data))
				return;
		}

		if (requestCode == 110) {
			if (resultCode == Activity.RESULT_OK) {
				showToast(R.string.message_forwarded_toast);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment is handled by onHiddenChanged, so the gift-grab code stays registered
		// only while the fragment is both resumed and visible.
		if (!isHidden()) {
			subscribeMessages();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!isHidden()) {
			unsubscribeMessages();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			unsubscribeMessages();
		} else {
			subscribeMessages();
		}
	}

	private void unsubscribeMessages() {
		// Leaving the screen also stops any voice that is playing.
		VoicePlayerManager.getInstance().stopPlayback();
		unregisterMessages(new int[] {40150011});
	}

	private void subscribeMessages() {
		registerMessages(new int[] {40150011});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears this group's receiving and group state in GroupChatManager once the fragment is
		// destroyed.
		GroupChatManager.removeReceivingMessage(groupId);
		GroupChatManager.removeGroup(groupId);
	}

	private void updatePullToRefresh() {
		// Pull-to-refresh is enabled exactly when GroupChatManager.isGroupClosed returns true for
		// this group.
		refreshView.setPullToRefreshEnabled(GroupChatManager.isGroupClosed(groupId));
	}

	private void refreshMessageList() {
		// Replaces the adapter's items with the manager's current list and refreshes the manager
		// ids; a null list leaves the adapter untouched, though memberIds is still reloaded.
		List<TeamRankData> messages = GroupChatManager.getGroupMessages(groupId);
		memberIds = GroupInfoManager.getGroupInfoOrDefault(groupId).getManagerList();
		if (messages != null) {
			adapter.getItems().clear();
			adapter.getItems().addAll(messages);
			adapter.setManagerIds(memberIds);
			adapter.notifyDataSetChanged();
		}
	}

	private void updateUnreadCount() {
		// The button is hidden and disabled at 0; counts above 99 show as 99+, e.g. 150 shows 99+
		// while 42 shows 42.
		String format = getString(R.string.group_chat_unread_msg_format);
		int unreadCount = GroupChatManager.getGroupUnreadCount(groupId);
		unreadCountButton.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
		unreadCountButton.setText(String.format(Locale.getDefault(), format, unreadCount > 99 ? "99+" : unreadCount));
		unreadCountButton.setEnabled(unreadCount > 0);
	}

	/**
	 * Only with a network connection: disables the button, which stays disabled until
	 * updateUnreadCount sees a positive count, and asks the manager to mark the group read.
	 */
	private void loadUnreadMessages() {
		if (NetworkHelper.isConnected(getActivity())) {
			unreadCountButton.setEnabled(false);
			GroupChatManager.markGroupRead(groupId);
		}
	}

	/**
	 * Sends each picked image path to the group captured at construction, after the name check;
	 * the progress value is ignored.
	 */
	static class ImageSendListener implements ProgressListener {
		private WeakReference<GroupChatFragment> fragmentRef;
		private int groupId;
		private int groupMode;

		public ImageSendListener(GroupChatFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
			groupId = fragment.groupId;
			groupMode = fragment.groupMode;
		}

		@Override
		public void onProgress(String in, int progress) {
			if (!GroupChatFragment.checkNameLegal()) {
				return;
			}
			sendGifFile(groupMode, groupId, in);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(chatInputBox!=null) {
			final Editable editable =  chatInputBox.getEditText().getText();
			Dispatcher.runOnCommonThread(() -> saveDraft(editable));
		}
	}

	private void saveDraft(Editable editable) {
		// The draft keeps the mention ranges found in the text as JSON, under page type 2 and this
		// group id, the same keys showDraft uses in initInputBoxes.
		String refers = DraftBoxManager.referToJson(null, MentionHelper.findMentionRanges(editable));
		String text = editable.toString();
		DraftBoxManager.saveDraft(2, groupId, text, refers);
	}

	/**
	 * Sends content passed in the activity intent once the view is set up. A link is expected as
	 * parts split on '#', with the title second and the third part holding description text
	 * followed by a URL from its first 'http'. Any exception, such as fewer than three parts or no
	 * 'http' (indexOf gives -1 and substring throws), sends the whole string as plain text
	 * instead. When the intent says it is not a link, the value is sent as an image path.
	 */
	private void handleShareIntent() {
		String link = getActivity().getIntent().getStringExtra("group_share_value");
		boolean isLink = getActivity().getIntent().getBooleanExtra("group_is_share", true);
		if (!TextUtils.isEmpty(link)) {
			if (isLink) {
				try {
					String[] str = link.split("#");
					String title = str[1];
					String contents = str[2];
					String text = contents.substring(0, contents.indexOf("http"));
					String url = contents.substring(contents.indexOf("http"));
					TeamRankData message = new TeamRankData();
					message.setMediaType(25);
					message.setState(0);
					ShareLinkData data = new ShareLinkData();
					data.setLinkTitle(title);
					data.setLinkDescription(text);
					data.setLinkUrl(url);
					message.addData(data);
					message.setGroupId(groupId);
					lastSendTime = System.currentTimeMillis();
					sendMessage(groupMode, message);
				} catch (Exception e) {
					onTextSend(link);
				}
			} else {
				sendGifFile(groupMode, groupId, link);
			}
		}
	}

	/**
	 * Builds a media type 29 message carrying a TextData of the path and a TextData2 with the
	 * path, progress and total.
	 */
	@Override
	public void onProgressDetail(String path, int progress, int total) {
		TeamRankData message = new TeamRankData();
		message.addData(new TextData(path));
		message.setMediaType(29);
		message.addData(new TextData2(path, progress, total));
		message.setGroupId(groupId);
		sendMessage(groupMode, message);
	}

	/**
	 * GIFs are copied unchanged into the group's small-image store under a timestamp file name and
	 * sent as media type 27 with the copy's aspect; a failed copy shows the decode-failed toast.
	 * Other images are compressed first and sent by saveAndSendFile from the compression callback.
	 */
	private static void sendGifFile(int groupMode, int groupId, String in) {
		if (ImageUtil.isGif(in)) {
			String fileName = String.valueOf(System.currentTimeMillis());
			String path = StoragePaths.getGroupSmallImagePath(groupId, fileName);
			StorageUtil.copy(in, path);
			if (StorageUtil.isExists(path)) {
				TeamRankData message = new TeamRankData();
				message.setMediaType(27);
				PictureAttachmentData data = new PictureAttachmentData(8);
				data.setPictureType(MessageImageUtils.getImageAspectPercent(path));
				data.setFileName(fileName);
				data.setLocalPath(path);
				message.addData(data);
				message.setGroupId(groupId);
				sendMessage(groupMode, message);
			} else {
				AppUtils.showToast(R.string.message_decode_failed);
			}
		} else {
			MessageImageUtils.compressPhoto(in, (fileName, path) -> saveAndSendFile(groupId, groupMode, fileName, path));
		}
	}

	/**
	 * Moves the compressed file to the large-image path (copy, then delete), writes a thumbnail to
	 * the small-image path and sends a media type 2 message pointing at the thumbnail, with the
	 * aspect saveThumbnail returned. An empty path only shows a toast.
	 */
	private static void saveAndSendFile(int groupId, int groupMode, String fileName, String path) {
		if (!TextUtils.isEmpty(path)) {
			String bigPath = StoragePaths.getGroupPicLargeFile(groupId, fileName);
			StorageUtil.copy(path, bigPath);
			StorageUtil.deleteFile(path);

			String smallPath = StoragePaths.getGroupSmallImagePath(groupId, fileName);
			int aspect = MessageImageUtils.saveThumbnail(bigPath, smallPath);
			TeamRankData message = new TeamRankData();
			message.setMediaType(2);
			PictureAttachmentData data = new PictureAttachmentData(2);
			data.setPictureType(aspect);
			data.setLocalPath(smallPath);
			data.setFileName(fileName);
			message.addData(data);
			AppLogger.fatal("save Group Message send fileName: " + fileName);
			message.setGroupId(groupId);
			sendMessage(groupMode, message);
		} else {
			AppUtils.showToast(R.string.message_decode_failed);
		}
	}

	@Override
	public void onTextSend(CharSequence text) {
		if (!checkNameLegal()) {
			return;
		}

		lastSendTime = System.currentTimeMillis();
		final TeamRankData message = new TeamRankData();
		message.setGroupId(groupId);
		String textStr = null;
		final AltData altData = new AltData();
		if (text instanceof Editable) {
			Editable editable = (Editable) text;
			TextColorSpan[] spans = editable.getSpans(0, editable.length(), TextColorSpan.class);
			if (spans != null) {
				// Each highlighted span with a non-zero type id becomes an alt item of type 1
				// holding the span's id and label.
				for (TextColorSpan span : spans) {
					if (span.getTypeId() != 0 && span.isHighlighted()) {
						AltData.AltItem item = new AltData.AltItem();
						item.attachId = span.getTypeId();
						item.name = span.getLabel();
						item.altType = 1;
						altData.addItem(item);
					}
				}
			}

			textStr = editable.subSequence(0, editable.length()).toString();
			textStr = MessageImageUtils.removeLineBreaks(textStr);
			if (TextUtils.isEmpty(textStr.trim())) {
				showToast(R.string.message_toast_content_empty);
				return;
			}
			chatInputBox.getEditText().setText("");
		} else {
			textStr = text.toString();
			if (TextUtils.isEmpty(textStr)) {
				showToast(R.string.message_toast_content_empty);
				return;
			}
			chatInputBox.getEditText().setText("");
		}

		// Long text is written to a file first; the message is completed and sent only in the save
		// callback, which can run after this method has returned.
		if (MessageImageUtils.isLongText(textStr)) {
			String path = StoragePaths.getGroupTextFile(groupId, String.valueOf(System.currentTimeMillis()));
			MessageImageUtils.saveTextToFile(textStr, path, new MessageImageUtils.TextSaveCallback() {
				@Override
				public void onSaved(String path, String tag, String content) {
					message.setMediaType(3);
					LongTextAttachmentData data = new LongTextAttachmentData();
					data.setText(content);
					data.setFileName(path);
					data.setFilePath(tag);
					message.addData(data);
					message.addData(altData);
					sendMessage(groupMode, message);
				}
			});
		} else {
			message.setMediaType(0);
			message.addData(new TextData(textStr));
			message.addData(altData);
			sendMessage(groupMode, message);
		}
	}

	@Override
	public void onEmojiSend(EmojiInfo emoji) {
		if (!checkNameLegal()) {
			return;
		}

		lastSendTime = System.currentTimeMillis();
		TeamRankData message = new TeamRankData();
		message.setMediaType(4);
		EmojiData data = new EmojiData();
		// The emoji's id goes into the count field and its pack into the id field, as
		// MessageLayout reads them back.
		data.setEmojiCount(emoji.getEmojiId());
		data.setEmojiId(emoji.getPack());
		message.addData(data);
		message.setGroupId(groupId);
		sendMessage(groupMode, message);
	}

	public static void sendMessage(int groupMode, TeamRankData message) {
		// The message's own group id is used when set. Only a message without a group id takes
		// the live fragment's group.
		if (message.getGroupId() == 0 && instance != null && instance.get() != null)
			message.setGroupId(instance.get().groupId);
		GroupChatManager.sendGroupMessage(message.getGroupId(), message);
	}

	@Override
	public void onUserLongClick(int userId) {
		MentionHelper.setMentionEnabled(false);
		chatInputBox.getEditText().getText().insert(chatInputBox.getEditText().getSelectionEnd(), "@");
		List<Integer> uids = new ArrayList<>();
		uids.add(userId);
		MentionHelper.addReferIfNotExist(chatInputBox.getEditText(),
				atUsers, uids, Color.BLACK);
	}

	@Override
	public void onPullToRefresh(PtrFrameLayout frame) {
		// Resets the group in the manager; completion comes back through the message cases that
		// call onRefreshComplete.
		GroupChatManager.resetGroup(groupId);
	}

	@Override
	public void onLoadMore(LoadMoreDelegate delegate) {
	}

	@Override
	public boolean onToolClick(InputRangeInfo tool) {
		if (tool.getType() == 2) {
			SpreadGiftSetUI.openSet(getActivity(), 2, groupId);
		}
		return false;
	}

	/**
	 * Shows the alt banner with the sender's avatar; tapping it jumps to the last occurrence of
	 * altMessage in the list, if found, and hides the banner.
	 */
	private void showAltMessage(final TeamRankData message) {
		altLayout.setVisibility(View.VISIBLE);
		altLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the field at click time rather than the message passed in, so a later alt
				// message changes the target.
				int position = indexOfMessage(altMessage, adapter.getItems());
				if (position > -1) {
					listView.setSelection(position);
				}
				hideAltMessage();
			}
		});
		AvatarOrnamentHelper.loadAvatar(message.getUserId(), altAvatar, avatarOptions);
	}

	private void hideAltMessage() {
		altLayout.setVisibility(View.GONE);
		altMessage = null;
	}

	/**
	 * Scans from the end and returns the last index where equals matches; -1 for a null message or
	 * no match.
	 */
	private int indexOfMessage(TeamRankData message, List<TeamRankData> messages) {
		if (message != null) {
			for (int index = messages.size() - 1; index >= 0; index--) {
				if (message.equals(messages.get(index))) {
					return index;
				}
			}
		}
		return -1;
	}

	/**
	 * Hides the banner when there is no alt message or the list already holds at least the unread
	 * count given at creation; otherwise shows it and stores the shortfall as the group attribute,
	 * e.g. unread 30 with 20 loaded stores 10.
	 */
	private void updateAltMessage() {
		if (altMessage == null) {
			hideAltMessage();
		} else {
			int unreadCount =
					getArguments().getInt("unread_count", 0);
			if (adapter.getCount() >= unreadCount) {
				hideAltMessage();
			} else {
				showAltMessage(altMessage);
				GroupChatManager.setGroupAttribute(groupId, unreadCount - adapter.getCount());
			}
		}
	}

	@Override
	public void onMenuVisibilityChanged(boolean menuShown) {
		autoScroll = !menuShown;
		if (menuShown) {
			countBeforeScroll = adapter.getCount();
		} else if (adapter.getCount() - countBeforeScroll < 3) {
			listView.setSelection(adapter.getCount() - 1);
		}
	}

	@Override
	public void onSpread() {
		SpreadGiftSetUI.openSet(getActivity(), 2, groupId);
	}

	/**
	 * False before the view exists, while chatInputBox is still null.
	 */
	public boolean isInputExpanded() {
		return chatInputBox != null && chatInputBox.isExpanded();
	}

	public ChatInputNewBox getChatInputBox() {
		return chatInputBox;
	}

}
