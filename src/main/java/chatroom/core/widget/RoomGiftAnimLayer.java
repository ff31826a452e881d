/*
 * Plays room gift effects on one overlay: a gift icon that flies from a giver avatar to a receiver
 * avatar, star flashes, rising award texts, and SVGA or pet animations. Each public play method
 * builds an ordered list of ASAction steps, runs it with ASActionUtils.asSeq, and ends with a
 * reset step and a shared completion callback that reports to RoomGiftAnimationListener. The steps
 * share the view fields and the currentGift field, so a step only sees the positions and images
 * that the steps before it left behind. Screen positions are turned into translation offsets of
 * the gift image by toLocalCoordinate.
 */
package chatroom.core.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.request.WerewolfApi;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.GiftBulletinManager3;
import chatroom.core.manager.RoomSvgaPlayer;
import chatroom.core.model.GiftMessageBulletin;
import chatroom.core.model.MagicInfo;
import chatroom.magic.animation.MagicAnimationLoader;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.function.actionseq.ASAction;
import cn.velmeria.lmkit.function.actionseq.ASActionUtils;
import cn.velmeria.lmkit.function.actionseq.ASCallback;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;

import common.access.ChannelInfo;
import common.image.AvatarOrnamentHelper;
import common.image3.ImageDisplay;
import common.svga.NoOpSvgaListener;
import common.svga.SvgaManager;

import gift.image.GiftImageLoader;
import gift.manager.GiftCache;
import gift.model.GiftProfile;

import java.util.ArrayList;
import java.util.List;

import message.data.GiftNotifyData;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;

import werewolf.model.ActionEntry;

// 単一ギフト演出（固定アニメーション）
public class RoomGiftAnimLayer extends RelativeLayout {
    /**
     * One shared slot for all sequences, so if a second play call starts before the first
     * finishes, whichever sequence ends first reports the gift that was stored most recently. The
     * completion callback clears it.
     */
    private GiftNotifyData currentGift; // 現在再生中のギフト
    /**
     * Told once per finished sequence: isError is false after a normal end and true after any step
     * reports an error.
     */
    private RoomGiftAnimationListener animationListener;

    private RecyclingImageView giftImageView; // ギフトアイコン
    private ImageView starImageOne; // 星演出
    private ImageView starImageTwo;
    private ImageView starImageThree;
    private RecyclingImageView giverAvatarView; // 送信者
    private RecyclingImageView receiverAvatarView; // 受信者

    private TextView giverAwardText; // 獲得表示
    private TextView speakerAwardText; // 受信者側の獲得表示

    private RelativeLayout svgaContainer; // svgaコンテナ
    private SVGAImageView svgaImageView; // SVGAアニメーション
    private GiftAnimGenderLayout genderLayout; // 男女演出コンテナ

    /**
     * Registered with GiftBulletinManager3 in initViews and unregistered in onDetachedFromWindow,
     * so the two calls stay paired over the view's lifetime.
     */
    private GiftMessageBulletinAnimGroupLayout publicBulletinLayout; // 全体告知群
    private GiftMessageBulletinAnimGroupLayout myBulletinLayout; // 自分告知群

    public RoomGiftAnimLayer(Context context) {
        super(context);
        initViews();
    }

    public RoomGiftAnimLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates the layout into this view and looks up every child. It must finish before any play
     * method runs, because every action dereferences these fields. It ends with resetViews so all
     * effect views start hidden.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.ui_room_gift_anim_layer, this);
        giftImageView = (RecyclingImageView) findViewById(R.id.gift_anim_flower);
        starImageOne = (ImageView) findViewById(R.id.gift_anim_star_1);
        starImageTwo = (ImageView) findViewById(R.id.gift_anim_star_2);
        starImageThree = (ImageView) findViewById(R.id.gift_anim_star_3);
        giverAvatarView = (RecyclingImageView) findViewById(R.id.chat_room_give_gift_avatar);
        receiverAvatarView = (RecyclingImageView) findViewById(R.id.chat_room_receive_gift_avatar);
        giverAwardText = (TextView) findViewById(R.id.chat_room_gift_award);
        speakerAwardText = (TextView) findViewById(R.id.chat_room_gift_award_for_speaker);
        svgaContainer = (RelativeLayout) findViewById(R.id.svga_content);
        svgaImageView = (SVGAImageView) findViewById(R.id.gift_anim_by_svga);
        publicBulletinLayout = (GiftMessageBulletinAnimGroupLayout) findViewById(R.id.public_bulletin);
        myBulletinLayout = (GiftMessageBulletinAnimGroupLayout) findViewById(R.id.my_bulletin);
        GiftBulletinManager3.getInstance().registerGroupData(publicBulletinLayout, myBulletinLayout);
        genderLayout = (GiftAnimGenderLayout) findViewById(R.id.gift_anim_by_gender);
        genderLayout.setOnAnimatorEnd(genderEndListener);
        // Hides everything and clears transforms before the first animation, so the first sequence
        // starts from the same state as every later one.
        resetViews();
    }

    public void setOnRoomGiftAnimationListener(RoomGiftAnimationListener listener) {
        animationListener = listener;
    }

    /**
     * Exposes the gift image so outside code can load into it or measure it. Any change made there
     * is wiped by the next resetViews.
     */
    public RecyclingImageView getGiftImageView() {
        return giftImageView;
    }

    /**
     * Non-null points from callers are used directly as translations, so they must already be
     * offsets local to the gift image. The middle point is always computed here. A null giver or
     * receiver point makes the sequence load that avatar and measure its view instead.
     */
    public void playGiftByModel(GiftNotifyData gift, Point giverCoord, Point receiverCoord) {
        currentGift = gift;
        // Chooses the path by product id: -199 goes to playChallengeAnimation, -200 goes to
        // playMagicGift, and any other id goes to the configured scale path, which ignores both
        // passed points.
        if (gift.getProductId() == -199) {
            playChallengeAnimation(gift, giverCoord, toLocalCoordinate(getMidCoordinate()), receiverCoord);
        } else if (gift.getProductId() == -200) {
            playMagicGift(gift, giverCoord, toLocalCoordinate(getMidCoordinate()), receiverCoord);
        } else {
            playGiftByConfig(gift);
        }
    }

    /**
     * Runs the fly, grow, shrink path with three caller-supplied local offsets and no avatar
     * loading. The icon is never set here, so the caller must already have loaded it, for example
     * through getGiftImageView.
     */
    public void playGiftSequence(GiftNotifyData gift, Point startCoord, Point midCoord, Point endCoord) {
        currentGift = gift;
        ASActionUtils.asSeq(createMoveAction(startCoord))
                .then(createShowGiftAction())
                .then(createScaleInAction(midCoord))
                .then(createScaleOutAction(endCoord, gift))
                .then(createResetAction())
                .start(createCompleteCallback());
    }

    /**
     * Uses a fixed drawable as the gift icon, then runs move, show, scale in at the middle, scale
     * out at the receiver, and reset.
     */
    private void playChallengeAnimation(GiftNotifyData chatRoomGift, Point giverCoord, Point midCoord, Point receiverCoord) {
        giftImageView.setImageResource(R.drawable.chat_room_challenge_gift_icon);

        List<ASAction> actionList = new ArrayList<>();

        // When no giver point is given, the avatar step goes first in the list, and the point is
        // measured from the avatar view's current layout, which exists even while the view is
        // INVISIBLE.
        if (giverCoord == null) {
            actionList.add(createGiverAvatarAction(chatRoomGift.getGiverId()));
            giverCoord = toLocalCoordinate(getGiverCoordinate());
        }
        if (receiverCoord == null) {
            actionList.add(createReceiverAvatarAction(chatRoomGift.getReceiverId()));
            receiverCoord = toLocalCoordinate(getReceiverCoordinate());
        }

        actionList.add(createMoveAction(giverCoord));
        actionList.add(createShowGiftAction());
        actionList.add(createScaleInAction(midCoord));
        actionList.add(createScaleOutAction(receiverCoord, chatRoomGift));
        actionList.add(createResetAction());

        ASActionUtils.asSeq(actionList).start(createCompleteCallback());
    }

    /**
     * Runs the same flight as the challenge path. The icon comes from MagicAnimationLoader, so
     * until its callback delivers a frame animation the gift image shows whatever drawable it
     * already holds.
     */
    private void playMagicGift(GiftNotifyData gift, Point giverCoord, Point midCoord, Point receiverCoord) {
        MagicInfo magicInfo = new MagicInfo();
        magicInfo.setMagicId(gift.getMagicType());
        // The loader callback may arrive at any time relative to the action sequence, so the frame
        // animation can start mid-flight.
        MagicAnimationLoader.load(magicInfo, drawable -> startFrameAnimation(drawable));

        List<ASAction> actionList = new ArrayList<>();
        if (giverCoord == null) {
            actionList.add(createGiverAvatarAction(gift.getGiverId()));
            giverCoord = toLocalCoordinate(getGiverCoordinate());
        }
        if (receiverCoord == null) {
            actionList.add(createReceiverAvatarAction(gift.getReceiverId()));
            receiverCoord = toLocalCoordinate(getReceiverCoordinate());
        }

        actionList.add(createMoveAction(giverCoord));
        actionList.add(createShowGiftAction());
        actionList.add(createScaleInAction(midCoord));
        actionList.add(createScaleOutAction(receiverCoord, gift));
        actionList.add(createResetAction());
        ASActionUtils.asSeq(actionList).start(createCompleteCallback());
    }

    /**
     * Sets the drawable and starts it through Dispatcher.runOnUiThread, because the loader
     * callback is not guaranteed to run on the thread that owns the view.
     */
    private void startFrameAnimation(final AnimationDrawable animationDrawable) {
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                giftImageView.setImageDrawable(animationDrawable);
                animationDrawable.start();
            }
        });
    }

    /**
     * Loads the icon from the pet resources when the product id is a pet id, and from the gift
     * icons otherwise. It then flies the icon giver, middle, receiver and finally shows the
     * speaker award at the receiver offset.
     */
    public void playGiftAnimation(GiftNotifyData data, Point fromCoord, Point toCoord) {
        currentGift = data;
        Point midCoord;
        midCoord = toLocalCoordinate(getMidCoordinate());
        // ペットか
        if (PetInfoCache.isPetId(data.getProductId())) {
            PetResManager.showPetImage(data.getProductId(), giftImageView);
        } else {
            GiftImageLoader.loadProductIcon(data.getProductId(), giftImageView);
        }

        List<ASAction> actionList = new ArrayList<>();
        if (fromCoord == null) {
            actionList.add(createGiverAvatarAction(data.getGiverId()));
            fromCoord = toLocalCoordinate(getGiverCoordinate());
        }
        if (toCoord == null) {
            actionList.add(createReceiverAvatarAction(data.getReceiverId()));
            toCoord = toLocalCoordinate(getReceiverCoordinate());
        }

        actionList.add(createMoveAction(fromCoord));
        actionList.add(createShowGiftAction());
        actionList.add(createScaleInAction(midCoord));
        actionList.add(createScaleOutAction(toCoord, data));
        // Receives the same toCoord that was used for the scale-out, so the award text appears
        // where the gift disappeared.
        actionList.add(createSpeakerAwardAction(data, toCoord));
        actionList.add(createResetAction());
        ASActionUtils.asSeq(actionList).start(createCompleteCallback());
    }

    /**
     * Shows only the speaker award text at the receiver and then resets. currentGift is not set
     * here, so the callback reports whatever that field holds when the sequence ends.
     */
    public void playAwardAnimation(GiftNotifyData data, Point toCoord) {
        List<ASAction> actionList = new ArrayList<>();
        if (toCoord == null) {
            actionList.add(createReceiverAvatarAction(data.getReceiverId()));
            toCoord = toLocalCoordinate(getReceiverCoordinate());
        }
        actionList.add(createSpeakerAwardAction(data, toCoord));
        actionList.add(createResetAction());
        ASActionUtils.asSeq(actionList).start(createCompleteCallback());
    }

    /**
     * Shows the giver award text in place, then resets. Like playAwardAnimation, it leaves
     * currentGift as it is.
     */
    public void showAwardText(GiftNotifyData data) {
        List<ASAction> actionList = new ArrayList<>();
        actionList.add(createAwardTextAction(data));
        actionList.add(createResetAction());
        ASActionUtils.asSeq(actionList).start(createCompleteCallback());
    }

    /**
     * Loads the image from a URI built from the action id. It then moves, shows and scales the
     * image in at the middle, shrinks it to 0.2 at the receiver, holds it there for 2 seconds, and
     * resets.
     */
    public void playPetSvgaUnused(ActionEntry action, Point fromCoord, Point toCoord) {
        Point midCoord;
        midCoord = toLocalCoordinate(getMidCoordinate());
        ImageDisplay.display(null, giftImageView, WerewolfApi.getRankPageUri(action.getActionId()),
                GiftImageLoader.giftOptions());
        List<ASAction> actionList = new ArrayList<>();
        if (fromCoord == null) {
            actionList.add(createGiverAvatarAction(action.getGiverId()));
            fromCoord = toLocalCoordinate(getGiverCoordinate());
        }
        if (toCoord == null) {
            actionList.add(createReceiverAvatarAction(action.getReceiverId()));
            toCoord = toLocalCoordinate(getReceiverCoordinate());
        }
        actionList.add(createMoveAction(fromCoord));
        actionList.add(createShowGiftAction());
        actionList.add(createScaleInAction(midCoord));
        actionList.add(createShrinkAction(toCoord));
        actionList.add(createHoldAction(2));
        actionList.add(createResetAction());
        ASActionUtils.asSeq(actionList).start(createCompleteCallback());
    }

    /**
     * Uses the gift profile's charm value both to pick the icon loader and as the size tier: charm
     * 1 uses loadProductIcon, and any other value uses loadProductIcon2.
     */
    private void playGiftByConfig(GiftNotifyData gift) {
        GiftProfile prop = GiftCache.getProp(gift.getProductId());
        if (prop != null) {
            if (prop.getCharm() == 1) {
                GiftImageLoader.loadProductIcon(gift.getProductId(), giftImageView);
            } else {
                GiftImageLoader.loadProductIcon2(gift.getProductId(), giftImageView);
            }
            playGiftByScale(gift, prop.getCharm());
        } else {
            // With no cached profile, falls back to the second icon loader and the medium tier
            // (2).
            GiftImageLoader.loadProductIcon2(gift.getProductId(), giftImageView);
            playGiftByScale(gift, 2);
        }
    }

    /**
     * All three points are measured from the avatar views, even before the avatar steps load
     * images into them. Example: tier 1 presets scale 0.25 and takes the small path; tiers 2 and 3
     * preset 0.1; any other value, such as 0 or 5, keeps the current scale and takes the large
     * path.
     */
    private void playGiftByScale(GiftNotifyData gift, int scale) {
        Point giverCoord = toLocalCoordinate(getGiverCoordinate());
        Point midCoord = toLocalCoordinate(getMidCoordinate());
        Point receiverCoord = toLocalCoordinate(getReceiverCoordinate());
        switch (scale) {
            case 1:
                // The small path never animates scale, so this 0.25 is the size the icon keeps for
                // its whole flight until resetViews sets it back to 1.
                giftImageView.setScaleX(0.25f);
                giftImageView.setScaleY(0.25f);
                playSmallGift(gift, giverCoord, receiverCoord);
                break;
            case 2:
                // Scale in animates from 0.1 anyway; presetting it keeps the icon small during the
                // instant move before the animation starts.
                giftImageView.setScaleX(0.1f);
                giftImageView.setScaleY(0.1f);
                playMediumGift(gift, giverCoord, midCoord, receiverCoord);
                break;
            case 3:
                giftImageView.setScaleX(0.1f);
                giftImageView.setScaleY(0.1f);
                playLargeGift(gift, giverCoord, midCoord, receiverCoord);
                break;
            // Same as tier 3 except that no scale is preset.
            default:
                playLargeGift(gift, giverCoord, midCoord, receiverCoord);
                break;
        }
    }

    /**
     * Loads both avatars, jumps the icon to the giver, shows it, slides it to the receiver over
     * 2000 ms, shows the giver award text, and resets.
     */
    private void playSmallGift(GiftNotifyData gift, Point giverCoord, Point receiverCoord) {
        ASActionUtils.asSeq(createGiverAvatarAction(gift.getGiverId()))
                .then(createReceiverAvatarAction(gift.getReceiverId()))
                .then(createMoveAction(giverCoord))
                .then(createShowGiftAction())
                .then(createMoveUpAction(receiverCoord))
                .then(createAwardTextAction(gift))
                .then(createResetAction())
                .start(createCompleteCallback());
    }

    /**
     * Like the small path, but the icon grows at the screen middle and then shrinks toward the
     * receiver instead of sliding straight there.
     */
    private void playMediumGift(GiftNotifyData gift, Point giverCoord, Point midCoord, Point receiverCoord) {
        ASActionUtils.asSeq(createGiverAvatarAction(gift.getGiverId()))
                .then(createReceiverAvatarAction(gift.getReceiverId()))
                .then(createMoveAction(giverCoord))
                .then(createShowGiftAction())
                .then(createScaleInAction(midCoord))
                .then(createScaleOutAction(receiverCoord, gift))
                .then(createAwardTextAction(gift))
                .then(createResetAction())
                .start(createCompleteCallback());
    }

    /**
     * Like the medium path, with the three star flashes between growing and shrinking. The stars
     * step ends only when the last star's animation ends.
     */
    private void playLargeGift(GiftNotifyData gift, Point giverCoord, Point midCoord, Point receiverCoord) {
        ASActionUtils.asSeq(createGiverAvatarAction(gift.getGiverId()))
                .then(createReceiverAvatarAction(gift.getReceiverId()))
                .then(createMoveAction(giverCoord))
                .then(createShowGiftAction())
                .then(createScaleInAction(midCoord))
                .then(createStarAction())
                .then(createScaleOutAction(receiverCoord, gift))
                .then(createAwardTextAction(gift))
                .then(createResetAction())
                .start(createCompleteCallback());
    }

    /**
     * Loads the given id into the giver avatar view, from pet resources when it is a pet id, shows
     * the view, and completes at once without waiting for the image to arrive.
     */
    private ASAction<Object, Object> createGiverAvatarAction(final int avatar) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(ASCallback<Object> callback, Object param) {
                // ペットか
                if (PetInfoCache.isPetId(avatar)) {
                    PetResManager.showPetImage(avatar, giverAvatarView);
                } else {
                    AvatarOrnamentHelper.loadAvatar(avatar, giverAvatarView, ChatRoomHelper.getAvatarOptions());
                }
                giverAvatarView.setVisibility(VISIBLE);
                callback.onComplete(null);
            }
        };
    }

    /**
     * Mirror of createGiverAvatarAction for the receiver avatar view; it likewise completes at
     * once.
     */
    private ASAction<Object, Object> createReceiverAvatarAction(final int avatar) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(ASCallback<Object> callback, Object param) {
                // ペットか
                if (PetInfoCache.isPetId(avatar)) {
                    PetResManager.showPetImage(avatar, receiverAvatarView);
                } else {
                    AvatarOrnamentHelper.loadAvatar(avatar, receiverAvatarView, ChatRoomHelper.getAvatarOptions());
                }
                receiverAvatarView.setVisibility(VISIBLE);
                callback.onComplete(null);
            }
        };
    }

    /**
     * Builds the giver award text from point and charm. When both are positive, the text is "point
     * line, newline, charm line" and the color ends purple because the charm branch runs last.
     * When neither is positive, the text is empty and the color stays at its previous value. The
     * text then rises 50 dp and fades to 0.3 over 1000 ms.
     */
    private ASAction<Object, Object> createAwardTextAction(final GiftNotifyData gift) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(ASCallback<Object> callback, Object param) {
                try {
                    String awardString = "";
                    if (gift.getProductPoint() > 0) {
                        awardString += getContext().getString(R.string.chat_room_daodao_gift_notify_suffix_format_point, gift.getProductPoint());
                        giverAwardText.setTextColor(getResources().getColor(R.color.gift_red));
                    }
                    if (gift.getProductCharm() > 0) {
                        // Added only when there is charm. If point is 0, the text therefore starts
                        // with a blank line.
                        awardString += '\n';
                        awardString += getContext().getString(R.string.chat_room_daodao_gift_notify_suffix_format_charm, gift.getProductCharm());
                        giverAwardText.setTextColor(getResources().getColor(R.color.gift_purple));
                    }
                    giverAwardText.setText(awardString);
                    giverAwardText.setVisibility(VISIBLE);

                    // Animates from translationY 0, so it starts at the text's layout position
                    // whatever an earlier run left behind.
                    PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("translationY", 0, ViewHelper.dp2px(getContext(), -50f));
                    PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0.3f);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(giverAwardText,
                            yHolder, alphaHolder).setDuration(1000);
                    animator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callback.onComplete(null);
                        }
                    });
                    animator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * Same inputs as the giver award, but the two parts are joined with no separator. The text is
     * placed at toCoord and drifts up 50 pixels (not dp) while fading over 1000 ms.
     */
    private ASAction<Object, Object> createSpeakerAwardAction(final GiftNotifyData gift, final Point toCoord) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(ASCallback<Object> callback, Object param) {
                try {
                    String awardString = "";
                    if (gift.getProductPoint() > 0) {
                        awardString += getContext().getString(R.string.chat_room_daodao_gift_notify_suffix_format_point, gift.getProductPoint());
                        speakerAwardText.setTextColor(getResources().getColor(R.color.gift_red));
                    }
                    if (gift.getProductCharm() > 0) {
                        awardString += getContext().getString(R.string.chat_room_daodao_gift_notify_suffix_format_charm, gift.getProductCharm());
                        speakerAwardText.setTextColor(getResources().getColor(R.color.gift_purple));
                    }
                    speakerAwardText.setVisibility(VISIBLE);
                    speakerAwardText.setText(awardString);

                    // Uses the offset that was computed for the gift image as this text's
                    // translation. The x value stays fixed while y moves from toCoord.y to
                    // toCoord.y - 50.
                    PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("translationX", toCoord.x, toCoord.x);
                    PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("translationY", toCoord.y, toCoord.y - 50);
                    PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0.3f);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(speakerAwardText,
                            xHolder, yHolder, alphaHolder).setDuration(1000);
                    animator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callback.onComplete(null);
                        }
                    });
                    animator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * Slides the gift image to the target offset over 2000 ms, with no scale or alpha change. It
     * starts from whatever translation the previous step left.
     */
    private ASAction<Object, Object> createMoveUpAction(final Point toCoord) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(ASCallback<Object> callback, Object param) {
                try {
                    PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("translationX", toCoord.x);
                    PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("translationY", toCoord.y);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(giftImageView,
                            xHolder, yHolder).setDuration(2000);
                    animator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callback.onComplete(null);
                        }

                        // A cancel also completes the step, so a cancelled animator never stalls
                        // the rest of the sequence. The other animated steps use the same rule.
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            callback.onComplete(null);
                        }
                    });
                    animator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * Reveals the gift image. It is placed after the move step, so the icon never shows at its old
     * position.
     */
    private ASAction<Object, Object> createShowGiftAction() {
        return new ASAction<Object, Object>() {
            @Override
            public void run(ASCallback<Object> callback, Object param) {
                giftImageView.setVisibility(VISIBLE);
                callback.onComplete(null);
            }
        };
    }

    /**
     * Loads the same star animation three times and staggers the starts by 500 ms each. Only the
     * third listener completes the step, because it starts last and all three share one resource
     * and so one duration.
     */
    private ASAction<Object, Object> createStarAction() {
        return new ASAction<Object, Object>() {
            @Override
            public void run(ASCallback<Object> callback, Object param) {
                Animation starAlphaAnimationOne = AnimationUtils.loadAnimation(getContext(), R.anim.gift_star_alpha_anim);
                Animation starAlphaAnimationTwo = AnimationUtils.loadAnimation(getContext(), R.anim.gift_star_alpha_anim);
                Animation starAlphaAnimationThree = AnimationUtils.loadAnimation(getContext(), R.anim.gift_star_alpha_anim);
                starAlphaAnimationThree.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callback.onComplete(null);
                    }
                });

                // With the offsets at 500, 1000 and 1500 ms, the step takes 1500 ms plus the
                // duration defined in the animation resource.
                starAlphaAnimationOne.setStartOffset(500);
                starAlphaAnimationTwo.setStartOffset(1000);
                starAlphaAnimationThree.setStartOffset(1500);
                starImageOne.setVisibility(VISIBLE);
                starImageTwo.setVisibility(VISIBLE);
                starImageThree.setVisibility(VISIBLE);
                starImageOne.startAnimation(starAlphaAnimationOne);
                starImageTwo.startAnimation(starAlphaAnimationTwo);
                starImageThree.startAnimation(starAlphaAnimationThree);
            }
        };
    }

    /**
     * Places the gift image at the given offset before anything becomes visible.
     */
    private ASAction<Object, Object> createMoveAction(final Point point) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(ASCallback<Object> callback, Object param) {
                try {
                    PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("translationX", point.x);
                    PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("translationY", point.y);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(giftImageView,
                            xHolder, yHolder).setDuration(0);
                    animator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callback.onComplete(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            callback.onComplete(null);
                        }
                    });
                    animator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * Moves to the offset while growing from 0.1 to 1 and fading from 0 to 1 over 1500 ms. The
     * start values are explicit, so earlier state does not change how it looks.
     */
    private ASAction<Object, Object> createScaleInAction(final Point point) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(ASCallback<Object> callback, Object param) {
                try {
                    PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("translationX", point.x);
                    PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("translationY", point.y);
                    PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.1f, 1f);
                    PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.1f, 1f);
                    PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(giftImageView,
                            xHolder, yHolder, scaleXHolder, scaleYHolder, alphaHolder).setDuration(1500);
                    animator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callback.onComplete(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            callback.onComplete(null);
                        }
                    });
                    animator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * Waits, then shrinks from 1 to 0.1, fades out and moves to the receiver over 1500 ms. The
     * whole step therefore lasts the delay plus 1500 ms.
     */
    private ASAction<Object, Object> createScaleOutAction(final Point point, final GiftNotifyData gift) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(ASCallback<Object> callback, Object param) {
                try {
                    PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("translationX", point.x);
                    PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("translationY", point.y);
                    PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.1f);
                    PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.1f);
                    PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(giftImageView,
                            xHolder, yHolder, scaleXHolder, scaleYHolder, alphaHolder).setDuration(1500);
                    animator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callback.onComplete(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            callback.onComplete(null);
                        }
                    });
                    // Example: version 1 with coin 50 waits 500 ms; version 1 with coin 100, or
                    // any other version, waits 1000 ms.
                    long delay = 1000;
                    if (gift.getVersion() == 1 && gift.getProductCoin() < 100) {
                        delay = 500;
                    }
                    AppLogger.i("play_gift_animation", "delay: " + delay);
                    // Posting runs the delay on the view's handler. If the view is detached,
                    // getHandler() returns null, and the resulting exception is caught below and
                    // reported through onError.
                    getHandler().postDelayed(() -> {
                        animator.start();
                    }, delay);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * Moves to the offset while scaling from 1 to 0.2 over 2000 ms, with no fade, so the image
     * stays visible for the hold step that follows.
     */
    private ASAction<Object, Object> createShrinkAction(final Point point) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(ASCallback<Object> callback, Object param) {
                try {
                    PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("translationX", point.x);
                    PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("translationY", point.y);
                    PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.2f);
                    PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.2f);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(giftImageView,
                            xHolder, yHolder, scaleXHolder, scaleYHolder).setDuration(2000);
                    animator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callback.onComplete(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            callback.onComplete(null);
                        }
                    });
                    animator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * Keeps the scale at 0.2 for duration seconds and works only as a timer. Example: 2 gives a
     * 2000 ms pause.
     */
    private ASAction<Object, Object> createHoldAction(final int duration) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(ASCallback<Object> callback, Object param) {
                try {
                    PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 0.2f);
                    PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 0.2f);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(giftImageView,
                            scaleXHolder, scaleYHolder).setDuration(duration * 1000);
                    animator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callback.onComplete(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            callback.onComplete(null);
                        }
                    });
                    animator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * Final step of every sequence. It hides and un-transforms all effect views so the next play
     * call starts clean.
     */
    private ASAction<Object, Object> createResetAction() {
        return new ASAction<Object, Object>() {
            @Override
            public void run(ASCallback<Object> callback, Object param) {
                resetViews();
                callback.onComplete(null);
            }
        };
    }

    /**
     * A new callback per sequence, but it reads the shared currentGift when it fires rather than
     * the gift that started the sequence. The listener is notified before the field is cleared.
     */
    private ASCallback<Object> createCompleteCallback() {
        return new ASCallback<Object>() {
            @Override
            public void onComplete(Object param) {
                if (animationListener != null) {
                    animationListener.onAnimationFinished(false, currentGift);
                }
                currentGift = null;
            }

            @Override
            public void onError(Object param) {
                if (animationListener != null) {
                    animationListener.onAnimationFinished(true, currentGift);
                }
                currentGift = null;
            }
        };
    }

    /**
     * Kept as fields so onDetachedFromWindow can drop them. Each play call replaces the previous
     * one.
     */
    SvgaManager.SvgaAnimationCallback firstSvgaListener;
    SvgaManager.SvgaAnimationCallback secondSvgaListener;

    /**
     * Plays the gift's SVGA once using the cached profile. The caller's listener receives the SVGA
     * view's callbacks, and its onFinished is also called when loading fails, so the caller always
     * hears back.
     */
    public void playSvgaGift(GiftNotifyData gift, NoOpSvgaListener listener) {
        GiftProfile prop = GiftCache.getProp(gift.getProductId());
        svgaImageView.setLoops(1);
        svgaImageView.setCallback(listener);
        firstSvgaListener = new SvgaManager.SvgaAnimationCallback() {
            @Override
            public void onLoaded(SVGADrawable drawable) {
                // onDetachedFromWindow sets svgaImageView to null, so a load that finishes after
                // detach shows nothing.
                if (null != svgaImageView) {
                    setVisibility(View.VISIBLE);
                    svgaContainer.setVisibility(View.VISIBLE);
                    svgaImageView.setVisibility(VISIBLE);
                    svgaImageView.setImageDrawable(drawable);
                    svgaImageView.b();
                    // The bulletin is queued only after the animation has been handed to the view,
                    // so it never appears for an SVGA that failed to load.
                    showGiftMessage(gift);
                }
            }

            @Override
            public void onFailed() {
                listener.onFinished();
            }
        };
        RoomSvgaPlayer.playGiftSvga(prop, firstSvgaListener);
    }

    /**
     * Plays the pet SVGA for this gift through RoomSvgaPlayer.playPetSvga. Only version 2 gifts
     * queue a bulletin, and they do it before the view is made visible.
     */
    public void playSvgaGiftAlt(GiftNotifyData gift, NoOpSvgaListener listener) {
        svgaImageView.setLoops(1);
        svgaImageView.setCallback(listener);
        secondSvgaListener = new SvgaManager.SvgaAnimationCallback() {
            @Override
            public void onLoaded(SVGADrawable drawable) {
                if (null != svgaImageView) {
                    if (gift.getVersion() == 2) {
                        showGiftMessage(gift);
                    }
                    setVisibility(View.VISIBLE);
                    svgaContainer.setVisibility(View.VISIBLE);
                    svgaImageView.setVisibility(VISIBLE);
                    svgaImageView.setImageDrawable(drawable);
                    svgaImageView.b();
                }
            }

            @Override
            public void onFailed() {
                listener.onFinished();
            }
        };
        RoomSvgaPlayer.playPetSvga(gift, secondSvgaListener);
    }

    /**
     * Set on genderLayout in initViews. It defines no methods of its own here.
     */
    private GiftAnimGenderLayout.OnAnimatorEndListener genderEndListener = new GiftAnimGenderLayout.OnAnimatorEndListener() {

    };

    /**
     * Stops view animations, hides every effect view, empties the gift image, and sets the gift
     * image's and speaker text's positions, translations and scales back to rest.
     */
    private void resetViews() {
        giftImageView.clearAnimation();
        starImageOne.clearAnimation();
        starImageTwo.clearAnimation();
        starImageThree.clearAnimation();

        // INVISIBLE rather than GONE keeps the avatar and gift views laid out, so the coordinate
        // helpers can still measure their positions and sizes while they are hidden.
        starImageOne.setVisibility(INVISIBLE);
        starImageTwo.setVisibility(INVISIBLE);
        starImageThree.setVisibility(INVISIBLE);

        giftImageView.setImageDrawable(null);
        giftImageView.setVisibility(INVISIBLE);
        giverAvatarView.setVisibility(INVISIBLE);
        receiverAvatarView.setVisibility(INVISIBLE);
        giverAwardText.setVisibility(INVISIBLE);
        speakerAwardText.setVisibility(INVISIBLE);

        // setX and setY shift the translation, so the translation is cleared again afterwards.
        // This leaves both views at their layout position with scale 1.
        try {
            giftImageView.setX(0);
            giftImageView.setY(0);
            giftImageView.setTranslationX(0);
            giftImageView.setTranslationY(0);
            giftImageView.setScaleX(1);
            giftImageView.setScaleY(1);

            speakerAwardText.setX(0);
            speakerAwardText.setY(0);
            speakerAwardText.setTranslationY(0);
            speakerAwardText.setTranslationY(0);
            speakerAwardText.setScaleX(1);
            speakerAwardText.setScaleY(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centers the gift image on the screen in screen coordinates. Example: a 1080x1920 screen and
     * a 200x200 image give (440, 860).
     */
    private Point getMidCoordinate() {
        int screenWidth = ChannelInfo.getScreenWidth();
        int screenHeight = ChannelInfo.getScreenHeight();
        Point point = new Point((screenWidth - giftImageView.getWidth()) / 2, (screenHeight - giftImageView.getHeight()) / 2);
        return point;
    }

    /**
     * Centers the gift image over the giver avatar in screen coordinates. Example: an avatar at
     * (100, 300) that is 120 wide, with a 200-wide image, gives x = 100 + (120 - 200) / 2 = 60.
     */
    private Point getGiverCoordinate() {
        Point locationOnScreen = ViewHelper.getLocationOnScreen(giverAvatarView);
        int x = (locationOnScreen.x + (giverAvatarView.getWidth() - giftImageView.getWidth()) / 2);
        int y = (locationOnScreen.y + (giverAvatarView.getHeight() - giftImageView.getHeight()) / 2);
        return new Point(x, y);
    }

    /**
     * Same centering as getGiverCoordinate, using the receiver avatar view.
     */
    private Point getReceiverCoordinate() {
        Point locationOnScreen = ViewHelper.getLocationOnScreen(receiverAvatarView);
        int x = (locationOnScreen.x + (receiverAvatarView.getWidth() - giftImageView.getWidth()) / 2);
        int y = (locationOnScreen.y + (receiverAvatarView.getHeight() - giftImageView.getHeight()) / 2);
        return new Point(x, y);
    }

    /**
     * Turns a screen point into a translation for the gift image by subtracting the image's own
     * screen position. Example: target (500, 900) with the image at (40, 60) gives (460, 840). The
     * result is right only while the image sits at its rest translation, as resetViews leaves it.
     * A null input returns null.
     */
    private Point toLocalCoordinate(Point globalCoordinate) {
        if (globalCoordinate == null) {
            return null;
        }
        Point locationOnScreen = ViewHelper.getLocationOnScreen(giftImageView);
        int x = globalCoordinate.x - locationOnScreen.x;
        int y = globalCoordinate.y - locationOnScreen.y;
        return new Point(x, y);
    }

    /**
     * Stops the SVGA view and drops it along with both SVGA callbacks, then unregisters the
     * bulletin layouts that initViews registered.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != svgaImageView) {
            svgaImageView.d();
            svgaImageView = null;
        }
        firstSvgaListener = null;
        secondSvgaListener = null;
        GiftBulletinManager3.getInstance().unregister(publicBulletinLayout, myBulletinLayout);
    }

    /**
     * Queues a single bulletin with product, sender and receiver ids and a count of 1. Version 1
     * sets status 1; version 2 sets status 3 and uses coinBonus as the priority; other versions
     * keep the builder's values.
     */
    private void showGiftMessage(GiftNotifyData chatRoomGift) {
        GiftMessageBulletin giftMessageBulletin;
        GiftMessageBulletin.Builder builder = new GiftMessageBulletin.Builder(0L);
        builder.withSender(chatRoomGift);
        giftMessageBulletin = builder.build();
        giftMessageBulletin.setProductId(chatRoomGift.getProductId());
        giftMessageBulletin.setSendToId(chatRoomGift.getReceiverId());
        giftMessageBulletin.setSendFromId(chatRoomGift.getGiverId());
        giftMessageBulletin.setCount(1);
        if (chatRoomGift.getVersion() == 1) {
            giftMessageBulletin.setStatus(1);
        } else if (chatRoomGift.getVersion() == 2) {
            giftMessageBulletin.setPriority(chatRoomGift.getCoinBonus());
            giftMessageBulletin.setStatus(3);
        }
        GiftBulletinManager3.getInstance().addGiftBulletin(giftMessageBulletin);
    }

    /**
     * isError is true only when the sequence ended through onError; currentGift is the shared
     * field's value at that moment and may be null.
     */
    public interface RoomGiftAnimationListener {
        void onAnimationFinished(boolean isError, GiftNotifyData currentGift);
    }
}
