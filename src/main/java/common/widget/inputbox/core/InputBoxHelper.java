/*
 * Holds static state and helpers shared by the input box. These are two process-wide keyword maps,
 * fixed lists of function button ids, the keyword image URL, and recent images per keyword stored
 * as Gson JSON in a private SharedPreferences file. The save and load pair use the same file name,
 * so what one writes the other reads.
 */
package common.widget.inputbox.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.ApiUrls;
import common.widget.inputbox.ExpressionImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InputBoxHelper {
    public static HashMap<String, String> keywordIds = new HashMap<>();
    /**
     * Maps a keyword id to its images. InputBoxBase reorders these lists in place, so cached lists
     * also carry the recent-first order.
     */
    public static HashMap<String, List<ExpressionImage>> keywordCache = new HashMap<>();

    public static List<Integer> getInputFunctionIds() {
        List<Integer> functionIds = new ArrayList<>();
        functionIds.add(R.id.chat_input_call_phone);
        functionIds.add(R.id.chat_input_emoji);
        functionIds.add(R.id.chat_input_record);
        functionIds.add(R.id.chat_input_send_picture);
        functionIds.add(R.id.chat_input_send_gift);
        functionIds.add(R.id.chat_input_join_room);
        return functionIds;
    }

    /**
     * Optional ids go in at fixed positions. For example, canShow false and shouldShowDao true
     * give four ids, with the flower id third.
     */
    public static List<Integer> getFaceFunctionIds(boolean canShow, boolean shouldShowDao) {
        List<Integer> functionIds = new ArrayList<>();
        functionIds.add(R.id.chat_daodao_face);
        functionIds.add(R.id.chat_daodao_image);
        if (shouldShowDao) {
            functionIds.add(R.id.chat_daodao_flower);
        }
        functionIds.add(R.id.chat_red_envelop);
        if (canShow) {
            functionIds.add(R.id.chat_daodao_limit);
        }
        return functionIds;
    }

    public static String buildKeywordUrl(String id) {
        return ApiUrls.getCdnBaseUrl() + "7041/17/" + id + "/1/1/1";
    }

    public static void saveRecentKeywords(String keyword, List<ExpressionImage> images) {//保存数据
        SharedPreferences preferences = AppUtils.getContext().getSharedPreferences("keywords_expression_key", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(images);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(keyword, json);
        editor.commit();
    }

    public static List<ExpressionImage> loadRecentKeywords(String keyword) {//读取数据
        List<ExpressionImage> images = null;
        String data = AppUtils.getContext().getSharedPreferences("keywords_expression_key",
                Context.MODE_PRIVATE).getString(keyword, "");
        // Returns null, not an empty list, when nothing is saved under the key; callers check for
        // that.
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            images = gson.fromJson(data, new TypeToken<List<ExpressionImage>>() {
            }.getType());
        }
        return images;
    }
}
