/*
 * Turns couple-relationship replies and notifications, each a result code plus a JSON string, into
 * typed arguments for a single CoupleEventListener kept in a static field. Each method parses the
 * string, reads its keys with optInt, optLong or optString so that absent keys become defaults
 * rather than errors, and then calls the listener method with the same name. onQueryCouple is the
 * only one that packs its fields into an object, a CoupleInfo, instead of passing them one by one.
 * Any exception, including a payload that is not valid JSON, is caught and printed, and the
 * listener is then not called for that event.
 */
package api.cpp.response;

import couple.model.CoupleInfo;
import couple.relation.CoupleEventHandler;
import couple.relation.CoupleEventListener;

import org.json.JSONObject;

public class CoupleResponse {
    /**
     * Shared sink for all couple events; it is created once when the class loads and is not
     * reassigned in this class.
     */
    private static CoupleEventListener sICoupleResponse = new CoupleEventHandler();

    public static void onApplyCouple(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing "_peerID" is forwarded as 0 instead of aborting the callback.
            int peerID=jsonObject.optInt("_peerID");
            if (sICoupleResponse != null) {
                sICoupleResponse.onApplyCouple(result, peerID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void onNotifyApplyCouple(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int peerID=jsonObject.optInt("_peerID");
            // The notify variant also carries "_sendDT", read as an int and passed after the peer
            // id.
            int sendDT=jsonObject.optInt("_sendDT");
            if (sICoupleResponse != null) {
                sICoupleResponse.onNotifyApplyCouple(result, peerID,sendDT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void onDealCoupleApply(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int peerID=jsonObject.optInt("_peerID");
            // "_opType" is passed through as a raw int; this class gives its values no meaning.
            int opType=jsonObject.optInt("_opType");
            if (sICoupleResponse != null) {
                sICoupleResponse.onDealCoupleApply(result, peerID,opType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void onNotifyDealCoupleApply(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int peerID=jsonObject.optInt("_peerID");
            int opType=jsonObject.optInt("_opType");
            // Arguments go to the listener in the order peer, operation type, send time.
            int sendDT=jsonObject.optInt("_sendDT");
            if (sICoupleResponse != null) {
                sICoupleResponse.onNotifyDealCoupleApply(result, peerID,opType,sendDT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void onDelCouple(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int peerID=jsonObject.optInt("_peerID");
            // "_reason" defaults to 0 when absent, like every other field here.
            int reason=jsonObject.optInt("_reason");
            if (sICoupleResponse != null) {
                sICoupleResponse.onDelCouple(result, peerID,reason);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void onNotifyDelCouple(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int peerID=jsonObject.optInt("_peerID");
            int sendDT=jsonObject.optInt("_sendDT");
            // In this notification the send time comes before the reason in the listener call,
            // whereas onDelCouple carries no send time at all.
            int reason=jsonObject.optInt("_reason");
            if (sICoupleResponse != null) {
                sICoupleResponse.onNotifyDelCouple(result, peerID,sendDT,reason);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void onSetCoupleShow(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // The set reply and the get reply in onGetCoupleShow both read "_opType" and forward
            // only that value.
            int opType=jsonObject.optInt("_opType");
            if (sICoupleResponse != null) {
                sICoupleResponse.onSetCoupleShow(result, opType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void onGetCoupleShow(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int opType=jsonObject.optInt("_opType");
            if (sICoupleResponse != null) {
                sICoupleResponse.onGetCoupleShow(result, opType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  public static void onQueryCouple(int result, String data) {
      try {
          JSONObject jsonObject = new JSONObject(data);
          // The couple id is read as a long; every other numeric field in this reply is an int
          // defaulting to 0.
          long coupleID=jsonObject.optLong("_coupleID");
          int isShow=jsonObject.optInt("_isShow");
          int beQueryID=jsonObject.optInt("_beQueryID");
          int peerID=jsonObject.optInt("_peerID");
          String backGround =jsonObject.optString("_backGround");
          int duration =jsonObject.optInt("_duration");
          int startDT =jsonObject.optInt("_startDT");
          int praiseCnt =jsonObject.optInt("_praiseCnt");
          int canPraise =jsonObject.optInt("_canPraise");
          int canClock =jsonObject.optInt("_canClock");
          int durationDay =jsonObject.optInt("_durationDay");
          String coupleName =jsonObject.optString("_coupleName");
          int fillAttendCnt = jsonObject.optInt("_fillAttendCnt");
          if (sICoupleResponse != null) {
              // CoupleInfo takes durationDay right after duration and ahead of startDT, so its
              // argument order differs from the read order above; any edit here must follow the
              // constructor order. The object is only built when a listener exists.
              CoupleInfo coupleInfo=new CoupleInfo(coupleID,isShow,beQueryID,peerID,backGround,duration,durationDay,startDT,praiseCnt,canPraise,canClock,coupleName,fillAttendCnt);
              sICoupleResponse.onQueryCouple(result,coupleInfo);
          }
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

    public static void onPraiseCouple(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            long coupleID=jsonObject.optLong("_coupleID");
            // The value of "_praiseCnt" is what the listener receives as the count after coupleID.
            int idolCnt=jsonObject.optInt("_praiseCnt");
            if (sICoupleResponse != null) {
                sICoupleResponse.onPraiseCouple(result, coupleID,idolCnt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void onNotifyPraiseCouple(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int praiseID=jsonObject.optInt("_praiseID");
            // The praiser's name defaults to an empty string when absent, and its id to 0.
            String praiseName=jsonObject.optString("_praiseName");
            int sendDT=jsonObject.optInt("_sendDT");
            if (sICoupleResponse != null) {
                sICoupleResponse.onNotifyPraiseCouple(result, praiseID,praiseName,sendDT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   public static void onClockCouple(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
           // Key and local names differ here: "_addAccompany" fills accompanyCnt and "_clockDT"
           // fills otherClockDT, which is read as a long, as is the couple id.
           int canClock=  jsonObject.optInt("_canClock");
           int accompanyCnt=  jsonObject.optInt("_addAccompany");
           long coupleID=  jsonObject.optLong("_coupleID");
           int otherUserID=  jsonObject.optInt("_otherUserID");
           long otherClockDT=  jsonObject.optLong("_clockDT");
            if (sICoupleResponse != null) {
                sICoupleResponse.onClockCouple(result, canClock,accompanyCnt,coupleID,otherUserID,otherClockDT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onNotifyClockCouple(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int peerID=  jsonObject.optInt("_peerID");
            int canClock=  jsonObject.optInt("_canClock");
            // The listener receives the send time from "_sendDT" in this position.
            int sendDt=  jsonObject.optInt("_sendDT");
            int otherUserID=  jsonObject.optInt("_otherUserID");
            if (sICoupleResponse != null) {
                sICoupleResponse.onNotifyClockCouple(result,peerID, canClock,sendDt,otherUserID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  public static void onSetCoupleBackground(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            long coupleID=  jsonObject.optLong("_coupleID");
            // This reply reads the key "_background", while onQueryCouple reads "_backGround";
            // because JSON keys are case-sensitive, the two are not interchangeable.
            String background=  jsonObject.optString("_background");
            if (sICoupleResponse != null) {
                sICoupleResponse.onSetCoupleBackground(result,coupleID,background);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onQueryCoupleAccompanyFrequency(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // The two ids come from "_firstUserID" and "_secondUserID" and are forwarded in that
            // order, as userId then peerId.
            int userId=  jsonObject.optInt("_firstUserID");
            int peerId=  jsonObject.optInt("_secondUserID");
            int frequencyValue=  jsonObject.optInt("_frequencyValue");
            if (sICoupleResponse != null) {
                sICoupleResponse.onQueryCoupleAccompanyFrequency(result,userId,peerId,frequencyValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onNotifySetCoupleBackground(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int peerID=  jsonObject.optInt("_peerID");
            String background=  jsonObject.optString("_background");
            // The send time is passed last, after the peer id and the background string.
            int sendDT=  jsonObject.optInt("_sendDT");

            if (sICoupleResponse != null) {
                sICoupleResponse.onNotifySetCoupleBackground(result,peerID,background,sendDT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onSetCoupleName(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // The name comes before the id in the listener call, the reverse of
            // onSetCoupleBackground, which passes the couple id first.
            String name=  jsonObject.optString("_coupleName");
            long coupleID=  jsonObject.optLong("_coupleID");
            if (sICoupleResponse != null) {
                sICoupleResponse.onSetCoupleName(result,name,coupleID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
