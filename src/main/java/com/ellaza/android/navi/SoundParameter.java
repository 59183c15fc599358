/*
 * Turns a play point's type, message type and turn type into an ordered list of integer sound ids,
 * using constant tables filled once in the static block. setDisSounds and setGuideSounds both read
 * an MPlayPointInfo and only append to the caller's ArrayList, so the order in which a caller
 * invokes them is the order their ids appear in the list. setGuideSounds hands turn wording to
 * addTurnSounds, whose choice depends on the isAddFront and isAddRampOn flags, or to
 * addSimpleTurnSound, which ignores them. The lookup tables match exact keys and hold nothing for
 * values between their steps.
 */
package com.ellaza.android.navi;

import java.util.ArrayList;
import java.util.Hashtable;

public class SoundParameter {
	
	/**
	 * Compared against MPlayPointInfo.mType in setDisSounds; ONLYGUIDE is not a case there, so it
	 * adds no distance sound.
	 */
	public static final int SOUND_NAVI_TYPE_DISGUIDE=0;
	public static final int SOUND_NAVI_TYPE_FRONTGUIDE=1;
	public static final int SOUND_NAVI_TYPE_NOGUIDE=3;
	public static final int SOUND_NAVI_TYPE_ONLYGUIDE=9;
	
	
	public static final int DIS_MAX_FOR_FRONT=200;
	public static final int DIS_ADVANCE_TO_PLAYPT=5;
	/**
	 * Parallel arrays indexed 0 to 6 that must keep the same length: index 2 pairs distance 310,
	 * code 300 and type 0. Every code paired with type 0 (300 to 3000) is a key of
	 * HT_SOUND_FOR_DIS, which setDisSounds looks up for that type, while codes 5 and 20 pair with
	 * ONLYGUIDE and FRONTGUIDE, which never reach the table. From index 2 on, each distance is 10
	 * above its code.
	 */
	public static final int PLAYDIS_MACRO[] ={40,50,310,510,1010,2010,3010};
	public static final int PLAYCODE_MACRO[] ={5,20,300,500,1000,2000,3000};
	public static final int[] PLAYTYPE_MACRO={SOUND_NAVI_TYPE_ONLYGUIDE ,SOUND_NAVI_TYPE_FRONTGUIDE,0,
	   0 ,0,0,
	   0, };
	/**   数字语音文件实例   */
	public static final Hashtable<Integer, Integer> HT_SOUND_FOR_DIS = new Hashtable<Integer, Integer>();
	/**
	 * Filled in the static block with five keys, 100 to 500 in steps of 100.
	 */
	public static final Hashtable<Integer, Integer> HT_SOUND_FOR_CAMERA_DIS = new Hashtable<Integer, Integer>();
	public static final Hashtable<Integer, Integer> HT_SOUND_FOR_SPEED = new Hashtable<Integer, Integer>();
	/**
	 * Float keys match by exact bit pattern: 11 / 10f equals the 1.1F key, but a value built by
	 * adding 0.1F eleven times may not. Steps are 0.1 from 1.0 to 2.9, 0.5 from 3.0 to 10.0 and
	 * 1.0 from 10.0 to 20.0, so 2.95 or 10.5 find nothing.
	 */
	public static final Hashtable<Float, Integer> HT_SOUND_FOR_FDIS = new Hashtable<Float, Integer>();
	
	static{
		// Keys run from 0 to 1000 in steps of 100, then 2000 and 3000; lookup is exact, so a play
		// code of 250 finds no entry.
		HT_SOUND_FOR_DIS.put(3000, 8);
		HT_SOUND_FOR_DIS.put(2000, 11);
		HT_SOUND_FOR_DIS.put(1000, 1);
		HT_SOUND_FOR_DIS.put(900, 15);
		HT_SOUND_FOR_DIS.put(800, 22);
		HT_SOUND_FOR_DIS.put(700, 7);
		HT_SOUND_FOR_DIS.put(600, 25);
		HT_SOUND_FOR_DIS.put(500, 19);
		HT_SOUND_FOR_DIS.put(400, 47);
		HT_SOUND_FOR_DIS.put(300, 10);
		HT_SOUND_FOR_DIS.put(200, 12);
		HT_SOUND_FOR_DIS.put(100, 5);
		HT_SOUND_FOR_DIS.put(0, 30);
		
		   // 电子眼距离
		HT_SOUND_FOR_CAMERA_DIS.put(500, 191);
		HT_SOUND_FOR_CAMERA_DIS.put(400, 229);
		HT_SOUND_FOR_CAMERA_DIS.put(300, 190);
		HT_SOUND_FOR_CAMERA_DIS.put(200, 228);
		HT_SOUND_FOR_CAMERA_DIS.put(100, 227);
		
    	// The whole values 1.0, 2.0 and 3.0 reuse the ids of the 1000, 2000 and 3000 entries in
    	// HT_SOUND_FOR_DIS.
    	HT_SOUND_FOR_FDIS.put(1.0F, 1);
    	HT_SOUND_FOR_FDIS.put(1.1F, 172);
    	HT_SOUND_FOR_FDIS.put(1.2F, 173);
    	HT_SOUND_FOR_FDIS.put(1.3F, 174);
    	HT_SOUND_FOR_FDIS.put(1.4F, 175);
    	HT_SOUND_FOR_FDIS.put(1.5F, 176);
    	HT_SOUND_FOR_FDIS.put(1.6F, 177);
    	HT_SOUND_FOR_FDIS.put(1.7F, 178);
    	HT_SOUND_FOR_FDIS.put(1.8F, 179);
    	HT_SOUND_FOR_FDIS.put(1.9F, 180);
    	
    	HT_SOUND_FOR_FDIS.put(2.0F, 11);
    	HT_SOUND_FOR_FDIS.put(2.1F, 181);
    	HT_SOUND_FOR_FDIS.put(2.2F, 182);
    	HT_SOUND_FOR_FDIS.put(2.3F, 183);
    	HT_SOUND_FOR_FDIS.put(2.4F, 184);
    	HT_SOUND_FOR_FDIS.put(2.5F, 185);
    	HT_SOUND_FOR_FDIS.put(2.6F, 186);
    	HT_SOUND_FOR_FDIS.put(2.7F, 187);
    	HT_SOUND_FOR_FDIS.put(2.8F, 188);
    	HT_SOUND_FOR_FDIS.put(2.9F, 189);
    	
    	HT_SOUND_FOR_FDIS.put(3.0F, 8);
    	HT_SOUND_FOR_FDIS.put(3.5F, 200);
    	HT_SOUND_FOR_FDIS.put(4.0F, 201);
    	HT_SOUND_FOR_FDIS.put(4.5F, 202);
    	HT_SOUND_FOR_FDIS.put(5.0F, 203);
    	HT_SOUND_FOR_FDIS.put(5.5F, 204);
    	HT_SOUND_FOR_FDIS.put(6.0F, 205);
    	HT_SOUND_FOR_FDIS.put(6.5F, 206);
    	
    	HT_SOUND_FOR_FDIS.put(7.0F, 207);
    	HT_SOUND_FOR_FDIS.put(7.5F, 208);
    	HT_SOUND_FOR_FDIS.put(8.0F, 209);
    	HT_SOUND_FOR_FDIS.put(8.5F, 210);
    	HT_SOUND_FOR_FDIS.put(9.0F, 211);
    	HT_SOUND_FOR_FDIS.put(9.5F, 212);
    	HT_SOUND_FOR_FDIS.put(10.0F, 213);

    	HT_SOUND_FOR_FDIS.put(11.0F, 214);
    	HT_SOUND_FOR_FDIS.put(12.0F, 215);
    	HT_SOUND_FOR_FDIS.put(13.0F, 216);
    	HT_SOUND_FOR_FDIS.put(14.0F, 217);
    	HT_SOUND_FOR_FDIS.put(15.0F, 218);
    	HT_SOUND_FOR_FDIS.put(16.0F, 219);
    	HT_SOUND_FOR_FDIS.put(17.0F, 220);
    	HT_SOUND_FOR_FDIS.put(18.0F, 221);
    	HT_SOUND_FOR_FDIS.put(19.0F, 222);
    	HT_SOUND_FOR_FDIS.put(20.0F, 223);
    	
    	   // 时速       
    	HT_SOUND_FOR_SPEED.put(   1,   155);
    	HT_SOUND_FOR_SPEED.put(   2,   156);
    	HT_SOUND_FOR_SPEED.put(   3,   157);
    	HT_SOUND_FOR_SPEED.put(   4,   158);
    	HT_SOUND_FOR_SPEED.put(   5,   159);
    	HT_SOUND_FOR_SPEED.put(   6,   160);
    	HT_SOUND_FOR_SPEED.put(   7,   161);
    	HT_SOUND_FOR_SPEED.put(   8,   162);
    	HT_SOUND_FOR_SPEED.put(   9,   163);
    	HT_SOUND_FOR_SPEED.put(   10,   164);
    			
    	HT_SOUND_FOR_SPEED.put(   11,   32);
    	HT_SOUND_FOR_SPEED.put(   12,   36);
    	HT_SOUND_FOR_SPEED.put(   13,   34);
    	HT_SOUND_FOR_SPEED.put(   14,   41);
    	HT_SOUND_FOR_SPEED.put(   15,   37);
    	HT_SOUND_FOR_SPEED.put(   16,   40);
    	HT_SOUND_FOR_SPEED.put(   17,   33);
    	HT_SOUND_FOR_SPEED.put(   18,   39);
    	HT_SOUND_FOR_SPEED.put(   19,   35);

    	// From 20 up, only multiples of 10 through 200 have entries, so a speed of 25 or 205 finds
    	// nothing, while 1 to 19 each have their own entry.
    	HT_SOUND_FOR_SPEED.put(   20,   17);
    	HT_SOUND_FOR_SPEED.put(   30,   9);
    	HT_SOUND_FOR_SPEED.put(   40,   46);
    	HT_SOUND_FOR_SPEED.put(   50,   18);
    	HT_SOUND_FOR_SPEED.put(   60,   24);
    	HT_SOUND_FOR_SPEED.put(   70,   6);
    	HT_SOUND_FOR_SPEED.put(   80,   21);
    	HT_SOUND_FOR_SPEED.put(   90,   14);
    	HT_SOUND_FOR_SPEED.put(   100,   2);
    	HT_SOUND_FOR_SPEED.put(   110,   3);
    	HT_SOUND_FOR_SPEED.put(   120,   4);
    	HT_SOUND_FOR_SPEED.put(   130,   192);
    	HT_SOUND_FOR_SPEED.put(   140,   193);
    	HT_SOUND_FOR_SPEED.put(   150,   194);
    	HT_SOUND_FOR_SPEED.put(   160,   195);
    	HT_SOUND_FOR_SPEED.put(   170,   196);
    	HT_SOUND_FOR_SPEED.put(   180,   197);
    	HT_SOUND_FOR_SPEED.put(   190,   198);
    	HT_SOUND_FOR_SPEED.put(   200,   199);

	}
	
	/**
	 * For DISGUIDE the play code is looked up in HT_SOUND_FOR_DIS, so code 500 appends one id;
	 * FRONTGUIDE appends SOUND_FILE_Front and then falls through, giving three ids, while NOGUIDE
	 * alone gives two; any other type, ONLYGUIDE included, appends nothing.
	 */
	public static final void setDisSounds(MPlayPointInfo info, ArrayList<Integer> soundFiles) {
    	switch (info.mType) {
    		case SOUND_NAVI_TYPE_DISGUIDE:
    			// A code missing from the table appends null, since Hashtable.get returns null and
    			// ArrayList accepts it; code 0 appends 30, the same id as SOUND_FILE_Front.
    			soundFiles.add(HT_SOUND_FOR_DIS.get(info.mPlayCode));
    			break;
    		case SOUND_NAVI_TYPE_FRONTGUIDE:
    			soundFiles.add(SOUND_FILE_Front);
    			// 继续执行下一分支
    		case SOUND_NAVI_TYPE_NOGUIDE:
    			soundFiles.add(SOUND_FILE_Before_next);
    			soundFiles.add(SOUND_FILE_Along_road);
    			break;
    	}
    }
	
	/**
	 * Picks sounds by mMsgType and returns true only when msg type 2, 10, 11 or an unlisted type
	 * goes through addTurnSounds with isAddFront or isAddRampOn set; types 4 and 6 force the enter
	 * wording without the ramp flag and return false. Example: type 2, turn 3, isAddFront false,
	 * isAddRampOn true appends Turn_right then Towards and returns true.
	 */
	public static final boolean setGuideSounds(ArrayList<Integer> soundFiles, MPlayPointInfo info,
    		boolean isAddFront, boolean isAddRampOn) {
    	boolean isAddFrontCover = false;
    	switch (info.mMsgType) {
    	// Types 0, 1 and 14 append nothing and return false.
    	case 0:
    	case 1:
    	case 14:
    		break;
    	case 2:
    		addTurnSounds(soundFiles, info.mTurnType, isAddFront, isAddRampOn);
    		isAddFrontCover = isAddFront | isAddRampOn;
    		break;
    	case 3:
    		soundFiles.add(SOUND_FILE_Near_destination);
    		break;
    	case 4:
    		addTurnSounds(soundFiles, info.mTurnType, true, false);
    		soundFiles.add(SOUND_FILE_Main_road);
    		break;
    	case 5:
    		// Uses the plain turn wording, so the caller's flags do not change the result for this
    		// type and no Towards id is added.
    		addSimpleTurnSound(soundFiles, info.mTurnType);
    		soundFiles.add(SOUND_FILE_Exit);
    		soundFiles.add(SOUND_FILE_Main_road);
    		break;
    	case 6:
    		addTurnSounds(soundFiles, info.mTurnType, true, false);
    		soundFiles.add(SOUND_FILE_Ramp);
    		break;
    	case 7:
    		addSimpleTurnSound(soundFiles, info.mTurnType);
    		soundFiles.add(SOUND_FILE_Enter_rotary);
    		break;
    	case 8:
    		soundFiles.add(SOUND_FILE_Exit_rotary);
    		break;
    	case 9:
    		// Turn types outside 0 to 9 append nothing here; turns 1, 4, 6 and 8 share the
    		// left-fork id and 3, 5, 7 and 9 the right-fork id.
    		switch (info.mTurnType) {
    		case 0:
    			soundFiles.add(SOUND_FILE_Straight);
    			break;
    		case 1:
    		case 4:
    		case 6:
    		case 8:
    			soundFiles.add(SOUND_FILE_Straight_left_fork);
    			break;
    		case 2:
    			soundFiles.add(SOUND_FILE_Turn_around);
    			break;
    		case 3:
    		case 5:
    		case 7:
    		case 9:
    			soundFiles.add(SOUND_FILE_Straight_right_fork);
    			break;
    		}
    		break;
    	case 10:
    	case 11:
    		addTurnSounds(soundFiles, info.mTurnType, isAddFront, isAddRampOn);
    		isAddFrontCover = isAddFront | isAddRampOn;
    		break;
    	case 12:
    		addSimpleTurnSound(soundFiles, info.mTurnType);
    		soundFiles.add(SOUND_FILE_Enter_tunnel);
    		break;
    	case 13:
    		soundFiles.add(SOUND_FILE_Take_ferry);
    		break;	
    	// Any msg type not listed, negatives and values above 14 included, is handled like type 2.
    	default:
    		addTurnSounds(soundFiles, info.mTurnType, isAddFront, isAddRampOn);
    		isAddFrontCover = isAddFront | isAddRampOn;
    		break;
    	}
    	return isAddFrontCover;
    }
	
	/**
	 * For turns 0 to 3, isAddFront picks the enter variant and the ramp flag does not affect the
	 * choice; for turns 4 to 9, neither flag picks the travel variant, isAddFront picks enter even
	 * when the ramp flag is also set, and the ramp flag alone picks the plain variant. Example:
	 * turn 6 with both flags gives Turn_hard_left_enter then Towards.
	 */
	private static final void addTurnSounds(ArrayList<Integer> soundFiles, int turn,
    		boolean isAddFront, boolean isAddRampOn) {
    	switch (turn) {
    	case 0:
    		if (isAddFront) {
    			soundFiles.add(SOUND_FILE_Straight_enter);
    		} else {
    			soundFiles.add(SOUND_FILE_Straight);
    		}
    		break;
    	case 1:
    		if (isAddFront) {
    			soundFiles.add(SOUND_FILE_Turn_left_enter);
    		} else {
    			soundFiles.add(SOUND_FILE_Turn_left);
    		}
    		break;
    	case 2:
    		if (isAddFront) {
    			soundFiles.add(SOUND_FILE_Turn_around_enter);
    		} else {
    			soundFiles.add(SOUND_FILE_Turn_around);
    		}
    		break;
    	case 3:
    		if (isAddFront) {
    			soundFiles.add(SOUND_FILE_Turn_right_enter);
    		} else {
    			soundFiles.add(SOUND_FILE_Turn_right);
    		}
    		break;
    	case 4:
    		if (!isAddFront && !isAddRampOn) {
    			soundFiles.add(SOUND_FILE_Turn_slightly_left_travel);
    		} else if (isAddFront) {
    			soundFiles.add(SOUND_FILE_Turn_slightly_left_enter);
    		} else {
    			soundFiles.add(SOUND_FILE_Turn_slightly_left);
    		}
    		break;
    	case 5:
    		if (!isAddFront && !isAddRampOn) {
    			soundFiles.add(SOUND_FILE_Turn_slightly_right_travel);
    		} else if (isAddFront) {
    			soundFiles.add(SOUND_FILE_Turn_slightly_right_enter);
    		} else {
    			soundFiles.add(SOUND_FILE_Turn_slightly_right);
    		}
    		break;
    	case 6:
    		if (!isAddFront && !isAddRampOn) {
    			soundFiles.add(SOUND_FILE_Turn_hard_left_travel);
    		} else if (isAddFront) {
    			soundFiles.add(SOUND_FILE_Turn_hard_left_enter);
    		} else {
    			soundFiles.add(SOUND_FILE_Turn_hard_left);
    		}
    		break;
    	case 7:
    		if (!isAddFront && !isAddRampOn) {
    			soundFiles.add(SOUND_FILE_Turn_hard_right_travel);
    		} else if (isAddFront) {
    			soundFiles.add(SOUND_FILE_Turn_hard_right_enter);
    		} else {
    			soundFiles.add(SOUND_FILE_Turn_hard_right);
    		}
    		break;
    	case 8:
    		if (!isAddFront && !isAddRampOn) {
    			soundFiles.add(SOUND_FILE_Turn_bear_left_travel);
    		} else if (isAddFront) {
    			soundFiles.add(SOUND_FILE_Turn_bear_left_enter);
    		} else {
    			soundFiles.add(SOUND_FILE_Turn_bear_left);
    		}
    		break;
    	case 9:
    		if (!isAddFront && !isAddRampOn) {
    			soundFiles.add(SOUND_FILE_Turn_bear_right_travel);
    		} else if (isAddFront) {
    			soundFiles.add(SOUND_FILE_Turn_bear_right_enter);
    		} else {
    			soundFiles.add(SOUND_FILE_Turn_bear_right);
    		}
    		break;
    	default:
    		break;
    	}
    	// Appended after the turn sound, and also for turns outside 0 to 9 where no turn sound was
    	// added, so such a call yields only Towards.
    	if (isAddRampOn) {
    		soundFiles.add(SOUND_FILE_Towards);
    	}
    }
	
	/**
	 * Appends at most one plain turn id, for turns 0 to 9, and nothing otherwise; unlike
	 * addTurnSounds it never adds Towards.
	 */
	private static final void addSimpleTurnSound(ArrayList<Integer> soundFiles, int turn) {
    	switch (turn) {
    	case 0:
    		soundFiles.add(SOUND_FILE_Straight);
    		break;
    	case 1:
    		soundFiles.add(SOUND_FILE_Turn_left);
    		break;
    	case 2:
    		soundFiles.add(SOUND_FILE_Turn_around);
    		break;
    	case 3:
    		soundFiles.add(SOUND_FILE_Turn_right);
    		break;
    	case 4:
    		soundFiles.add(SOUND_FILE_Turn_slightly_left);
    		break;
    	case 5:
    		soundFiles.add(SOUND_FILE_Turn_slightly_right);
    		break;
    	case 6:
    		soundFiles.add(SOUND_FILE_Turn_hard_left);
    		break;
    	case 7:
    		soundFiles.add(SOUND_FILE_Turn_hard_right);
    		break;
    	case 8:
    		soundFiles.add(SOUND_FILE_Turn_bear_left);
    		break;
    	case 9:
    		soundFiles.add(SOUND_FILE_Turn_bear_right);
    		break;
    	default:
    		break;
    	}
    }
	
	/**
	 * These are compile-time constants, so the switches above can use them though declared later;
	 * changing a value changes the id that every method here appends.
	 */
	public static final int SOUND_FILE_Ding = 0;
	public static final int SOUND_FILE_Along_road = 125;
	public static final int SOUND_FILE_Before_next = 45;
	public static final int SOUND_FILE_Front = 30;
	public static final int SOUND_FILE_Turn_hard_left = 107;// 左急转弯
	public static final int SOUND_FILE_Turn_hard_left_enter = 109;
	public static final int SOUND_FILE_Turn_hard_left_travel = 108;
	public static final int SOUND_FILE_Turn_hard_right = 101;// 右急转弯
	public static final int SOUND_FILE_Turn_hard_right_enter = 103;
	public static final int SOUND_FILE_Turn_hard_right_travel = 102;
	public static final int SOUND_FILE_Turn_slightly_left = 104;// 向左前方行驶
	public static final int SOUND_FILE_Turn_slightly_left_enter = 106;
	public static final int SOUND_FILE_Turn_slightly_left_travel = 105;
	public static final int SOUND_FILE_Turn_slightly_right = 97;// 向右前方行驶
	public static final int SOUND_FILE_Turn_slightly_right_enter = 100;
	public static final int SOUND_FILE_Turn_slightly_right_travel = 99;
	public static final int SOUND_FILE_Straight = 126;// 直行
	public static final int SOUND_FILE_Straight_enter = 129;
	public static final int SOUND_FILE_Straight_left_fork = 128;// 直行并靠左
	public static final int SOUND_FILE_Straight_right_fork = 127;// 直行并靠右
	public static final int SOUND_FILE_Turn_left = 112;// 左转弯
	public static final int SOUND_FILE_Turn_left_enter = 119;
	public static final int SOUND_FILE_Turn_right = 89;// 右转弯
	public static final int SOUND_FILE_Turn_right_enter = 96;
	public static final int SOUND_FILE_Turn_bear_left = 137;
	public static final int SOUND_FILE_Turn_bear_left_travel = 224;
	public static final int SOUND_FILE_Turn_bear_left_enter = 138;
	public static final int SOUND_FILE_Turn_bear_right = 167;
	public static final int SOUND_FILE_Turn_bear_right_travel = 225;
	public static final int SOUND_FILE_Turn_bear_right_enter = 136;
	public static final int SOUND_FILE_Turn_around = 122;// 掉头
	public static final int SOUND_FILE_Turn_around_enter = 123;
	public static final int SOUND_FILE_Ramp = 31;// 有匝道
	public static final int SOUND_FILE_Exit_rotary = 130;// 驶出环岛
	public static final int SOUND_FILE_Exit = 152;// 驶出
	public static final int SOUND_FILE_Main_road = 13;
	public static final int SOUND_FILE_Enter_rotary = 134;// 即将进入环岛
	public static final int SOUND_FILE_Enter_tunnel = 145;// 即将进入隧道
	public static final int SOUND_FILE_Near_destination = 28;// 即将到达目的地
	public static final int SOUND_FILE_Towards = 151;// 方向为
	public static final int SOUND_FILE_Take_ferry = 80;
}
