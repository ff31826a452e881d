/*
 * Holds process-wide label state in public static fields. loadAllLabels fills the catalogue lists
 * and the group map from two config tables. loadSelectedLabels parses the current user's card
 * label JSON into selectedLabels and snapshots it into savedLabels. Screens then edit
 * selectedLabels through the add, clear and set methods. hasLabelChanged compares the two lists,
 * and saveLabels sends both as JSON through UserRequest. Catalogue lookups depend on loadAllLabels
 * having run; before that they find nothing, and addCustomLabel's pick fails.
 */
package profile.helper;

import android.content.Context;
import android.text.TextUtils;

import api.cpp.request.UserRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.model2.TagGroup;
import common.model2.TagItem;
import common.config.UserLabelParser;
import common.config.UserLabelsParser;
import common.config.table.ConfigTableManager;
import common.util.UserCardManager;

import profile.label2.LabelInfo;
import profile.label2.LabelTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelManager {
    /**
     * Matches by label name; a null list counts as not selected.
     */
    public static boolean containsSelectedLabel(String label) {
        if (selectedLabels == null) {
            return false;
        }
        for (LabelInfo labelInfo : selectedLabels) {
            if (labelInfo.getLabelName().equals(label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Swaps a null list for an empty one and returns the live list, so a caller's changes alter
     * the shared selection.
     */
    public static List<LabelInfo> getSelectedLabels() {
        if (selectedLabels == null) {
            selectedLabels = new ArrayList<>();
        }
        return selectedLabels;
    }

    /**
     * Stores the caller's list itself, so later edits through this class also change that list.
     */
    public static void setSelectedLabels(List<LabelInfo> labels) {
        selectedLabels = labels;
    }

    /**
     * selectedLabels is the working set being edited; savedLabels is the snapshot from
     * loadSelectedLabels, used as the original for change detection and saving.
     */
    public static List<LabelInfo> selectedLabels = new ArrayList<>(0);
    public static List<LabelInfo> savedLabels = new ArrayList<>();

    /**
     * The two lists are cleared first, so if either config table is missing they stay empty.
     * labelColors is only written with put, so groups sharing a name overwrite each other and old
     * entries remain.
     */
    public static void loadAllLabels() {
        allLabels.clear();
        recommendLabels.clear();
        List<String> labelTypeIds = new ArrayList<>();
        UserLabelParser userLabelParser = ConfigTableManager.getTable(UserLabelParser.class);
        UserLabelsParser sxLabels = ConfigTableManager.getTable(UserLabelsParser.class);
        if (userLabelParser == null || sxLabels == null) {
            return;
        }
        List<TagItem> sxLabels1 = new ArrayList<>(sxLabels.getLabels());
        for (TagItem node : sxLabels1) {
            LabelInfo labelInfo = new LabelInfo();
            // Recommended items without a group keep a null category and title.
            if (node.getGroup() != null) {
                labelInfo.setCategoryTag(node.getGroup().getName());
                labelInfo.setLabelTitle(node.getGroup().getCode());

            }
            labelInfo.setLabelTag(node.getName());
            labelInfo.setLabelName(node.getCode());
            recommendLabels.add(labelInfo);
        }
        List<TagGroup> sxLabelTypes = new ArrayList<>(userLabelParser.getCategories());
        for (TagGroup node : sxLabelTypes) {
            // Groups are keyed by name; getLabelColor reads colours from this map and
            // addCustomLabel picks a random entry from it.
            labelColors.put(node.getName(), node);
            List<TagItem> sxLabels2 = node.getItems();
            for (int i = 0; i < sxLabels2.size(); i++) {
                TagItem sxLabel = sxLabels2.get(i);
                LabelInfo labelInfo = new LabelInfo();
                labelInfo.setCategoryTag(node.getName());
                labelInfo.setLabelTitle(node.getCode());
                labelInfo.setLabelTag(sxLabel.getName());
                labelInfo.setLabelName(sxLabel.getCode());
                int type = Integer.valueOf(labelInfo.getCategoryTag());
                allLabels.add(labelInfo);
            }
        }
    }

    public static List<LabelInfo> allLabels = new ArrayList<>();
    public static HashMap<String, TagGroup> labelColors = new HashMap<>();
    public static ArrayList<LabelInfo> recommendLabels = new ArrayList<>();

    /**
     * A known group gives its own colour. Category "9999", the one createCustomLabel assigns,
     * gives 0xFFF5F5F5, and anything else gives opaque white.
     */
    public static int getLabelColor(String categoryTag) {
        return labelColors != null && labelColors.get(categoryTag) != null
                ? labelColors.get(categoryTag).getColor()
                : "9999".equals(categoryTag) ? 0xFFF5F5F5 : 0XFFFFFFFF;
    }

    /**
     * categoryTag must be non-null, since equals is called on it; returns an empty list before
     * loadAllLabels has filled allLabels.
     */
    public static List<LabelInfo> getLabelsByType(String categoryTag) {
        List<LabelInfo> info = new ArrayList<>();
        for (LabelInfo labelInfo : allLabels) {
            if (categoryTag.equals(labelInfo.getCategoryTag())) {
                info.add(labelInfo);
            }
        }
        return info;
    }

    public static List<LabelInfo> getRecommendLabels() {
        return recommendLabels;
    }

    /**
     * Returns null when the table is missing, otherwise group names in table order.
     */
    public static List<String> getLabelTypeIds() {
        List<String> labelTypeIds = new ArrayList<>();
        UserLabelParser userLabelParser = ConfigTableManager.getTable(UserLabelParser.class);
        if (userLabelParser == null) {
            return null;
        }
        List<TagGroup> sxLabelTypes = userLabelParser.getCategories();
        for (TagGroup node : sxLabelTypes) {
            labelTypeIds.add(node.getName());
        }
        return labelTypeIds;
    }

    /**
     * Returns the group code for the first name match, or null when the table or the match is
     * missing.
     */
    public static String getLabelName(String categoryTag) {
        UserLabelParser userLabelParser = ConfigTableManager.getTable(UserLabelParser.class);
        if (userLabelParser == null) {
            return null;
        }
        List<TagGroup> sxLabelTypes = userLabelParser.getCategories();
        for (TagGroup node : sxLabelTypes) {
            if (categoryTag.equals(node.getName())) {
                return node.getCode();
            }
        }
        return null;
    }

    /**
     * A card label matching a catalogue entry returns that same allLabels object, so it is shared;
     * otherwise a new LabelInfo wraps the card label.
     */
    public static LabelInfo getOrCreateLabel(LabelTag cardLabel) {
        for (LabelInfo info : allLabels) {
            if (cardLabel.getLabelTag().equals(info.getLabelName())) {
                return info;
            }
        }
        return new LabelInfo(cardLabel);
    }

    /**
     * Never returns null: a missing or unparsable sign gives an empty list.
     */
    public static List<LabelInfo> getVisitorLabels(int userId) {
        List<LabelInfo> labels = new ArrayList<>();
        List<LabelTag> list = parseLabelSign(userId);
        if (list == null || list.size() <= 0) return labels;
        for (int i = 0; i < list.size(); i++) {
            LabelInfo info = getOrCreateLabel(list.get(i));
            if (info != null) {
                labels.add(info);
            }
        }
        return labels;
    }

    /**
     * The sign is a JSON array of objects with "colour" and "label" fields. An empty sign gives
     * null, and so does any JSON error, which drops the items parsed so far.
     */
    public static List<LabelTag> parseLabelSign(int userId) {
        List<LabelTag> list = new ArrayList<>();
        String labelSign = UserCardManager.requestCard(userId, null).getLabelSign();
        if (TextUtils.isEmpty(labelSign)) return null;
        try {
            JSONArray array = new JSONArray(labelSign);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                LabelTag label = new LabelTag();
                label.setCategoryTag(object.getString("colour"));
                label.setLabelTag(object.getString("label"));
                list.add(label);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    public static void loadSelectedLabels() {
        // new ArrayList copies only the list, so adding or removing in selectedLabels leaves
        // savedLabels alone, but both lists share the same LabelInfo objects.
        selectedLabels = getVisitorLabels(MasterManager.getMasterId());
        savedLabels = new ArrayList<>(selectedLabels);
    }

    public static void clearSelectedLabels() {
        // Empties the list in place, so any list handed in through setSelectedLabels is emptied
        // too.
        selectedLabels.clear();
    }

    public static boolean hasLabelSign(int userId) {
        List<LabelTag> labelTags = parseLabelSign(userId);
        return labelTags != null && labelTags.size() > 0;
    }


    public static int getSelectedCount() {
        return selectedLabels == null ? 0 : selectedLabels.size();
    }

    public static LabelInfo createCustomLabel() {
        LabelInfo label = new LabelInfo();
        // Category "9999" is the special case that getLabelColor gives its light grey.
        label.setCategoryTag("9999");
        label.setLabelName(AppUtils.getContext().getString(R.string.profile_my_custom_label));
        return label;
    }

    /**
     * 添加自定义标签
     */
    public static void addCustomLabel(String label) {
        // The category comes from a random group in labelColors. With no groups, nextInt(0) throws
        // IllegalArgumentException, which is caught, so nothing is added and no message is sent.
        // With a group found, message 40030051 is sent after the new selected label is added.
        try {
            LabelTag labelTag = new LabelTag();
            String[] keys = labelColors.keySet().toArray(new String[0]);
            int randomIndex = new Random().nextInt(keys.length);
            String colorName = keys[randomIndex];
            TagGroup tagGroup = labelColors.get(colorName);
            if (tagGroup != null) {
                labelTag.setCategoryTag(tagGroup.getName());
                labelTag.setLabelTag(label);
                LabelInfo labelInfo = new LabelInfo(labelTag);
                labelInfo.setSelected(true);
                selectedLabels.add(labelInfo);
            }
            MessageProxy.sendMessage(40030051);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveLabels() {
        // Sends the current selection first and the loaded snapshot second.
        UserRequest.setUserLabel(toJson(getCurrentLabels()), toJson(getOriginalLabels()));
    }

    public static boolean hasLabelChanged() {
        // Uses List.equals, so size and order both count, and elements are compared with
        // LabelInfo.equals.
        return !getCurrentLabels().equals(getOriginalLabels());
    }

    private static List<LabelInfo> getOriginalLabels() {
        return savedLabels;
    }

    private static List<LabelInfo> getCurrentLabels() {
        return selectedLabels;
    }

    /**
     * Each entry becomes label, colour from getCategoryId, and module from the selected flag; a
     * JSONException yields an empty array instead of a partial one.
     */
    private static JSONArray toJson(List<LabelInfo> labelInfos) {
        try {
            JSONArray array = new JSONArray();
            for (LabelInfo labelInfo : labelInfos) {
                JSONObject object = new JSONObject();
                object.put("label", labelInfo.getLabelName());
                object.put("colour", labelInfo.getCategoryId());
                object.put("module", labelInfo.getSelected());

                array.put(object);
            }
            return array;
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    /**
     * The radius is converted from dp to pixels and repeated eight times, one x/y pair for each of
     * the four corners in the usual corner-radii array layout.
     */
    public static float[] createCornerRadii(Context context, float radius) {
        radius = ViewHelper.dp2px(context, radius);
        return new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
    }
}
