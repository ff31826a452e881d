/*
 * Parses the topic-label-groups XML section into RoomTableFilter groups, each with an id, a name
 * and a list of label ids. A topic-label-group tag opens a group, and each label tag inside adds
 * its id. The closing tag appends the group, so groups stay in file order.
 */
package common.config;

import android.text.TextUtils;

import chatroom.core.model.RoomTableFilter;
import common.config.table.ConfigTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TopicLabelGroupConfig extends ConfigTable{
	
	/**
	 * Final, so parse clears and refills this one list instead of replacing it.
	 */
	private final List<RoomTableFilter> labelGroups;
	
	public TopicLabelGroupConfig(){
		labelGroups = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return labelGroups.size();
	}

	@Override
	protected void parse(Object o) {
		labelGroups.clear();
		parseLabelGroups((XmlPullParser) o);
	}
	
	private void parseLabelGroups(XmlPullParser parser){
		// Only XmlPullParserException and IOException are caught here. A NumberFormatException
		// from a non-numeric id therefore propagates out of parse.
		try{
			int eventType = parser.next();
			RoomTableFilter group = null;
			while (!"topic-label-groups".equalsIgnoreCase(parser.getName())){
				switch (eventType) {
				case XmlPullParser.START_TAG:{
					String name = parser.getName();
					if (name.equalsIgnoreCase("topic-label-group")){
						String id = parser.getAttributeValue(null,"id");
						String groupName = parser.getAttributeValue(null,"name");
						// A missing id becomes 0, and a missing name becomes an empty string.
						group = new RoomTableFilter(TextUtils.isEmpty(id)?0:Integer.parseInt(id),TextUtils.isEmpty(groupName)?"":groupName,new ArrayList<Integer>());
					} else if (group != null && name.equalsIgnoreCase("label")){
						String labelId = parser.getAttributeValue(null,"id");
						// A label without an id is still added, as 0.
						group.getLabels().add(TextUtils.isEmpty(labelId) ? 0 : Integer.parseInt(labelId));
					}
					break;
				}
				case XmlPullParser.END_TAG:{
					if (parser.getName().equalsIgnoreCase("topic-label-group") && group != null){
						labelGroups.add(group);
						group = null;
					}
					break;
				}
				default:
					break;
				}
				
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public String getTagName() {
		return "topic-label-groups";
	}

}
