/*
 * Loads per-pet tip texts from the pet-page-profile-tips XML section into a SparseArray keyed by
 * pet type, and answers tip lookups for a given pet. parsePetTips opens a PetConditionTips on each
 * pet tag and attaches a key/text entry for each tips tag that follows. When the pet tag closes,
 * the entry is stored under its type. The two getters find the pet's entry and leave the choice of
 * text to PetConditionTips.
 */
package common.config;

import android.text.TextUtils;
import android.util.SparseArray;

import common.model2.PetConditionTips;
import common.model2.PetConditionTipsInfo;
import common.config.table.ConfigTable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PetPageTipsConfig extends ConfigTable{
	
	/**
	 * parse does not clear this map. A second parse overwrites entries by type and keeps types
	 * that were absent from the new data.
	 */
	private SparseArray<PetConditionTips> pets;
	
	public PetPageTipsConfig(){
		pets = new SparseArray<>();
	}

	@Override
	public int getCount() {
		return pets.size();
	}

	@Override
	protected void parse(Object o) {
		parsePetTips((XmlPullParser)o);
	}
	
	private void parsePetTips(XmlPullParser parser){
		try {
			int eventType = parser.next();
			PetConditionTips petConditionTips = null;
			while (!"pet-page-profile-tips".equalsIgnoreCase(parser.getName())){
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					String name = parser.getName();
					if (name.equalsIgnoreCase("pet")) {
						String type = parser.getAttributeValue(null, "type");
						String petName = parser.getAttributeValue(null,"name");
						petConditionTips = new PetConditionTips();
						if (!TextUtils.isEmpty(type)) {
							// Without a type attribute, setPetType is not called, so the pet is
							// stored under whatever type the object already reports.
							petConditionTips.setPetType(Integer.parseInt(type));
						}
						petConditionTips.setPetName(petName);
					} else if (petConditionTips != null && name.equalsIgnoreCase("tips")){
						PetConditionTipsInfo tipsInfo = new PetConditionTipsInfo();
						String key = parser.getAttributeValue(null, "key");
						if (!TextUtils.isEmpty(key)){
							tipsInfo.setKey(key);
						}
						
						String text = parser.getAttributeValue(null, "text");
						if (!TextUtils.isEmpty(text)){
							tipsInfo.setText(text);
						}
						
						petConditionTips.addTipInfo(tipsInfo);
					}
					break;
				}
				case XmlPullParser.END_TAG: {
					if (parser.getName().equalsIgnoreCase("pet") && petConditionTips != null) {
						// When two pets share a type, the later one replaces the earlier.
						pets.put(petConditionTips.getPetType(), petConditionTips);
						petConditionTips = null;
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取宠物化形条件提示
	 */
	public String getPetTipText(int petType,boolean isMax,boolean isAnchor,boolean isObtain,boolean isTimeOut,long time){
		// An unknown pet type yields an empty string rather than null.
		PetConditionTips petConditionTips = pets.get(petType);
		if (petConditionTips == null){
			return "";
		}

		return petConditionTips.getConditionTip(isMax, isAnchor, isObtain, isTimeOut, time);
	}

	/**
	 * 获取宠物解锁/获得状态提示
	 */
	public String getPetTipOrObtain(int petType, boolean isObtain, long time) {
		PetConditionTips petConditionTips = pets.get(petType);
		if (petConditionTips == null) {
			return "";
		}
		// Obtained pets read the tip stored under the key obtain. Other pets get the
		// time-dependent tip from getUnreadTip.
		if (isObtain){
			return petConditionTips.getTip("obtain");
		} else{
			return petConditionTips.getUnreadTip(time);
		}
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public String getTagName() {
		return "pet-page-profile-tips";
	}
}
