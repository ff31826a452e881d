/*
 * Holds the state of one turn-based game session: the user's own id, painter and current turn ids,
 * game state, round limit, answers and config. Members live in two synchronized lists, joined
 * members and pending ones that wait for resetGame to move them in. startTurn gives the turn user
 * answer state 1 and all others 0, and the find and count methods scan members under the list
 * lock. resetGame drops members that are answering or finished, resets the rest, restores the
 * painter's play state and merges pending members.
 */
package valbevo.game;

import cn.velmeria.lmkit.debug.AppLogger;

import valbevo.controller.ValbeVoManager;
import valbevo.model.ChatMessage;
import valbevo.model.PlayRecord;
import valbevo.model.ToyInfo;
import valbevo.model.UserInfo2;
import valbevo.model.VipGoldInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameSession {

    private PlayRecord gameHelper;

    /**
     * 游戏是几轮
     */
    private int roundLimit = 5;

    /**
     * 自己的用户id
     */
    private int selfUid;

    /**
     * 画家id
     */
    private int painterId;

    /**
     * 当前作画的人
     */
    private int currentUid;

    /**
     * 游戏中成员
     */
    private final List<VipGoldInfo> members;

    /**
     * Members waiting to join; resetGame adds them to members and empties this list.
     */
    private final List<VipGoldInfo> pendingMembers;

    /**
     * 游戏状态
     */
    private int gameState = 0;

    private List<ToyInfo> answers = new ArrayList<>();

    private UserInfo2 gameConfig;

    public GameSession(int myUid){
        this.selfUid = myUid;
        // Both lists are synchronized wrappers, and methods that iterate them also lock the list
        // itself, since single calls are atomic but loops are not.
        this.members = Collections.synchronizedList(new ArrayList<>());
        pendingMembers = Collections.synchronizedList(new ArrayList<>());
    }

    private ChatMessage question;

    public ChatMessage getQuestion() {
        return question;
    }

    public  UserInfo2 getGameConfig() {
        // When no config is set, a new empty UserInfo2 is returned on each call and is not stored,
        // so changes to it are lost.
        if(gameConfig == null){
            return new UserInfo2();
        }
        return gameConfig;
    }

    public void setGameConfig(UserInfo2 gameConfig) {
        this.gameConfig = gameConfig;
    }

    public PlayRecord getGameHelper() {
        return gameHelper;
    }

    public void setGameHelper(PlayRecord gameHelper) {
        this.gameHelper = gameHelper;
    }

    /**
     * 返回当前游戏的状态
     * @return 游戏状态
     */
    public int getGameState(){
        return gameState;
    }

    /**
     * 设置当前游戏的状态
     * @param gameState 游戏状态
     */
    public void setGameState(int gameState) {
        AppLogger.v("mAnswerQuestion setGameSate gameSate = "+gameState);
        this.gameState = gameState;
    }

    /**
     * 返回自己的用户id
     * @return 自己的用户id
     */
    public int getSelfUid() {
        return selfUid;
    }

    /**
     * 返回当前的画像用户id
     * @return 画像用户id
     */
    public int getPainterId() {
        return painterId;
    }


    /**
     * 返回游戏几轮
     * @return 游戏几轮
     */
    public int getRoundLimit() {
        return roundLimit;
    }

    /**
     * 设置游戏几轮
     * @param roundLimit 游戏几轮
     */
    public void setRoundLimit(int roundLimit) {
        this.roundLimit = roundLimit;
    }

    public List<ToyInfo> getAnswers() {
        return answers;
    }

    public void setAnswers(List<ToyInfo> answers) {
        // Null or empty input is ignored and keeps the previous answers; otherwise the existing
        // list object is refilled, so references from getAnswers stay valid.
        if(answers != null && answers.size() > 0){
            synchronized (this.answers){
                this.answers.clear();
                this.answers.addAll(answers);
            }
        }
    }

    public List<VipGoldInfo> getMembers() {
        return members;
    }

    public void setMembers(List<VipGoldInfo> members) {
        // As with answers, an empty or null list leaves the members unchanged, so this cannot be
        // used to clear them.
        if(members != null && members.size() > 0){
            this.members.clear();
            this.members.addAll(members);
        }
    }

    /**
     * 将当前作画的用户id设成uid的用户,并将他的其他成员的状态设为等待作答
     * @param uid 用户id
     */
    public void startTurn(int uid){
        currentUid = uid;
        synchronized (members){
            for (VipGoldInfo memberInfo : members){
                if(memberInfo.getMemberId() == uid){
                    // The turn user gets answer state 1 and every other member 0; points and
                    // answer text are reset for everyone.
                    memberInfo.setAnswerState(1);
                }
                else {
                    memberInfo.setAnswerState(0);
                }
                memberInfo.setPoint(0);
                memberInfo.setAnswerContent("");
            }
        }
    }

    public int getCurrentUid() {
        return currentUid;
    }

    public boolean isCurrentUid(int uid){
        return uid == currentUid;
    }

    /**
     * 用于查找指定用户id的成员信息
     * @param uid 用户id
     * @return 成员信息
     */
    public VipGoldInfo findMember(int uid){
        if(members == null){
            return null;
        }
        synchronized (members){
            for (VipGoldInfo memberInfo : members){
                if(memberInfo.getMemberId() == uid){
                    return memberInfo;
                }
            }
            return null;
        }
    }

    public void addMember(VipGoldInfo memberInfo){
        if(memberInfo != null){
            // Duplicates are detected with contains, which relies on VipGoldInfo equality rather
            // than member id.
            if(!members.contains(memberInfo)){
                members.add(memberInfo);
            }
        }
    }

    public void addPendingMember(VipGoldInfo memberInfo){
        if(memberInfo != null){
            if(!pendingMembers.contains(memberInfo)){
                pendingMembers.add(memberInfo);
            }
        }
    }

    public VipGoldInfo findPendingMember(int memberId){
        synchronized (pendingMembers){
            VipGoldInfo memberInfo = null;
            // The loop does not stop at a match, so if two pending entries share an id the later
            // one is returned.
            for (int i = 0, size = pendingMembers.size(); i < size; i++){
                if(pendingMembers.get(i).getMemberId() == memberId){
                    memberInfo = pendingMembers.get(i);
                }
            }
            return memberInfo;
        }
    }

    public void removePendingMember(VipGoldInfo memberInfo){
        if(pendingMembers != null && memberInfo != null){
            pendingMembers.remove(memberInfo);
        }
    }

    public void removeMember(int uid){
        if(members != null){
            VipGoldInfo memberInfo = findMember(uid);
            if(memberInfo != null){
                members.remove(memberInfo);
            }
        }
    }

    public boolean isMemberActive(int uid){
        synchronized (members){
            for (VipGoldInfo memberInfo : members){
                if(memberInfo.getMemberId() == uid){
                    // Only the first member with the id is checked; an absent id counts as
                    // inactive.
                    return memberInfo.isDrawing();
                }
            }
            return false;
        }
    }

    /**用于查找指定uid的成员在成员列表中的位置
     *
     * @param uid
     * @return
     */
    public int indexOfMember(int uid){
        synchronized (members){
            // Stays -1 when no member has the id.
            int position = -1;
            for (int i = 0 ; i < members.size(); i++){
                if(members.get(i).getMemberId() == uid){
                    position = i;
                    break;
                }
            }
            return position;
        }
    }

    /**用于统计目前活跃成员的数量
     *
     * @return
     */
    public int countActiveMembers(){
        synchronized (members){
            int count = 0;
            for (VipGoldInfo memberInfo : members){
                if(memberInfo.isDrawing()){
                    count++;
                }
            }
            return count;
        }
    }

    /**用于获得成员数量
     *
     * @return 成员数量
     */
    public int getMemberCount(){
        if(members != null){
            return members.size();
        }
        return 0;
    }

    /**
     * 执行重启游状态
     */
    public void resetGame(){
        // With currentUid cleared, isCurrentUid matches only uid 0 until startTurn runs again.
        currentUid = 0;
        if(members != null){
            synchronized (members){
                // Members to drop are collected first and removed after the loop, since removing
                // inside the index loop would skip the following element.
                List<VipGoldInfo> needRemoveMembers = new ArrayList<>();
                for (int i = 0; i < members.size(); i++){
                    VipGoldInfo memberInfo = members.get(i);
                    // Example: with painter A neither answering nor finished, B answering and C
                    // finished, A is reset and given play state 1 while B and C are removed.
                    if(!(memberInfo.isAnswering() || memberInfo.isFinished())){
                        memberInfo.reset();
                        if(memberInfo.getMemberId() == painterId){
                            memberInfo.setPlayState(1);
                        }
                    }
                    else {
                        needRemoveMembers.add(memberInfo);
                    }
                }
                for (VipGoldInfo memberInfo : needRemoveMembers){
                    members.remove(memberInfo);
                }
            }
            if(pendingMembers != null && pendingMembers.size() > 0){
                synchronized (pendingMembers){
                    for (VipGoldInfo pendingMember : pendingMembers){
                        // addMember skips pending members already present, so a member in both
                        // lists is not doubled.
                        addMember(pendingMember);
                    }
                }
                pendingMembers.clear();
            }
        }
        ValbeVoManager.logDebug("game over reset member num is "+members.size());
    }

    public void setMemberState(int state, int uid){
        // An unknown uid is ignored.
        VipGoldInfo goldInfo = findMember(uid);
        if(goldInfo != null){
            goldInfo.setPlayState(state);
        }
    }

    public void setPainterId(int painterId) {
        // If the painter is not yet a member, only the id is stored; resetGame later gives that
        // member play state 1 once it is in the list.
        this.painterId = painterId;
        VipGoldInfo goldInfo = findMember(painterId);
        if(goldInfo != null){
            goldInfo.setPlayState(1);
        }
    }
}
