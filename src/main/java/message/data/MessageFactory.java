/*
 * Builds one message piece from a {type, id, data} entry as written by Message2.toJsonData. The
 * type code picks the class. For types 2, 9 and 12 the inner data JSON is parsed first to pick a
 * subclass by its "at", "tid" or "tt" field. The chosen piece gets the entry's id as its data id
 * and then parses the inner data string itself; unknown codes and failures give null, which
 * Message2.parseDataList skips.
 */
package message.data;

import zalvira.data.SilenceUserTipsData;

import chatroom.daodao.message.GiftInfoMessage;
import chatroom.daodao.message.GiftMessage;
import chatroom.daodao.message.PetDivinationMessage;
import chatroom.daodao.message.RoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFactory {
    public static AbstractMessageData create(JSONObject messageJson) {
        AbstractMessageData data = null;

        try {
            // The opt readers turn missing keys into 0 and an empty string, so an entry without a
            // type reaches no case and gives null. Codes with no case here, such as 8 or 21, also
            // give null.
            int type = messageJson.optInt("type");
            int id = messageJson.optInt("id");
            String innerJson = messageJson.optString("data");

            switch (type) {
                case 1: {
                    data = new TextData();
                    break;
                }
                case 2: {
                    // Parsing the inner text here throws when it is not a JSON object, and the
                    // outer catch then returns null for the whole entry.
                    data = createAttachment(new JSONObject(innerJson));
                    break;
                }
                case 3: {
                    data = new AltData();
                    break;
                }
                case 4: {
                    data = new EmojiData();
                    break;
                }
                case 5: {
                    data = new RoomUriData();
                    break;
                }
                case 6: {
                    data = new GroupUriData();
                    break;
                }
                case 7: {
                    data = new ShareLinkData();
                    break;
                }
                case 9: {
                    data = createActionData(new JSONObject(innerJson));
                    break;
                }
                case 10: {
                    data = new ArticleData();
                    break;
                }
                case 11: {
                    data = new RingData();
                    break;
                }
                case 12: {
                    data = createTypedData(new JSONObject(innerJson));
                    break;
                }
                case 13: {
                    data = new TracelessData();
                    break;
                }
                case 14: {
                    data = new BubbleData();
                    break;
                }
                case 15: {
                    data = new TagData();
                    break;
                }
                case 16: {
                    data = new GiftNotifyData();
                    break;
                }
                case 17: {
                    data = new GiftSpreadData();
                    break;
                }
                case 18: {
                    data = new GiftGrabData2();
                    break;
                }
                case 19: {
                    data = new GiftMessage();
                    break;
                }
                case 20: {
                    data = new GiftInfoMessage();
                    break;
                }
                case 22: {
                    data = new MatchGameData();
                    break;
                }
                case 23: {
                    data = new ShareMomentData();
                    break;
                }
                case 25: {
                    data = new RevokeData();
                    break;
                }
                case 26: {
                    data = new GiftChatData();
                    break;
                }
                case 29: {
                    data = new RoomMessage();
                    break;
                }
                case 30: {
                    data = new CallRecordData();
                    break;
                }
                case 31: {
                    data = new OrnamentData();
                    break;
                }
                case 33: {
                    data = new MatchGameData2();
                    break;
                }
                case 34: {
                    data = new MomentPushData();
                    break;
                }

                case 37: {
                    data = new PetAdoptionData();
                    break;
                }
                case 38: {
                    data = new GiftGrabData();
                    break;
                }
                case 39: {
                    data = new TextData2();
                    break;
                }
                case 40: {
                    data = new PetDivinationMessage();
                    break;
                }
                case 41: {
                    data = new ApprenticeReadData();
                    break;
                }
                case 42: {
                    data = new TutorMessageData();
                    break;
                }
                case 43: {
                    data = new TipsData();
                    break;
                }
            }

            // Each piece fills itself from the same data string, so the class chosen above reads
            // all its own fields, including the one used to choose it.
            if (data != null) {
                data.setDataId(id);
                data.fromJson(messageJson.optString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * "at" values 2 and 8 both give a PictureAttachmentData that keeps that code. Any other value,
     * or a missing "at", gives null.
     */
    private static AttachmentData createAttachment(JSONObject attachmentJson) {
        try {
            int type = attachmentJson.getInt("at");

            switch (type) {
                case 1: {
                    return new VoiceAttachmentData();
                }
                case 2: {
                    return new PictureAttachmentData(2);
                }
                case 6: {
                    return new VideoAttachmentData();
                }
                case 8: {
                    return new PictureAttachmentData(8);
                }
                case 3: {
                    return new LongTextAttachmentData();
                }
                case 9: {
                    return new VoiceExtraData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only tid -1 picks MedalRecvData, which matches the value its constructor sets. Any other tid
     * gives ActionData, and a missing tid gives null.
     */
    private static ActionData createActionData(JSONObject actionJson) {
        try {
            int tid = actionJson.getInt("tid");

            if (tid != -1) {
                return new ActionData();
            } else {
                return new MedalRecvData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * tt 8 picks SilenceUserTipsData and every other tt gives TipsBoardData; a missing tt gives
     * null.
     */
    private static TipsBoardData createTypedData(JSONObject tipsJson) {
        try {
            int tt = tipsJson.getInt("tt");

            if (tt != 8) {
                return new TipsBoardData();
            } else {
                return new SilenceUserTipsData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
