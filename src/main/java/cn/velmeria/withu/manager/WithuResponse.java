/*
 * Parses JSON replies to the accompany requests into model objects and hands them to a single
 * listener. That listener updates WithuManager or BlackListManager on success and posts the result
 * through MessageProxy. Each handler takes a result code, with 0 taken as success, and the raw
 * reply string. A JSONException is logged and stops the handler, so no message is posted for a
 * reply that fails to parse.
 */
package cn.velmeria.withu.manager;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.withu.model.AccompanyInfo;
import cn.velmeria.withu.model.BlackListInfo;
import cn.velmeria.withu.model.WithuCard;
import cn.velmeria.withu.model.WithuInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithuResponse {
    /**
     * On success, every _list entry must have an integer user_id and duration, and one missing key
     * aborts the whole reply. A failure passes a null list instead.
     */
    public static void onGetForwardAccompanyList(int result, String parameter) {
        if (result == 0) {
            try {
                List<WithuInfo> withuForwardList = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(parameter);
                JSONArray jsonArray = jsonObject.getJSONArray("_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    WithuInfo withuForward = new WithuInfo();
                    withuForward.setUserId(jsonArray.getJSONObject(i).getInt("user_id"));
                    withuForward.setDuration(jsonArray.getJSONObject(i).getInt("duration"));
                    withuForwardList.add(withuForward);
                }

                if (sIWithuResponse != null) {
                    sIWithuResponse.onGetForwardAccompanyList(result, withuForwardList);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (sIWithuResponse != null) {
            sIWithuResponse.onGetForwardAccompanyList(result, null);
        }
    }

    /**
     * This reply names the duration key dur rather than duration, and it echoes the queried user
     * id in _beQueryID.
     */
    public static void onQueryNewAccompanyList(int result, String parameter) {
        if (result == 0) {
            try {
                List<WithuInfo> withuList = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(parameter);
                int userId = jsonObject.getInt("_beQueryID");
                JSONArray jsonArray = jsonObject.getJSONArray("_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    WithuInfo withu = new WithuInfo();
                    withu.setUserId(jsonArray.getJSONObject(i).getInt("user_id"));
                    withu.setDuration(jsonArray.getJSONObject(i).getInt("dur"));
                    withuList.add(withu);
                }

                if (sIWithuResponse != null) {
                    sIWithuResponse.onQueryNewAccompanyList(result, userId, withuList);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (sIWithuResponse != null) {
            // A failed reply is still parsed for _beQueryID, so listeners know which user it
            // concerns. optInt yields 0 if that key is absent.
            try {
                JSONObject jsonObject = new JSONObject(parameter);
                sIWithuResponse.onQueryNewAccompanyList(result, jsonObject.optInt("_beQueryID"), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The reply is parsed even when the request failed; a failure reaches the listener with only
     * the user id set.
     */
    public static void onGetAccompanyInfo(int result, String parameter) {
        try {
            JSONObject jsonObject = new JSONObject(parameter);
            int userId = jsonObject.getInt("_accompanyID");
            WithuCard withu = new WithuCard(userId);
            if (result == 0) {
                // The id is read again into the card that was built from it. Every field below is
                // required, so one missing key drops the whole reply.
                withu.setAccompanyID(jsonObject.getInt("_accompanyID"));
                withu.setMeetDT(jsonObject.getInt("_meetDT"));
                withu.setMeetAddr(jsonObject.getInt("_meetAddr"));
                withu.setAccompanyDur(jsonObject.getInt("_accompanyDur"));
                withu.setRoomTimes(jsonObject.getInt("_roomTimes"));
                withu.setSmsTimes(jsonObject.getInt("_smsTimes"));
                withu.setBeFocusedTimes(jsonObject.getInt("_beFocusedTimes"));
                withu.setCallDur(jsonObject.getInt("_callDur"));
                withu.setFrequencyValue(jsonObject.getInt("_frequencyValue"));
                withu.setLastInteractDT(jsonObject.getInt("_lastInteractDT"));
                withu.setDefeatNum(jsonObject.getInt("_defeatNum"));
                withu.setCurDT(jsonObject.getInt("_curDT"));
            }
            if (sIWithuResponse != null) {
                sIWithuResponse.onGetAccompanyInfo(result, withu);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both _peerID and _opType must be present, though only the peer id is passed on. The result
     * code is forwarded unchecked, so failures are delivered too.
     */
    public static void onSetAccompanyBlackList(int result, String parameter) {
        try {
            JSONObject jsonObject = new JSONObject(parameter);
            int userId = jsonObject.getInt("_peerID");
            jsonObject.getInt("_opType");
            if (sIWithuResponse != null) {
                sIWithuResponse.onSetAccompanyBlackList(result, userId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A reply that is not a success reaches the listener with a null info.
     */
    public static void onGetAccompanyBlackList(int result, String parameter) {
        if (result == 0) {
            try {
                JSONObject jsonObject = new JSONObject(parameter);
                // _userID, _lastUserID and a user_id for every entry are all required. Only the
                // ids are kept, with no duration.
                int userId = jsonObject.getInt("_userID");
                int lastUserId = jsonObject.getInt("_lastUserID");
                List<WithuInfo> list = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    WithuInfo withuForward = new WithuInfo();
                    withuForward.setUserId(jsonArray.getJSONObject(i).getInt("user_id"));
                    list.add(withuForward);
                }
                BlackListInfo blackListInfo = new BlackListInfo();
                blackListInfo.setUserId(userId);
                blackListInfo.setLatedtUserId(lastUserId);
                blackListInfo.setBlackList(list);

                if (sIWithuResponse != null) {
                    sIWithuResponse.onGetAccompanyBlackList(result, blackListInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (sIWithuResponse != null) {
            sIWithuResponse.onGetAccompanyBlackList(result, null);
        }
    }

    /**
     * This reply uses the short keys uid and fv, and fv is stored through setAccompany rather than
     * as a duration.
     */
    public static void onGetAccompanyFrequencyList(int result, String parameter) {
        if (result == 0) {
            try {
                JSONObject jsonObject = new JSONObject(parameter);
                JSONArray jsonArray = jsonObject.getJSONArray("_list");
                List<WithuInfo> withuForwardList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    WithuInfo withuForward = new WithuInfo();
                    withuForward.setUserId(jsonArray.getJSONObject(i).getInt("uid"));
                    withuForward.setAccompany(jsonArray.getJSONObject(i).getInt("fv"));
                    withuForwardList.add(withuForward);
                }

                if (sIWithuResponse != null) {
                    sIWithuResponse.onGetAccompanyFrequencyList(result, withuForwardList);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (sIWithuResponse != null) {
            sIWithuResponse.onGetAccompanyFrequencyList(result, null);
        }
    }

    /**
     * Every field uses optInt, so a missing field becomes 0 instead of an error. The result is not
     * checked here, because the listener drops failures.
     */
    public static void onGetAccompanyFrequency(int result, String parameter) {
        try {
            JSONObject jsonObject = new JSONObject(parameter);
            int userId = jsonObject.optInt("_peerID");
            int frequencyValue = jsonObject.optInt("_frequencyValue");
            int defeatNum = jsonObject.optInt("_defeatNum");

            if (sIWithuResponse != null) {
                sIWithuResponse.onGetAccompanyFrequency(result, userId, frequencyValue, defeatNum);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the only listener; it is assigned here and never reassigned in this class, so every
     * null check above finds it set.
     */
    private static IWithuResponse sIWithuResponse = new IWithuResponse() {
        @Override
        public void onGetForwardAccompanyList(int result, List<WithuInfo> list) {
            // Only a successful list is merged into WithuManager, but the message is posted either
            // way, carrying null on failure.
            if (result == 0) {
                WithuManager.setWithuForwardList(list);
            }
            MessageProxy.sendMessage(40030018, result, list);
        }

        @Override
        public void onQueryNewAccompanyList(int result, int userId, List<WithuInfo> list) {
            MessageProxy.sendMessage(40030020, result, userId, list);
        }

        @Override
        public void onGetAccompanyInfo(int result, WithuCard withuCard) {
            MessageProxy.sendMessage(40030019, result, withuCard);
        }

        @Override
        public void onSetAccompanyBlackList(int result, int userId) {
            MessageProxy.sendMessage(40030029, result, userId);
        }

        @Override
        public void onGetAccompanyBlackList(int result, BlackListInfo info) {
            // info is null on failure, so it is read only on success. BlackListManager then
            // appends or replaces depending on its load-more flag.
            if (result == 0) {
                BlackListManager.setWithuBlackList(info.getBlackList());
            }
            MessageProxy.sendMessage(40030031, result, info);
        }

        @Override
        public void onGetAccompanyFrequencyList(int result, List<WithuInfo> list) {
            // This shares message id 40030018 and the WithuManager merge with the forward list
            // reply, so receivers cannot tell the two replies apart by id.
            if (result == 0) {
                WithuManager.setWithuForwardList(list);
            }
            MessageProxy.sendMessage(40030018, result, list);
        }

        @Override
        public void onGetAccompanyFrequency(int result, int userId, int frequencyValue, int defeatNum) {
            if (result == 0) {
                // The value is divided by 60 and rounded up, so 61 gives 2, 120 gives 2 and 0
                // gives 0. Only a success posts a message, and its second argument is the user id
                // instead of the result code.
                int frequencySecond = (int) Math.ceil(frequencyValue / 60f);
                MessageProxy.sendMessage(40030017, userId, new AccompanyInfo(userId, frequencySecond, defeatNum));
            }
        }
    };

    /**
     * Has one callback per reply type, each receiving the result code and the parsed values. Those
     * values are null on failure for the list and blacklist replies.
     */
    public interface IWithuResponse {
        void onGetForwardAccompanyList(int result, List<WithuInfo> list);

        void onQueryNewAccompanyList(int result, int userId, List<WithuInfo> list);

        void onGetAccompanyInfo(int result, WithuCard withuCard);

        void onSetAccompanyBlackList(int result, int userId);

        void onGetAccompanyBlackList(int result, BlackListInfo info);

        void onGetAccompanyFrequencyList(int result, List<WithuInfo> list);

        void onGetAccompanyFrequency(int result, int userId, int frequencyValue, int defeatNum);
    }
}
