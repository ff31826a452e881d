/*
 * Builds task groups from a "ui-tasks" XML section, where each "group" element holds "task"
 * elements that become TaskDetail objects. parse clears the groups and walks the given
 * XmlPullParser with one open group at a time: a group start tag opens it, task start tags add to
 * it, and its end tag moves it into the list. Group 3 and tasks with ctype 0 or 10001 are left
 * out, and each kept group's tasks are sorted once the walk ends. getGroups returns a copy of the
 * list.
 */
package common.config;

import android.text.TextUtils;

import common.config.table.ConfigTable;
import common.model2.TaskDetail;
import common.model2.TaskGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UiTaskParser extends ConfigTable {

    private List<TaskGroup> groups;

    public UiTaskParser() {
        groups = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    protected void parse(Object data) {
        groups.clear();
        XmlPullParser parser = (XmlPullParser) data;
        parseGroups(parser);
    }

    private void parseGroups(XmlPullParser parser) {
        try {
            String strGroupId;
            String strGroupName;

            String strId;
            String strType;
            String strOrder;
            String strName;
            String strCoins;
            String strMinVer;
            String strMaxVer;
            String strCType;

            // Holds the group that is currently open, or null between groups; tasks seen while it
            // is null are dropped.
            TaskGroup group = null;
            int eventType = parser.next();

            while (!"ui-tasks".equalsIgnoreCase(parser.getName())) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("group")) {
                            strGroupId = parser.getAttributeValue(null, "id");
                            strGroupName = parser.getAttributeValue(null, "name");

                            int groupId = TextUtils.isEmpty(strGroupId) ? 0 : Integer.parseInt(strGroupId);
                            // group 3 is skipped, so its tasks are ignored as well
                            if (groupId != 3) {
                                // For id 3 no group is created, so the variable stays as the
                                // previous group's end tag left it, which is null, and that drops
                                // the group's tasks.
                                group = new TaskGroup(groupId, strGroupName);
                            }
                        } else if (group != null && tagName.equalsIgnoreCase("task")) {

                            strId = parser.getAttributeValue(null, "id");
                            strType = parser.getAttributeValue(null, "type");
                            strOrder = parser.getAttributeValue(null, "order");
                            strName = parser.getAttributeValue(null, "name");
                            strCoins = parser.getAttributeValue(null, "coins");
                            strMinVer = parser.getAttributeValue(null, "min-ver");
                            strMaxVer = parser.getAttributeValue(null, "max-ver");
                            strCType = parser.getAttributeValue(null, "ctype");

                            int id = TextUtils.isEmpty(strId) ? 0 : Integer.parseInt(strId);
                            int type = TextUtils.isEmpty(strType) ? 0 : Integer.parseInt(strType);
                            int order = TextUtils.isEmpty(strOrder) ? 0 : Integer.parseInt(strOrder);
                            int minVer = TextUtils.isEmpty(strMinVer) ? 0 : Integer.parseInt(strMinVer);
                            int maxVer = TextUtils.isEmpty(strMaxVer) ? 0 : Integer.parseInt(strMaxVer);
                            // A missing ctype becomes -1 rather than 0, so tasks without one are
                            // kept; a ctype of "0" or "10001" is dropped by the check below.
                            int ctype = TextUtils.isEmpty(strCType) ? -1 : Integer.parseInt(strCType);

                            if (ctype != 0 && ctype != 10001) {
                                TaskDetail detail = new TaskDetail(id, type);
                                detail.setName(strName);
                                detail.setOrder(order);
                                // coins is stored as the raw string, with no numeric parsing.
                                detail.setCoins(strCoins);
                                detail.setMinVer(minVer);
                                detail.setMaxVer(maxVer);
                                group.addTask(detail);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A group joins the list only at its own end tag, so a group left open
                        // when the section ends is never added.
                        if (parser.getName().equalsIgnoreCase("group") && group != null) {
                            groups.add(group);
                            group = null;
                        }
                        break;
                }
                eventType = parser.next();
            }


            // Sorting runs only after a full walk; any exception above skips it for every group.
            for (TaskGroup g : groups) {
                g.sortTasks();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<TaskGroup> getGroups() {
        // Returns a shallow copy: callers can change the returned list without touching the stored
        // one, but the TaskGroup objects are shared.
        return new ArrayList<>(groups);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "ui-tasks";
    }
}
