/*
 * Holds three parallel static tables for emoticons: the slash-prefixed text codes and two sets of
 * drawable resource IDs, with entries matched by position. Each getter returns the shared array
 * itself, not a copy.
 */
package cn.velmeria.lmkit.model;

import cn.velmeria.lmkit.R;

/**
 * 表情符号类
 */
public class FaceList {
	/**
	 * Entry i names the face drawn by mThumbIds[i] and mBThumbIds[i], so all three arrays must
	 * keep the same order and length, 55 entries. The trailing row numbers mark groups of seven:
	 * /色色 starts row 1 at index 7, and row 7 holds only six.
	 */
	private static final String[] mFacenameStr = new String[] { "/微笑", "/大笑", "/呲牙", "/得意", "/猥琐", "/偷笑", "/鬼脸", // 0
			"/色色", "/亲亲", "/眨眼", "/羞死", "/流汗", "/尴尬", "/切~", // 1
			"/好怕", "/鄙视", "/再见", "/鼻孔", "/惊恐", "/怀疑", "/白眼", // 2
			"/疑问", "/额~", "/咆哮", "/愤怒", "/敲打", "/卖萌", "/困困", // 3
			"/委屈", "/流泪", "/大哭", "/心碎", "/太囧", "/无奈", "/无聊", // 4
			"/很晕", "/很吊", "/可怜", "/闭嘴", "/憋笑", "/哼哼", "/呕吐", // 5
			"/黑线", "/欢呼", "/衰人", "/石化", "/话筒", "/蓝花", "/红花", // 6
			"/强~", "/弱~", "/握手", "/胜利", "/抱拳", "/勾引", }; // 7
	
	/**
	 * Drawables in the same order as the names; for example, index 0 pairs /微笑 with face_weixiao,
	 * and index 46 pairs /话筒 with face_emo. Adding a face means inserting at the same position in
	 * all three arrays.
	 */
	private static final Integer[] mThumbIds = new Integer[] {
			R.drawable.face_weixiao, R.drawable.face_daxiao, R.drawable.face_ciya, R.drawable.face_deyi,
			R.drawable.face_weisuo, R.drawable.face_touxiao, R.drawable.face_guilian, R.drawable.face_sese,
			R.drawable.face_qinqin, R.drawable.face_zhayan, R.drawable.face_xiusile, R.drawable.face_han,
			R.drawable.face_ganga, R.drawable.face_qie, R.drawable.face_haopapa, R.drawable.face_bishi,
			R.drawable.face_zaijian, R.drawable.face_wabikong, R.drawable.face_jingkong, R.drawable.face_huaiyi,
			R.drawable.face_baiyan, R.drawable.face_yiwen, R.drawable.face_e, R.drawable.face_paoxiao,
			R.drawable.face_fennu, R.drawable.face_qiaoda, R.drawable.face_maimeng, R.drawable.face_kun,
			R.drawable.face_weiqu, R.drawable.face_leiniu, R.drawable.face_daku, R.drawable.face_xinsui,
			R.drawable.face_taijiong, R.drawable.face_wunai, R.drawable.face_wuliao, R.drawable.face_yun,
			R.drawable.face_gaofushuai, R.drawable.face_kelian, R.drawable.face_bizui, R.drawable.face_biexiao,
			R.drawable.face_hengheng, R.drawable.face_outu, R.drawable.face_heixian, R.drawable.face_huanhu,
			R.drawable.face_shuairen, R.drawable.face_shihua, R.drawable.face_emo, R.drawable.face_lanhua,
			R.drawable.face_honghua, R.drawable.face_qiang, R.drawable.face_ruo, R.drawable.face_woshou,
			R.drawable.face_shengli, R.drawable.face_baoquan, R.drawable.face_gouyin
	};
	
	/**
	 * Second drawable set, matched entry for entry with mThumbIds: face_b_weixiao at index 0 goes
	 * with face_weixiao.
	 */
	private static final Integer[] mBThumbIds = new Integer[] {
			R.drawable.face_b_weixiao, R.drawable.face_b_daxiao, R.drawable.face_b_ciya, R.drawable.face_b_deyi,
			R.drawable.face_b_weisuo, R.drawable.face_b_touxiao, R.drawable.face_b_guilian, R.drawable.face_b_sese,
			R.drawable.face_b_qinqin, R.drawable.face_b_zhayan, R.drawable.face_b_xiusile, R.drawable.face_b_han,
			R.drawable.face_b_ganga, R.drawable.face_b_qie, R.drawable.face_b_haopapa, R.drawable.face_b_bishi,
			R.drawable.face_b_zaijian, R.drawable.face_b_wabikong, R.drawable.face_b_jingkong, R.drawable.face_b_huaiyi,
			R.drawable.face_b_baiyan, R.drawable.face_b_yiwen, R.drawable.face_b_e, R.drawable.face_b_paoxiao,
			R.drawable.face_b_fennu, R.drawable.face_b_qiaoda, R.drawable.face_b_maimeng, R.drawable.face_b_kun,
			R.drawable.face_b_weiqu, R.drawable.face_b_leiniu, R.drawable.face_b_daku, R.drawable.face_b_xinsui,
			R.drawable.face_b_taijiong, R.drawable.face_b_wunai, R.drawable.face_b_wuliao, R.drawable.face_b_yun,
			R.drawable.face_b_gaofushuai, R.drawable.face_b_kelian, R.drawable.face_b_bizui, R.drawable.face_b_biexiao,
			R.drawable.face_b_hengheng, R.drawable.face_b_outu, R.drawable.face_b_heixian, R.drawable.face_b_huanhu,
			R.drawable.face_b_shuairen, R.drawable.face_b_shihua, R.drawable.face_b_emo, R.drawable.face_b_lanhua,
			R.drawable.face_b_honghua, R.drawable.face_b_qiang, R.drawable.face_b_ruo, R.drawable.face_b_woshou,
			R.drawable.face_b_shengli, R.drawable.face_b_baoquan, R.drawable.face_b_gouyin
	};
	
	/**
	 * Callers get the live static array, so writing into it changes the table for every other
	 * caller.
	 */
	public static String[] getFacenameStr() {
		return mFacenameStr;
	}

	/**
	 * Returns the same array that indexes line up with getFacenameStr.
	 */
	public static Integer[] getThumbIds() {
		return mThumbIds;
	}
	
	public static Integer[] getBThumbIds() {
		return mBThumbIds;
	}
}
