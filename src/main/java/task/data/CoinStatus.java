/*
 * Holds a user's id, unfetched and fetched coin counts and grade, parsed from a JSON object string
 * by fromJson.
 */
package task.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinStatus {

    private int userId;
    private int unFetchCoin;
    private int fetchedCoin;
    private int grade;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUnFetchCoin() {
        return unFetchCoin;
    }

    public void setUnFetchCoin(int unFetchCoin) {
        this.unFetchCoin = unFetchCoin;
    }

    public int getFetchedCoin() {
        return fetchedCoin;
    }

    public void setFetchedCoin(int fetchedCoin) {
        this.fetchedCoin = fetchedCoin;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    /**
     * Returns null when the string does not parse as a JSON object, and absent keys leave their
     * fields at 0. If a present key cannot be read as an int, the exception is caught after the
     * object exists, so the fields set so far are returned. Given {"user_id":7,"grade":2}, the
     * result has user 7, grade 2 and both coin counts 0.
     */
    public static CoinStatus fromJson(String json) {
        CoinStatus status = null;
        try {
            JSONObject object = new JSONObject(json);
            status = new CoinStatus();
            if (object.has("user_id")) {
                status.setUserId(object.getInt("user_id"));
            }
            if (object.has("un_fetch_coin")) {
                status.setUnFetchCoin(object.getInt("un_fetch_coin"));
            }
            if (object.has("fetched_coin")) {
                status.setFetchedCoin(object.getInt("fetched_coin"));
            }
            if (object.has("grade")) {
                status.setGrade(object.getInt("grade"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }
}
