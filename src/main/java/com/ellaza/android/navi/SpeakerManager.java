/*
 * Turns the navigation controller's route state into spoken prompts. It picks the next unspoken
 * play point on the segment being announced, checks against distances along the route path and the
 * current speed whether a prompt fits now, and builds it by joining numbered mp3 resources with
 * road-name speech bytes from the controller before playing it through MSoundManager on a new
 * thread. A prompt's length becomes ground distance as bytes.length / 3 * speed / 1000, and most
 * timing rules compare that figure with the distance left to a point. The playing and computing
 * flags keep prompts from overlapping, playedTimes records per segment what has been said, and a
 * group of waypoint fields carries an announced waypoint forward until it is passed or replaced.
 */
package com.ellaza.android.navi;

import android.content.Context;
import android.graphics.Point;

import com.ellaza.android.navi.MRouteInfo.RouteSegInfo;
import com.ellaza.android.sound.MSoundManager;
import com.ellaza.android.sound.OnSoundStateListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public final class SpeakerManager implements OnSoundStateListener {
	/**
	 * Only SPEAK_MODE_MUTE is acted on in this class: playBytes, playFile, playAsync and
	 * playRoutePrompt compare speakMode with it alone, so the other two modes behave the same
	 * here.
	 */
	public static final int SPEAK_MODE_RESERVED = 0;
	public static final int SPEAK_MODE_NAGGINH = 1;
	public static final int SPEAK_MODE_MUTE = 2;

	/**
	 * These values are the waypoint mType cases for which addWayPointSounds adds sounds; 0 and the
	 * values without a constant make it add nothing and return false.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_LIGHT = 1;
	public static final int TYPE_SPEED = 2;	
	public static final int TYPE_MONITOR = 3;
	public static final int TYPE_LASER = 4;
	public static final int TYPE_TUNNEL = 6;
	public static final int TYPE_TOLL_STATION = 9;
	public static final int TYPE_SERVICE_AREA = 10;
	public static final int TYPE_DANGER_ROAD = 11;
	private MSoundManager soundManager;
	/**
	 * Supplies the route, the current waypoint and road-name speech bytes, and is told to resume
	 * after each playback end.
	 */
	private NaviController routeController;
	private int speakMode = 0;
	/**
	 * Lead-in sound ids put before a prompt; the constructor adds id 0 as its only entry.
	 * playRoutePrompt and playWayPointPrompt prefix them only when more than 5000 ms have passed
	 * since lastPromptTime, while buildDistancePrompt and the last fallback in fitPrompt always
	 * use them.
	 */
	private ArrayList<Integer> pendingSoundIds = new ArrayList<Integer>();
	/**
	 * Time in ms when playRoutePrompt last started a prompt or silently recorded a type-8 point;
	 * it drives the 5000 ms lead-in rule.
	 */
	private long lastPromptTime = 0;
	/**
	 * File names for playFile waiting their turn; playSoundCallBack takes one from the head each
	 * time a sound ends.
	 */
	private ArrayList<String> soundQueue = new ArrayList<String>();
	/**
	 * Set when a play starts and cleared only by playSoundCallBack, stopSound or a switch to mute;
	 * playRoutePrompt does nothing while it is set.
	 */
	private boolean playing = false;
	/**
	 * Set for the duration of playRoutePrompt and playSegmentPrompt, so a playRoutePrompt call
	 * made meanwhile returns at once.
	 */
	private boolean computing = false;
	/**
	 * Maps a play segment index to the time in ms each of its keys was recorded: play-point mKey
	 * values, waypoint mMyDis values, and the markers 50 and 999. Key 999 is written whenever
	 * buildDistancePrompt produces a prompt and must exist before playWayPointPrompt will announce
	 * a waypoint; key 50 is written by the short-range branches of buildDistancePrompt and by the
	 * type-1 prompt.
	 */
	private Hashtable<Integer, Hashtable<Integer, Long>> playedTimes = new Hashtable<Integer, Hashtable<Integer, Long>>();
	private Hashtable<Integer, Hashtable<String, Integer>> playedKeys = new Hashtable<Integer, Hashtable<String, Integer>>();
	/**
	 * True once a waypoint prompt is issued and until resetPlayState; while set,
	 * playWayPointPrompt gives the halfway reminder and speed warnings instead of a new
	 * announcement, and type-8 play points speak the current speed.
	 */
	private boolean waitingWayPoint = false;
	/**
	 * Set after the halfway reminder for a waypoint already seen, so the reminder is not given
	 * twice while the wait continues.
	 */
	private boolean cameraPending = false;
	/**
	 * Becomes true during a wait once the controller's current waypoint has mType 1, 2 or 4; it
	 * keeps the wait alive close to the point and enables speed warnings.
	 */
	private boolean wayPointSeen = false;
	/**
	 * Time in ms of the last waypoint speed warning; warnings are at least 5000 ms apart.
	 */
	private long lastSpeedPromptTime = 0;
	/**
	 * Distance figure the waypoint was announced with, a rounded hundred or the play point's
	 * mPlayCode, or -1 when idle; its half sets the reminder point.
	 */
	private int wayPointPlayDis = -1;
	/**
	 * Path index of the waypoint being waited for, or -1; a different index on the controller's
	 * current waypoint ends the wait.
	 */
	private int wayPointRoadIndex = -1;	
	/**
	 * Set by suspend and cleared at every playback end; only isSuspended reads it here.
	 */
	private boolean suspended = false;
	
	/**
	 * Keys are 0, each hundred from 100 to 1000, 2000 and 3000; lookups round down to a hundred
	 * first, e.g. 456 / 100 * 100 = 400. playRoutePrompt looks up a play point's mPlayCode here
	 * directly.
	 */
	private static Hashtable<Integer, Integer> distanceSoundIds = new Hashtable<Integer, Integer>();
	/**
	 * Keys 100 to 500; waypoint announcements only look up rounded distances in that range because
	 * playWayPointPrompt drops waypoints more than 550 away, and type-6 play points use their
	 * mPlayCode.
	 */
	private static Hashtable<Integer, Integer> fixedDistanceSoundIds = new Hashtable<Integer, Integer>();
	/**
	 * Keys are speeds 1 to 20 and every ten from 30 to 200. Callers round speeds above 20 to the
	 * nearest ten before lookup, so 87 becomes 90 and 23 becomes 20, while 205 and above find no
	 * entry; addWayPointSounds looks up mSpeed unrounded.
	 */
	private static Hashtable<Integer, Integer> speedSoundIds = new Hashtable<Integer, Integer>();
	/**
	 * Keys are exactly the floats the three kilometre formulas in buildDistancePrompt produce:
	 * tenths from 1.0 to 2.9, halves from 3.0 to 9.5 and whole numbers from 10 to 20. The 1, 2 and
	 * 3 entries reuse the ids that distanceSoundIds gives 1000, 2000 and 3000.
	 */
	private static Hashtable<Float, Integer> kilometerSoundIds = new Hashtable<Float, Integer>();
	
	static {
		distanceSoundIds.put(3000, 8);
		distanceSoundIds.put(2000, 11);
		distanceSoundIds.put(1000, 1);
		distanceSoundIds.put(900, 15);
		distanceSoundIds.put(800, 22);
		distanceSoundIds.put(700, 7);
		distanceSoundIds.put(600, 25);
		distanceSoundIds.put(500, 19);
		distanceSoundIds.put(400, 47);
		distanceSoundIds.put(300, 10);
		distanceSoundIds.put(200, 12);
		distanceSoundIds.put(100, 5);
		distanceSoundIds.put(0, 30);
		
		fixedDistanceSoundIds.put(500, 191);
		fixedDistanceSoundIds.put(400, 229);
		fixedDistanceSoundIds.put(300, 190);
		fixedDistanceSoundIds.put(200, 228);
		fixedDistanceSoundIds.put(100, 227);

		kilometerSoundIds.put(1.0F, 1);
		kilometerSoundIds.put(1.1F, 172);
		kilometerSoundIds.put(1.2F, 173);
		kilometerSoundIds.put(1.3F, 174);
		kilometerSoundIds.put(1.4F, 175);
		kilometerSoundIds.put(1.5F, 176);
		kilometerSoundIds.put(1.6F, 177);
		kilometerSoundIds.put(1.7F, 178);
		kilometerSoundIds.put(1.8F, 179);
		kilometerSoundIds.put(1.9F, 180);
		kilometerSoundIds.put(2F, 11);
		kilometerSoundIds.put(2.1F, 181);
		kilometerSoundIds.put(2.2F, 182);
		kilometerSoundIds.put(2.3F, 183);
		kilometerSoundIds.put(2.4F, 184);
		kilometerSoundIds.put(2.5F, 185);
		kilometerSoundIds.put(2.6F, 186);
		kilometerSoundIds.put(2.7F, 187);
		kilometerSoundIds.put(2.8F, 188);
		kilometerSoundIds.put(2.9F, 189);
		kilometerSoundIds.put(3F, 8);
		kilometerSoundIds.put(3.5F, 200);
		kilometerSoundIds.put(4F, 201);
		kilometerSoundIds.put(4.5F, 202);
		kilometerSoundIds.put(5F, 203);
		kilometerSoundIds.put(5.5F, 204);
		kilometerSoundIds.put(6F, 205);
		kilometerSoundIds.put(6.5F, 206);
		kilometerSoundIds.put(7F, 207);
		kilometerSoundIds.put(7.5F, 208);
		kilometerSoundIds.put(8F, 209);
		kilometerSoundIds.put(8.5F, 210);
		kilometerSoundIds.put(9F, 211);
		kilometerSoundIds.put(9.5F, 212);
		kilometerSoundIds.put(10F, 213);
		kilometerSoundIds.put(11F, 214);
		kilometerSoundIds.put(12F, 215);
		kilometerSoundIds.put(13F, 216);
		kilometerSoundIds.put(14F, 217);
		kilometerSoundIds.put(15F, 218);
		kilometerSoundIds.put(16F, 219);
		kilometerSoundIds.put(17F, 220);
		kilometerSoundIds.put(18F, 221);
		kilometerSoundIds.put(19F, 222);
		kilometerSoundIds.put(20F, 223);
		
		speedSoundIds.put(1, 155);
		speedSoundIds.put(2, 156);
		speedSoundIds.put(3, 157);
		speedSoundIds.put(4, 158);
		speedSoundIds.put(5, 159);
		speedSoundIds.put(6, 160);
		speedSoundIds.put(7, 161);
		speedSoundIds.put(8, 162);
		speedSoundIds.put(9, 163);
		speedSoundIds.put(10, 164);
		speedSoundIds.put(11, 32);
		speedSoundIds.put(12, 36);
		speedSoundIds.put(13, 34);
		speedSoundIds.put(14, 41);
		speedSoundIds.put(15, 37);
		speedSoundIds.put(16, 40);
		speedSoundIds.put(17, 33);
		speedSoundIds.put(18, 39);
		speedSoundIds.put(19, 35);
		speedSoundIds.put(20, 17);
		speedSoundIds.put(30, 9);
		speedSoundIds.put(40, 46);
		speedSoundIds.put(50, 18);
		speedSoundIds.put(60, 24);
		speedSoundIds.put(70, 6);
		speedSoundIds.put(80, 21);
		speedSoundIds.put(90, 14);
		speedSoundIds.put(100, 2);
		speedSoundIds.put(110, 3);
		speedSoundIds.put(120, 4);
		speedSoundIds.put(130, 192);
		speedSoundIds.put(140, 193);
		speedSoundIds.put(150, 194);
		speedSoundIds.put(160, 195);
		speedSoundIds.put(170, 196);
		speedSoundIds.put(180, 197);
		speedSoundIds.put(190, 198);
		speedSoundIds.put(200, 199);
	}
	
	/**
	 * Registers this object as the player's state listener, which is how playSoundCallBack gets
	 * called, and gives the lead-in list its single id 0.
	 */
	SpeakerManager(final Context context, NaviController routeController) {
		this.routeController = routeController;
		soundManager = MSoundManager.getInstance(context);
		soundManager.setOnSoundStateListener(this);
		pendingSoundIds.add(0);
	}

	final int getSpeakMode() {
		return speakMode;
	}

	/**
	 * Ignores a value equal to the current mode or outside 0 to 2. Switching to mute during
	 * playback drops queued files and stops the sound, clearing playing directly as stopSound
	 * does.
	 */
	final void setSpeakMode(int speakMode) {
		if (this.speakMode != speakMode
				&& (speakMode == SPEAK_MODE_RESERVED
						|| speakMode == SPEAK_MODE_NAGGINH || speakMode == SPEAK_MODE_MUTE))
        {
			if(playing && speakMode == SPEAK_MODE_MUTE){
				soundQueue.clear();
				soundManager.stop();
				playing = false;
			}
			this.speakMode = speakMode;
		}
	}
	
	/**
	 * Forgets every per-segment play record, the waypoint state and queued files, so every play
	 * point can be spoken again; playing and lastPromptTime are left as they are.
	 */
	final void reset() {
		resetPlayState();
		playedKeys.clear();
		playedTimes.clear();
		soundQueue.clear();
	}

	final void stopSound() {
		// MSoundManager.stop gives no end callback, so the flag is cleared here, as setSpeakMode does.
		soundManager.stop();
		playing = false;
	}

	final void release() {
		if (soundManager != null) {
			soundManager.destroy();
		}
	}
	
	/**
	 * Treats null on either side as absent: null with b gives b and two nulls give null. Returns
	 * null if writing fails.
	 */
	private static byte[] concatBytes(byte[] bytes1, byte[] bytes2) {
		if (bytes1 == null || bytes2 == null) {
			return bytes1 == null ? bytes2 : bytes1;
		}
		ByteArrayOutputStream outputStream = null;
		try {
			outputStream = new ByteArrayOutputStream();
			outputStream.write(bytes1);
			outputStream.write(bytes2);
			return outputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks; the caller closes it.
	 */
	private static byte[] readStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int readLength;
		while ((readLength = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, readLength);
		}
		return outputStream.toByteArray();
	}

	/**
	 * With isForce, a current sound is stopped and queued files dropped first; without it the
	 * bytes start regardless, since playAsync does not look at playing.
	 */
	private void playBytes(final byte[] sound, boolean isForce) {
		DebugManager.println("[w]SpeakerManager==>", "2mSpeakMode="+speakMode +";SPEAK_MODE_MUTE="+SPEAK_MODE_MUTE);
		if (speakMode == SPEAK_MODE_MUTE) {
			return;
		}
		if (playing && isForce) {
			soundQueue.clear();
			soundManager.stop();
		}
		playing = true;
		playAsync(sound);
	}
	/**
	 * Plays a file under /res/sound/ named exactly as given, with no extension added. When idle it
	 * starts at once; when busy the name waits in soundQueue, unless isForce, in which case the
	 * sound is stopped and playSoundCallBack is called directly to start the queue head.
	 */
	final void playFile(String fileName, boolean isForce) {
		DebugManager.println("[w]SpeakerManager==>", "1mSpeakMode="+speakMode +";SPEAK_MODE_MUTE="+SPEAK_MODE_MUTE);
		if (speakMode == SPEAK_MODE_MUTE) {
			return;
		}
		synchronized (soundQueue) {
			soundQueue.add(fileName);
		}
		if (playing) {
			// 当前语音播放
			if (isForce) {
				soundManager.stop();
				playSoundCallBack();
			}
		} else {
			playing = true;
			try {
				// The queue head is taken, which is the name just added when nothing was waiting.
				soundQueue.remove(0);
				InputStream inputStream = getClass().getResourceAsStream(
						"/res/sound/" + fileName);
				byte[] buffer = readStream(inputStream);
				inputStream.close();
				playBytes(buffer, isForce);
			} catch (Exception e) {
				DebugManager.println("[w]SpeakerManager==>", "play(String file, boolean isForce)抛出异常"); 
				e.printStackTrace();
			}
		}
	}
	
	private void playAsync(final byte[] bytes) {
		DebugManager.println("[w]SpeakerManager==>", "3mSpeakMode="+speakMode +";SPEAK_MODE_MUTE="+SPEAK_MODE_MUTE);
		if (speakMode == SPEAK_MODE_MUTE) {
			return;
		}
		// playing is set before the thread starts, so checks made right after this call already
		// see a sound in progress; it stays set until the end callback.
		playing = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// soundManager.play runs off the caller's thread, so this method returns without
				// waiting for the sound.
				soundManager.play(bytes);
			}
		}).start();
	}

	/**
	 * Called by MSoundManager when a sound ends, and directly by playFile on a forced play. It
	 * clears suspended and playing, starts the next queued file with force, and then always calls
	 * routeController.resumeSpeaking(). A queued file that cannot be read is dropped silently.
	 */
	@Override
	public final void playSoundCallBack() {
		suspended = false;
		playing = false;
		synchronized (soundQueue) {
			if (!soundQueue.isEmpty()) {
				String fileName = soundQueue.get(0);
				try {
					soundQueue.remove(0);
					InputStream inputStream = getClass().getResourceAsStream(
							"/res/sound/" + fileName);
					byte[] buffer = readStream(inputStream);
					inputStream.close();
					playBytes(buffer, true);
				} catch (Exception e) {
				}
			}
		}
		routeController.resumeSpeaking();
	}

	/**
	 * Speaks the complete distance-and-turn prompt for a segment at once, interrupting any current
	 * sound. It does not check playing, computing or mute first; mute is caught in playBytes.
	 */
	final void playSegmentPrompt(Point onNaviPoint, float speed, int segIndex,
			int onRouteIndex) {
		computing = true;
		MRouteInfo routeInfo = routeController.getRouteInfo();

		if (routeInfo != null) {
			ArrayList<Point> points = routeInfo.getLinePath();
			Vector<RouteSegInfo> routeSegInfos = routeInfo.getSegInfos();

			RouteSegInfo segInfo = routeSegInfos.get(segIndex);

			Vector<WayPointInfo> wayPoints = segInfo.mLightPois;
			boolean isNear = wayPoints != null && !wayPoints.isEmpty();

			// mNextPlayIndex redirects the announcement to another segment; the near flag above
			// comes from the original segment, before the redirect.
			if (segInfo.mNextPlayIndex != -1) {
				segIndex = segInfo.mNextPlayIndex;
				segInfo = routeSegInfos.get(segIndex);
			}

			Point start = new Point(onNaviPoint.x, onNaviPoint.y);
			int dis = 0;

			int manuverIndex = segInfo.mManuverIndex;

			// Sums from the current position along each vertex up to the maneuver vertex; e.g.
			// onRouteIndex 4 and mManuverIndex 6 add position to p5 and p5 to p6.
			for (; onRouteIndex < manuverIndex; onRouteIndex++) {
				Point end = points.get(onRouteIndex + 1);
				dis += NaviController.distance(start, end, false);
				start = end;
			}

			// buildDistancePrompt always puts pendingSoundIds in front, so the spoken distance is
			// reduced by the ground covered over 756 on the speed / 1000 scale used for prompt
			// lengths, the same lead-in figure playRoutePrompt uses.
			byte[] bytes = buildDistancePrompt(dis - 756F * speed / 1000F, segIndex, routeInfo, speed,
					true, isNear);
			if (bytes != null) {
				playBytes(bytes, true);
			}
		}
		computing = false;
	}
	
	/**
	 * Ends any waypoint wait and clears the reminder and speed-warning state; playedTimes and
	 * lastPromptTime are kept.
	 */
	final void resetPlayState() {
		waitingWayPoint = false;
		cameraPending = false;
		wayPointSeen = false;
		lastSpeedPromptTime = 0;
		wayPointPlayDis = -1;
		wayPointRoadIndex = -1;
	}
	
	// true when the prompt can still be played before the point is reached
	private static boolean isOutOfRange(Point onNaviPoint,
			MPlayPointInfo playPointInfo, float speed, int onRoadIndex,
			ArrayList<Point> path, int offset) {
		// Camera points always pass. Otherwise offset * speed / 1000 is the ground covered while
		// the prompt plays; e.g. offset 1620 at speed 20 gives 32.4, so a point 100 away passes
		// for an ordinary type (67.6 is at least 30) but fails for types 1 and 5, which also keep
		// 120 clear (100 - 32.4 - 120 is below 10).
		if (playPointInfo.isCamera) {
			return true;
		}
		float playDis = offset * speed / 1000;

		Point start = new Point(onNaviPoint.x, onNaviPoint.y);

		int dis = 0;
		for (int index = onRoadIndex + 1; index <= playPointInfo.mRoadIndex; index++) {
			Point end = path.get(index);
			dis += NaviController.distance(start, end, false);
			start = end;
		}

		if (playPointInfo.mType == 1
				|| playPointInfo.mType == 5) {
			return !(dis - playDis - 120F < 10F);
		}
		return !(dis - playDis < 30F);
	}

	/**
	 * Returns true when the waypoint logic claims this cycle, which makes playRoutePrompt stop
	 * without its normal prompt; it may return true even if nothing could start because a sound
	 * was playing. With waitingWayPoint set it follows up an announced waypoint; otherwise it may
	 * announce the controller's current waypoint once it is within 550 and a spoken distance fits.
	 */
	private boolean playWayPointPrompt(Point onNaviPoint, int onRouteIndex,
			float speed, Hashtable<Integer, Long> timeCache,
			MPlayPointInfo playPointInfo) {
		WayPointInfo waypointInfo = routeController.getCurrentWptInfo();
		if (waypointInfo == null) {
			return false;
		}
		MRouteInfo routeInfo = routeController.getRouteInfo();
		if (routeInfo == null) {
			return false;
		}
		ArrayList<Point> points = routeInfo.getLinePath();

		// 正在等待经过途经点提示
		if (waitingWayPoint) {
			// A current waypoint with mType 1, 2 or 4 marks the waypoint as seen; only a seen
			// waypoint keeps the wait alive within 50 and allows speed warnings.
			if (!wayPointSeen) {
				if (waypointInfo.mType == 1
						|| waypointInfo.mType == 2
						|| waypointInfo.mType == 4) {
					wayPointSeen = true;
				}
			}
			// 当前正在播报的并不是正确的途经点
			if (waypointInfo == null
					|| wayPointRoadIndex != waypointInfo.mOnRoadIndex) {
				resetPlayState();
				return false;
			}
			int dis = 0;
			// 到达点播报距离/2
			int halfDis = wayPointPlayDis / 2;
			Point start = new Point(onNaviPoint.x, onNaviPoint.y);
			for (int i = onRouteIndex + 1; i <= wayPointRoadIndex; i++) {
				Point end = points.get(i);
				dis += NaviController.distance(start, end, false);
				start = end;
			}
			// The reminder window opens only when the announced distance was at least 100, and
			// lasts from one second before its halfway point until 50 remain; e.g. announced 300
			// at speed 20 gives dis from 170 down to 50.
			boolean flag = halfDis < 50 ? false : true;

			if (dis - halfDis > speed) {
				flag = false;
			}			
			// 没检测到达点
			if (!wayPointSeen) {
				// Within 50 of a waypoint never seen, it is taken as passed and the wait ends.
				if (dis < 50) {
					// 认为已经到达
					resetPlayState();
					flag = false;
				}
			} else {
				if (dis < 50) {
					flag = false;
				}
			}

			// The reminder uses offset 1620 both for its window against the play point and for the
			// room check.
			if (!cameraPending && flag) {
				flag = isInPlayWindow(onNaviPoint, onRouteIndex, speed,
						routeInfo, timeCache, playPointInfo, dis, 1620);
			}
			// 此播报点没有播报
			if (!cameraPending && flag) {
				if (!isOutOfRange(onNaviPoint, playPointInfo, speed,
						onRouteIndex, points, 1620)) {
					return false;
				}
				// An unseen waypoint ends its wait after the reminder; a seen one stays waiting
				// with cameraPending set, so speed warnings can still follow.
				if (!wayPointSeen) {
					// 未到达点 重置此点播报状态
					resetPlayState();
				} else {
					// 等待侯选播报点播报结束
					cameraPending = true;
				}
				// The reminder is the single sound 226, started only if nothing plays; true is
				// returned either way, so this cycle's normal prompt is skipped.
				ArrayList<Integer> soundIds = new ArrayList<Integer>();
				soundIds.add(226);
				if (!playing){
					playAsync(buildSoundBytes(soundIds, null));
				}
				return flag;
			}
			flag = false;
			
			// Speed warning: 3600 * speed / 1000 is rounded to tens above 20 (24 gives 86.4, then
			// 90) and compared with the waypoint's mSpeed. When mSpeed is lower and 5000 ms have
			// passed since the last warning, sound 54 is played if the window with offset 1476 and
			// the room check allow.
			if(wayPointSeen && waypointInfo.mSpeed > 0){
				int remainSpeed = Math.round(3600 * speed / 1000);
				if (remainSpeed > 20) {
					remainSpeed = Math.round(remainSpeed / 10F) * 10;
				}
				if(waypointInfo.mSpeed < remainSpeed && System.currentTimeMillis() - lastSpeedPromptTime > 5000){
					flag = isInPlayWindow(onNaviPoint,
							onRouteIndex, speed, routeInfo, timeCache,
							playPointInfo, dis, 1476);
					if(flag){
						ArrayList<Integer> soundIds = new ArrayList<Integer>();
						soundIds.add(54);
						byte[] bytes = buildSoundBytes(soundIds, null);
						// bytes.length / 3 is the prompt length on the scale the offset argument
						// uses, the same figure other checks turn into ground distance.
						if (!isOutOfRange(onNaviPoint, playPointInfo, speed,
								onRouteIndex, points, bytes.length / 3)) {
							return false;
						}
						// The warning time moves only once room is found, even if a sound is
						// already playing and nothing starts.
						lastSpeedPromptTime = System.currentTimeMillis();
						if (!playing){
							playAsync(bytes);
						}
					}
					return flag;
				}
			}
			return flag;
		}

		// No waypoint is announced on a segment until buildDistancePrompt has produced a prompt
		// for it, which records key 999.
		if (!timeCache.containsKey(999)) {
			return false;
		}

		if (waypointInfo != null) {
			// mMyDis serves as the key that marks this waypoint announced on the segment.
			if (timeCache.containsKey(waypointInfo.mMyDis)) {
				return false;
			}
			// A waypoint on the same path index as the play point is not announced here.
			if (waypointInfo.mOnRoadIndex != playPointInfo.mRoadIndex) {
				int wayPointDis = -1;
				Point start = new Point(onNaviPoint.x, onNaviPoint.y);
				for (int i = onRouteIndex + 1; i <= waypointInfo.mOnRoadIndex; i++) {
					Point end = points.get(i);
					wayPointDis += NaviController.distance(start, end, false);
					start = end;
				}
				// Beyond 550 nothing is said; this also keeps the rounded hundred within the keys
				// 100 to 500 of fixedDistanceSoundIds.
				if (wayPointDis > 550) {
					return false;
				}

				start = new Point(onNaviPoint.x, onNaviPoint.y);
				int distance = 0;
				for (int i = onRouteIndex + 1; i <= playPointInfo.mRoadIndex; i++) {
					Point end = points.get(i);
					distance += NaviController.distance(start, end, false);
					start = end;
				}

				int minSpace;
				// While a type 1 or 5 play point is still unspoken, the waypoint must lie at least
				// 200 beyond it, and the room check in the hundred-mark branch needs more than 140
				// left instead of 20.
				if (!timeCache.containsKey(playPointInfo.mKey)
						&& (playPointInfo.mType == 1 || playPointInfo.mType == 5)) {
					if (wayPointDis - distance < 200) {
						return false;
					}
					minSpace = 120;
				} else {
					minSpace = 0;
				}

				// 离下一个点的距离
				int roundDis = wayPointDis / 100 * 100;
				float restDis = wayPointDis - roundDis - speed;
				// Under 100 away, the waypoint is announced without a number when more than 20
				// will remain after that second.
				if (roundDis == 0 && restDis > 20F) {
					// The waypoint is marked before the room check, so a failed check is not
					// retried on this segment.
					timeCache.put(waypointInfo.mMyDis,
							System.currentTimeMillis());
					ArrayList<Integer> soundIds = new ArrayList<Integer>();
					if (System.currentTimeMillis() - lastPromptTime > 5000) {
						soundIds.addAll(pendingSoundIds);
					}
					soundIds.add(30);
					
					addWayPointSounds(soundIds, waypointInfo);
					byte[] bytes = buildSoundBytes(soundIds, null);
					if (!isOutOfRange(onNaviPoint, playPointInfo, speed,
							onRouteIndex, points, bytes.length / 3)) {
						return false;
					}
					if (!playing) {
						playAsync(bytes);
						waitingWayPoint = true;
						wayPointRoadIndex = waypointInfo.mOnRoadIndex;
						wayPointPlayDis = roundDis;
					}
					return true;
				}
				// Otherwise it speaks only in the second before the distance drops below a hundred
				// mark (0 < restDis < 10), so the spoken hundred stays just under the true
				// distance; with 335 at speed 30 it says the entry for 300.
				if (restDis > 0F && restDis < 10F) {
					timeCache.put(waypointInfo.mMyDis,
							System.currentTimeMillis());
					ArrayList<Integer> soundIds = new ArrayList<Integer>();
					if (System.currentTimeMillis() - lastPromptTime > 5000) {
						soundIds.addAll(pendingSoundIds);
					}
					if (roundDis == 0) {
						soundIds.add(30);
					} else {
						soundIds.add(fixedDistanceSoundIds.get(roundDis));
					}
					addWayPointSounds(soundIds, waypointInfo);
					byte[] bytes = buildSoundBytes(soundIds, null);

					// leftDis estimates the waypoint distance left when the prompt ends; it must
					// exceed minSpace + 20, that is 20, or 140 near an unspoken turn point.
					float leftDis = wayPointDis - bytes.length / 3 * speed / 1000F;
					minSpace += 20;
					if (leftDis > minSpace) {
						if (!isOutOfRange(onNaviPoint, playPointInfo, speed,
								onRouteIndex, points, bytes.length / 3)) {
							return false;
						}
						if (!playing) {
							playAsync(bytes);
							waitingWayPoint = true;
							wayPointRoadIndex = waypointInfo.mOnRoadIndex;
							wayPointPlayDis = roundDis;
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Tells whether a waypoint-related prompt about a point playDis away can be spoken now without
	 * crowding the play point, which is dis away along the path. Camera points and points already
	 * played pass at once, and equal distances fail.
	 */
	private static boolean isInPlayWindow(Point onNaviPoint, int onRouteIndex,
			float speed, MRouteInfo routeInfo,
			Hashtable<Integer, Long> timeCache,
			MPlayPointInfo playPointInfo, int playDis, int offset) {
		if (playPointInfo.isCamera
				|| timeCache.containsKey(playPointInfo.mKey)) {
			return true;
		}
		ArrayList<Point> points = routeInfo.getLinePath();
		Point start = new Point(onNaviPoint.x, onNaviPoint.y);
		int dis = 0;
		for (int i = onRouteIndex + 1; i <= playPointInfo.mFrontPtIndex; i++) {
			Point end = points.get(i);
			dis += NaviController.distance(start, end, false);
			start = end;
		}
		dis += NaviController.distance(start, playPointInfo.mPlayPoint, false);

		// 当前点应该的播放距离
		float offsetDis = offset * speed / 1000;

		int subDis = dis - playDis;
		float winSpeed = 5 * speed;// 定义为5秒的速度
		// When the play point is nearer (subDis < 0) it fails if it lies within offsetDis plus one
		// second, or for mTurnType 1 and 5 plus six seconds; when it is farther, ordinary turn
		// types fail if the waypoint itself is within offsetDis, and types 1 and 5 also fail if
		// the play point is within offsetDis plus six seconds. E.g. speed 20, offset 1620, dis 80,
		// playDis 200 and turn type 3: 80 is not below 52.4, so it passes.
		if (subDis == 0
				|| (subDis < 0 ? ((playPointInfo.mTurnType != 1 && playPointInfo.mTurnType != 0x05) ? (dis < offsetDis + speed)
						: (offsetDis + winSpeed + speed > dis)) : ((playPointInfo.mTurnType != 1 && playPointInfo.mTurnType != 0x05) ? (playDis < offsetDis)
						: (offsetDis > playDis || offsetDis + winSpeed + speed > dis)))) {

			return false;
		}
		return true;
	}

	/**
	 * Main prompt step, run repeatedly with the matched position, speed, segment index and the
	 * path index of the vertex behind the position. It picks the first unspoken play point still
	 * ahead, gives the waypoint logic the first chance, checks the play point's distance window,
	 * builds the prompt for its mType, and starts it only if nothing is playing. Nothing happens
	 * while muted, computing or playing.
	 */
	final void playRoutePrompt(Point onNaviPoint, float speed, int segIndex,
			int onRouteIndex) {		
		if (speakMode == SPEAK_MODE_MUTE || computing || playing) {
			return;
		}
		computing = true;
		MRouteInfo routeInfo = routeController.getRouteInfo();
		if (routeInfo == null) {
			computing = false;
			return;
		}

		Vector<RouteSegInfo> routeSegInfos = routeInfo.getSegInfos();
		RouteSegInfo segInfo = routeSegInfos.get(segIndex);

		Vector<WayPointInfo> wayPoints = segInfo.mLightPois;
		boolean isNear = wayPoints != null && !wayPoints.isEmpty();
		int playSegIndex;
		// As in playSegmentPrompt, the near flag comes from the original segment while everything
		// else uses the redirect target.
		if (segInfo.mNextPlayIndex != -1) {
			playSegIndex = segInfo.mNextPlayIndex;
			segInfo = routeSegInfos.get(playSegIndex);
		} else {
			playSegIndex = segIndex;
		}

		// Actions are shifted down by 6 into the turn types addTurnSounds knows; an action of 6
		// gives type 0, which adds no turn sound.
		int turnType = segInfo.getAction() - 0x6;
		int msgType = segInfo.mMsgType;

		byte[] bytes = null;

		// The map for the play segment is created and stored here, so later puts into timeCache
		// already reach playedTimes.
		Hashtable<Integer, Long> timeCache = null;
		if (playedTimes.containsKey(playSegIndex)) {
			timeCache = playedTimes.get(playSegIndex);
		} else {
			timeCache = new Hashtable<Integer, Long>();
			playedTimes.put(playSegIndex, timeCache);
		}

		ArrayList<Point> points = routeInfo.getLinePath();
		ArrayList<MPlayPointInfo> playPointInfos = segInfo.mPlayPts;

		MPlayPointInfo playPointInfo = null;
		if (playPointInfos != null && !playPointInfos.isEmpty()) {
			int existCameraIndex = -1;
			int count = playPointInfos.size();
			// Picks the first point not yet in timeCache whose mFrontPtIndex is not behind the
			// vehicle. When that front vertex is the one behind the vehicle, the point counts only
			// while the vehicle is no farther from the vertex than the play point, except for
			// types 2 and 8; e.g. onRouteIndex 12 skips a point with front index 9 and takes one
			// with front index 12 only if not yet passed.
			for (int index = 0; index < count; index++) {
				MPlayPointInfo tempInfo = playPointInfos.get(index);
				if (!timeCache.containsKey(tempInfo.mKey)) {
					if (onRouteIndex <= tempInfo.mFrontPtIndex) {
						if (onRouteIndex == tempInfo.mFrontPtIndex) {
							Point start = points.get(onRouteIndex);
							int navDis = NaviController.distance(start,
									onNaviPoint, false);
							int pointDis = NaviController.distance(start,
									tempInfo.mPlayPoint, false);
							if (navDis <= pointDis
									|| tempInfo.mType == 2
									|| tempInfo.mType == 8) {
								existCameraIndex = index;
								break;
							}
						} else {
							existCameraIndex = index;
							break;
						}
					}
				}
			}
			if (existCameraIndex != -1) {
				playPointInfo = playPointInfos.get(existCameraIndex);
			}
		}

		if (playPointInfo == null) {
			computing = false;
			return;
		}

		// 首先判断是否要播报途经点 是否范围中 如果播报则返回
		if (playWayPointPrompt(onNaviPoint, onRouteIndex, speed, timeCache,
				playPointInfo)) {
			computing = false;
			return ;
		}
		// 总路程
		int playPointDis = 0;
		Point start = new Point(onNaviPoint.x, onNaviPoint.y);
		for (int index = onRouteIndex + 1; index <= playPointInfo.mFrontPtIndex; index++) {
			Point end = points.get(index);
			playPointDis += NaviController.distance(start, end, false);
			start = end;
		}
		playPointDis += NaviController.distance(start,
				playPointInfo.mPlayPoint, false);

		// 应该播报距离
		int playDis = playPointInfo.mPlayCode;

		// An already spoken point is normally done; only type 1 may be spoken again, after 10000
		// ms and while 20 to 30 from its play point.
		if (timeCache.containsKey(playPointInfo.mKey)) {
			if (playPointInfo.mType != 1) {
				computing = false;
				return;
			}
			if (System.currentTimeMillis()
					- timeCache.get(playPointInfo.mKey) < 10000) {
				computing = false;
				return;
			}
			if (playPointDis < 20 || playPointDis > 30) {
				computing = false;
				return;
			}
		}

		// When more than 5000 ms have passed, the lead-in ids will be prefixed, and yuliDis is the
		// ground covered while they play, 756 on the speed / 1000 scale; e.g. speed 20 gives
		// 15.12.
		float yuliDis = 0;
		boolean containsPending = false;
		if (System.currentTimeMillis() - lastPromptTime > 5000) {
			yuliDis = 756F * speed / 1000;
			containsPending = true;
		}

		// Distance expected to remain to the play point once one second has passed and the lead-in
		// has played.
		float phoneFilterOutOfRangeSub = playPointDis - speed - yuliDis;

		// Window checks: types 2 and 8 go ahead only when playPointDis - yuliDis is at most 5. A
		// non-forced type 4 is dropped when mPlayDis exceeds playPointDis by less than 20 (the sum
		// there equals playPointDis) while the next turn is over 120 away. Types other than 1, 4,
		// 5 and 7 go ahead only while phoneFilterOutOfRangeSub lies in (-speed/4, speed]; at speed
		// 20 with no lead-in that means playPointDis above 15 and up to 40.
		if (playPointInfo.mType != 2
				&& playPointInfo.mType != 8) {
			if (playPointInfo.mType == 4) {
				if (!playPointInfo.isForcePlay) {
					// No sound list is passed, so getNextTurnDistance only measures; on the last
					// segment it reports Integer.MAX_VALUE and the over-120 test holds.
					int nextTurnDis = getNextTurnDistance(routeSegInfos, segIndex,
							null, false);

					if ((playPointInfo.mPlayDis - (phoneFilterOutOfRangeSub + speed + yuliDis)) < 20
							&& nextTurnDis > 120) {
						computing = false;
						return;
					}
				}
			} else if (playPointInfo.mType != 1
					&& playPointInfo.mType != 5 && playPointInfo.mType != 7
					&& (phoneFilterOutOfRangeSub <= -speed / 4
							|| phoneFilterOutOfRangeSub > speed)) {// 偏航已过去的或者距离大于一秒的
				computing = false;
				return;
			}
		} else if (playPointDis - yuliDis > 5F) {
			computing = false;
			return;
		}
		ArrayList<Integer> soundIds = new ArrayList<Integer>(); 

		if (containsPending) {
			soundIds.addAll(pendingSoundIds);
		}
		// Type 2 speaks id 0 after any lead-in.
		if (playPointInfo.mType == 2) {
			soundIds.add(0);
			bytes = buildSoundBytes(soundIds, null);
		} else if (playPointInfo.mType == 8) {
			// Type 8 speaks only while a waypoint wait is open; otherwise it is marked played and
			// lastPromptTime is set without sound. When spoken, the speed is rounded as in the
			// speed warning, the wait ends, and the prompt is 147 plus the speed id, or nothing if
			// the speed has no entry.
			if (!waitingWayPoint) {
				timeCache.put(playPointInfo.mKey, System.currentTimeMillis());
				playedTimes.put(playSegIndex, timeCache);
				lastPromptTime = System.currentTimeMillis();
				computing = false;
				return;
			}
			int remainSpeed = Math.round(3600 * speed / 1000);
			if (remainSpeed > 20) {
				remainSpeed = Math.round(remainSpeed / 10F) * 10;
			}
			resetPlayState();

			if (speedSoundIds.containsKey(remainSpeed)) {
				soundIds.add(147);
				soundIds.add(speedSoundIds.get(remainSpeed));
				bytes = buildSoundBytes(soundIds, null);
			}
		} else if (playPointInfo.mType == 3) {
			// Type 3 uses the same pair 45, 125 that buildDistancePrompt uses beyond 20000.
			soundIds.add(45);
			soundIds.add(125);
			bytes = buildSoundBytes(soundIds, null);
		} else if (playPointInfo.mType == 4) {
			// Type 4 hands buildDistancePrompt the distance from the current position through the
			// vertices from fix to the maneuver vertex, less one second of travel and the lead-in;
			// fix is never before the next vertex.
			int fix = playPointInfo.mFrontPtIndex;
			int endIndex = segInfo.mManuverIndex;
			int tempDis;
			if ((onRouteIndex + 1) > playPointInfo.mFrontPtIndex) {
				fix = onRouteIndex + 1;
			}

			start = new Point(onNaviPoint.x, onNaviPoint.y);
			tempDis = 0;
			for (int index = fix; index <= endIndex; index++) {
				Point end = points.get(index);
				tempDis += NaviController.distance(start, end, false);
				start = end;
			}

			bytes = buildDistancePrompt(tempDis - speed - yuliDis, playSegIndex, routeInfo, speed,
					playPointInfo.isPlayRoadName, isNear);
		} else if (playPointInfo.mType == 5) {
			// Type 5 says 230 when isNear, else 30, then the play point's mTurnType; msgType 0x08
			// swaps in turn type 7.
			if (isNear) {
				soundIds.add(230);
			} else {
				soundIds.add(30);
			}

			ArrayList<Integer> tempSoundIds = new ArrayList<Integer>();
			if (msgType != 0x08) {
				addTurnSounds(tempSoundIds, playPointInfo.mTurnType, false,
						false);
			} else {
				addTurnSounds(tempSoundIds, 7, false, false);
			}
			ArrayList<Integer> promptSoundIds = new ArrayList<Integer>();
			promptSoundIds.addAll(soundIds);
			promptSoundIds.addAll(tempSoundIds);
			bytes = buildSoundBytes(promptSoundIds, null);
			if (bytes != null) {
				// The prompt is kept only once its ground length reaches the play point, and if it
				// overshoots by more than 15 the 230 or 30 id is dropped and checked again; e.g.
				// speed 20 and 24000 bytes give 160 against 150 - 15.12 = 134.88, an overshoot of
				// 25.12, so the shorter form is tried.
				float promptDis = bytes.length / 3 * speed / 1000;
				if (playPointDis - yuliDis < promptDis) {
					if (promptDis - playPointDis + yuliDis > 15) {
						promptSoundIds.clear();
						if (containsPending) {
							promptSoundIds.addAll(pendingSoundIds);
						}
						promptSoundIds.addAll(tempSoundIds);
						bytes = buildSoundBytes(promptSoundIds, null);
						if (bytes != null) {
							promptDis = bytes.length / 3 * speed / 1000;
							if ((playPointDis - yuliDis) < promptDis
									&& ((yuliDis + (promptDis - playPointDis)) > 15)) {
								bytes = null;
							}
						}
					}
				} else {
					bytes = null;
				}
			}
		} else if (playPointInfo.mType != 6 && playPointInfo.mType != 7) {
			// Remaining types measure distanceToTurn: phoneFilterOutOfRangeSub plus the path from
			// the play point to the maneuver vertex. A next-turn part is built only when that plus
			// one second and the lead-in is under 1000.
			start = new Point(playPointInfo.mPlayPoint.x,
					playPointInfo.mPlayPoint.y);
			float distanceToTurn = phoneFilterOutOfRangeSub;
			for (int index = playPointInfo.mFrontPtIndex + 1; index <= segInfo.mManuverIndex; index++) {
				Point end = points.get(index);
				distanceToTurn += NaviController.distance(start, end, false);
				start = end;
			}

			byte[] nextTurnBytes = null;

			if (distanceToTurn + speed + yuliDis < 1000) {
				nextTurnBytes = buildNextTurnPrompt(routeSegInfos, playSegIndex,
						msgType, speed);
			}

			// Types other than 1 say the distance entry for mPlayCode, then the turn with
			// road-name speech, sign road preferred; msgType 0x07 replaces the turn with the
			// single id 0x86 and no road name, and 0x08 uses turn type 7. fitPrompt then joins the
			// next-turn part and shortens the result to fit distanceToTurn.
			if (playPointInfo.mType != 1) {
				soundIds.add(distanceSoundIds.get(playDis));
				byte[] signBytes = null;
				byte[] nextRoadBytes = null;
				byte[] roadNameBytes = null;

				if (playPointInfo.isPlayRoadName) {
					String nextRoadName = segInfo.getNextRoadName();
					String signRoadName = segInfo.mSignRoad;
					nextRoadBytes = routeController.getTtsData(nextRoadName);
					signBytes = routeController.getTtsData(signRoadName);
					if (signBytes != null) {
						roadNameBytes = signBytes;
					} else if (nextRoadBytes != null) {
						roadNameBytes = nextRoadBytes;
					}
				}
				ArrayList<Integer> tempSoundIds = new ArrayList<Integer>();
				if (msgType == 0x07) {
					tempSoundIds.clear();
					tempSoundIds.add(0x86);
					roadNameBytes = null;
				} else if (msgType != 0x08) {
					addTurnSounds(tempSoundIds, turnType, nextRoadBytes != null,
							signBytes != null);
				} else {
					addTurnSounds(tempSoundIds, 7, nextRoadBytes != null, signBytes != null);
				}
				ArrayList<Integer> distanceTurnSoundIds = new ArrayList<Integer>();
				distanceTurnSoundIds.addAll(soundIds);
				distanceTurnSoundIds.addAll(tempSoundIds);

				byte[] promptBytes = buildSoundBytes(distanceTurnSoundIds, roadNameBytes);
				if (nextTurnBytes != null) {
					concatBytes(promptBytes, nextTurnBytes);
				}
				bytes = fitPrompt(promptBytes, nextTurnBytes, speed, distanceToTurn,
						roadNameBytes, tempSoundIds, soundIds, msgType,
						turnType);
			} else if (!(phoneFilterOutOfRangeSub > 200F)) {
				ArrayList<Integer> nearSoundIds = new ArrayList<Integer>();
				if (isNear) {
					nearSoundIds.add(230);
				} else {
					nearSoundIds.add(30);
				}
				Vector<RouteSegInfo> playSegInfos = routeInfo.getSegInfos();
				RouteSegInfo playSegInfo = playSegInfos.get(playSegIndex);
				int playTurnType = playSegInfo.getAction() - 0x6;
				int playMsgType = playSegInfo.mMsgType;
				byte[] signBytes = null;
				byte[] nextRoadBytes = null;
				byte[] roadNameBytes = null;
				if (playPointInfo.isPlayRoadName) {
					String nextRoadName = playSegInfo.getNextRoadName();
					String signRoadName = playSegInfo.mSignRoad;
					nextRoadBytes = routeController.getTtsData(nextRoadName);
					signBytes = routeController.getTtsData(signRoadName);
					if (signBytes != null) {
						roadNameBytes = signBytes;
					} else if (nextRoadBytes != null) {
						roadNameBytes = nextRoadBytes;
					}
				}
				ArrayList<Integer> turnSoundIds = new ArrayList<Integer>();
				if (playMsgType == 0x07) {
					turnSoundIds.clear();
					turnSoundIds.add(0x86);
					roadNameBytes = null;
				} else if (playMsgType != 0x08) {
					addTurnSounds(turnSoundIds, playTurnType, nextRoadBytes != null,
							signBytes != null);
				} else {
					addTurnSounds(turnSoundIds, 7, nextRoadBytes != null, signBytes != null);
				}
				ArrayList<Integer> promptSoundIds = new ArrayList<Integer>();
				promptSoundIds.addAll(soundIds);
				promptSoundIds.addAll(nearSoundIds);
				promptSoundIds.addAll(turnSoundIds);
				byte[] promptBytes = buildSoundBytes(promptSoundIds, roadNameBytes);
				if (promptBytes != null) {
					bytes = concatBytes(promptBytes, nextTurnBytes);
					float promptDis = bytes.length / 3 * speed / 1000;
					float fitDis;
					// fitDis is the ground length expected for the chosen prompt, capped at 200.
					// Over 200, parts are dropped in order: the road name, then the 230 or 30 id
					// and lead-in; with a next turn within 100 only the road name may go,
					// otherwise the next-turn part is rebuilt with its distance, then without,
					// then the road name goes. When nothing fits, fitDis falls back to mPlayDis +
					// 15 or the main part's own length.
					if (promptDis > 200F) {
						if (nextTurnBytes == null) {
							if (roadNameBytes != null) {
								turnSoundIds.clear();
								if (playMsgType != 0x08) {
									addTurnSounds(turnSoundIds, playTurnType, false, false);
								} else {
									addTurnSounds(turnSoundIds, 7, false, false);
								}
								promptSoundIds.clear();
								promptSoundIds.addAll(soundIds);
								promptSoundIds.addAll(nearSoundIds);
								promptSoundIds.addAll(turnSoundIds);
								bytes = buildSoundBytes(promptSoundIds, null);
								float shortDis = bytes.length / 3 * speed / 1000;
								if (shortDis > 200F) {
									promptSoundIds.clear();
									promptSoundIds.addAll(soundIds);
									promptSoundIds.addAll(turnSoundIds);
									bytes = buildSoundBytes(turnSoundIds, null);
									fitDis = playPointInfo.mPlayDis + 15;
								} else {
									fitDis = Math.min(200F, shortDis);
								}
							} else {
								promptSoundIds.clear();
								promptSoundIds.addAll(soundIds);
								promptSoundIds.addAll(turnSoundIds);
								bytes = buildSoundBytes(turnSoundIds, null);
								fitDis = playPointInfo.mPlayDis + 15;
							}
						} else {
							ArrayList<Integer> nextTurnSoundIds = new ArrayList<Integer>();
							if (getNextTurnDistance(playSegInfos, playSegIndex, nextTurnSoundIds, true) < 100) {
								if (roadNameBytes != null) {
									turnSoundIds.clear();
									if (playMsgType != 0x08) {
										addTurnSounds(turnSoundIds, playTurnType, false, false);
									} else {
										addTurnSounds(turnSoundIds, 7, false, false);
									}
									promptSoundIds.clear();
									promptSoundIds.addAll(soundIds);
									promptSoundIds.addAll(nearSoundIds);
									promptSoundIds.addAll(turnSoundIds);
									promptBytes = buildSoundBytes(promptSoundIds, null);
									bytes = concatBytes(promptBytes, nextTurnBytes);
									fitDis = Math.min(200F, bytes.length / 3 * speed / 1000);
								} else {
									fitDis = 0F;
								}
							} else {
								nextTurnBytes = buildSoundBytes(nextTurnSoundIds, null);
								bytes = concatBytes(promptBytes, nextTurnBytes);
								float shortDis = bytes.length / 3 * speed / 1000;
								if (!(shortDis > 200F)) {
									fitDis = Math.min(200F, shortDis);
								} else {
									nextTurnSoundIds.clear();
									getNextTurnDistance(playSegInfos, playSegIndex, nextTurnSoundIds, false);
									nextTurnBytes = buildSoundBytes(nextTurnSoundIds, null);
									bytes = concatBytes(promptBytes, nextTurnBytes);
									float shorterDis = bytes.length / 3 * speed / 1000;
									if (!(shorterDis > 200F)) {
										fitDis = Math.min(200F, shorterDis);
									} else if (roadNameBytes != null) {
										turnSoundIds.clear();
										if (playMsgType != 0x08) {
											addTurnSounds(turnSoundIds, playTurnType, false, false);
										} else {
											addTurnSounds(turnSoundIds, 7, false, false);
										}
										promptSoundIds.clear();
										promptSoundIds.addAll(soundIds);
										promptSoundIds.addAll(nearSoundIds);
										promptSoundIds.addAll(turnSoundIds);
										promptBytes = buildSoundBytes(promptSoundIds, null);
										bytes = concatBytes(promptBytes, nextTurnBytes);
										float shortestDis = bytes.length / 3 * speed / 1000;
										if (!(shortestDis > 200F)) {
											fitDis = Math.min(200F, shortestDis);
										} else {
											promptDis = promptBytes.length / 3 * speed / 1000;
											fitDis = Math.min(200F, promptDis);
										}
									} else {
										promptDis = promptBytes.length / 3 * speed / 1000;
										fitDis = Math.min(200F, promptDis);
									}
								}
							}
						}
					} else {
						fitDis = Math.min(200F, promptDis);
					}
					// Unless phoneFilterOutOfRangeSub is within 15 of fitDis, the prompt must fit
					// 10 short of the point: if shorter than that room it is held back for a later
					// call, if it overshoots by up to 15 it stays, and beyond that it is cut to
					// the part without the next turn, or to 30 plus the turn when a road name was
					// used, then to the turn alone, or dropped. E.g. speed 15 and 30000 bytes give
					// 150: at 160 it plays, at 200 it waits, at 120 it is cut.
					if (!(Math.abs(phoneFilterOutOfRangeSub - fitDis) < 15F) && bytes != null) {
						float availableDis = phoneFilterOutOfRangeSub - 10F;
						float bytesDis = bytes.length / 3 * speed / 1000;
						if (availableDis < bytesDis) {
							if (bytesDis - availableDis > 15F) {
								if (nextTurnBytes != null) {
									float promptBytesDis = promptBytes.length / 3 * speed / 1000;
									if (availableDis < promptBytesDis && promptBytesDis - availableDis > 15F) {
										soundIds.clear();
										if (playMsgType != 0x08) {
											addTurnSounds(soundIds, playTurnType, false, false);
										} else {
											addTurnSounds(soundIds, 7, false, false);
										}
										promptBytes = buildSoundBytes(soundIds, null);
										float turnDis = promptBytes.length / 3 * speed / 1000;
										if (availableDis < turnDis && turnDis - availableDis > 15F) {
											bytes = null;
										} else {
											bytes = promptBytes;
										}
									} else {
										bytes = promptBytes;
									}
								} else if (roadNameBytes != null) {
									soundIds.clear();
									soundIds.add(30);
									if (playMsgType != 0x08) {
										addTurnSounds(soundIds, playTurnType, false, false);
									} else {
										addTurnSounds(soundIds, 7, false, false);
									}
									promptBytes = buildSoundBytes(soundIds, null);
									float promptBytesDis = promptBytes.length / 3 * speed / 1000;
									if (availableDis < promptBytesDis && promptBytesDis - availableDis > 15F) {
										soundIds.clear();
										if (playMsgType != 0x08) {
											addTurnSounds(soundIds, playTurnType, false, false);
										} else {
											addTurnSounds(soundIds, 7, false, false);
										}
										promptBytes = buildSoundBytes(soundIds, null);
										float turnDis = promptBytes.length / 3 * speed / 1000;
										if (availableDis < turnDis && turnDis - availableDis > 15F) {
											bytes = null;
										} else {
											bytes = promptBytes;
										}
									} else {
										bytes = promptBytes;
									}
								} else {
									soundIds.clear();
									if (playMsgType != 0x08) {
										addTurnSounds(soundIds, playTurnType, false, false);
									} else {
										addTurnSounds(soundIds, 7, false, false);
									}
									promptBytes = buildSoundBytes(soundIds, null);
									float turnDis = promptBytes.length / 3 * speed / 1000;
									if (availableDis < turnDis && turnDis - availableDis > 15F) {
										promptBytes = null;
									}
									bytes = promptBytes;
								}
							}
						} else {
							bytes = null;
						}
					}
					if (bytes != null) {
						Hashtable<Integer, Long> playTimeCache;
						if (playedTimes.containsKey(playSegIndex)) {
							playTimeCache = playedTimes.get(playSegIndex);
						} else {
							playTimeCache = new Hashtable<Integer, Long>();
						}
						// Key 50 is recorded for the segment, as buildDistancePrompt does for its
						// short-range prompts.
						playTimeCache.put(50, System.currentTimeMillis());
						playedTimes.put(playSegIndex, playTimeCache);
					}
				} else {
					bytes = null;
				}
			} else {
				bytes = null;
			}
		} else {
			// Types 6 and 7 announce the controller's current waypoint and, once a prompt exists,
			// open the waypoint wait with the play point's mPlayCode as the announced distance.
			WayPointInfo waypointInfo = routeController.getCurrentWptInfo();
			if (waypointInfo == null) {
				computing = false;
				return;
			}
			// Type 6 says the fixed-distance entry for mPlayCode; type 7 says 30 and is kept only
			// when its ground length reaches the point with at most 15 overshoot, as type 5 is.
			if (playPointInfo.mType == 6) {
				soundIds.add(fixedDistanceSoundIds.get(playPointInfo.mPlayCode));
				addWayPointSounds(soundIds, waypointInfo);
				bytes = buildSoundBytes(soundIds, null);
			} else {
				soundIds.add(30);
				addWayPointSounds(soundIds, waypointInfo);
				bytes = buildSoundBytes(soundIds, null);
				float promptDis = bytes.length / 3 * speed / 1000;
				if (!(playPointDis - yuliDis < promptDis)
						|| yuliDis + (promptDis - playPointDis) > 15F) {
					bytes = null;
				}
			}
			if (bytes != null) {
				waitingWayPoint = true;
				wayPointRoadIndex = waypointInfo.mOnRoadIndex;
				wayPointPlayDis = playDis;
			}
		}

		// The point is marked as spoken even if a sound started in the meantime and nothing plays;
		// lastPromptTime moves only when playback begins here.
		if (bytes != null) {
			timeCache.put(playPointInfo.mKey, System.currentTimeMillis());
			playedTimes.put(playSegIndex, timeCache);
			if (!playing) {
				playAsync(bytes);
				lastPromptTime = System.currentTimeMillis();
			}
		}
		computing = false;
	}

	/**
	 * Builds a distance-and-turn prompt for a distance already reduced for the lead-in, or returns
	 * null when nothing fits. Over 20000 it says 45, 125; from 1000 a kilometre entry; from 150 a
	 * rounded hundred; under 150 only the 230 or 30 id, or nothing under 50. It records key 999
	 * for the segment whenever it produces a prompt, and key 50 in the short-range cases.
	 */
	private byte[] buildDistancePrompt(float distance, int segIndex,
			MRouteInfo routeInfo, float speed, boolean isPlayRoadName,
			boolean isNear) {
		Vector<RouteSegInfo> routeSegInfos = routeInfo.getSegInfos();
		RouteSegInfo segInfo = routeSegInfos.get(segIndex);

		// This local list hides the static table of the same name, hence the qualified
		// SpeakerManager.distanceSoundIds below; it always starts with the lead-in ids.
		ArrayList<Integer> distanceSoundIds = new ArrayList<Integer>();
		distanceSoundIds.addAll(pendingSoundIds);

		int turnType = segInfo.getAction() - 0x6;
		int msgType = segInfo.mMsgType;
		String nextRoadName = segInfo.getNextRoadName();
		String signRoadName = segInfo.mSignRoad;
		byte[] nextRoadBytes = null;

		Hashtable<Integer, Long> timeCache = null;
		if (playedTimes.containsKey(segIndex)) {
			timeCache = playedTimes.get(segIndex);
		} else {
			timeCache = new Hashtable<Integer, Long>();
		}
		byte[] bytes = null;
		boolean skipDistancePrompt = false;
		// Worked keys: 12345 gives 12.0, 4700 gives 9 halves = 4.5, 1450 gives 14 tenths = 1.4,
		// and 456 in the last branch gives 400.
		if (distance <= 20F * 1000F) {
			if (distance >= 10F * 1000F) {
				float mainPart = (float) ((int) (distance / 1000));
				distanceSoundIds.add(kilometerSoundIds.get(mainPart));
			} else if (distance >= 3F * 1000F) {
				float mainPart = (float) ((int) (distance / 500)) * 5F / 10F;
				distanceSoundIds.add(kilometerSoundIds.get(mainPart));
			} else if (distance >= 1F * 1000F) {
				float mainPart = (int) distance * 10 / 1000 / 10F;
				distanceSoundIds.add(kilometerSoundIds.get(mainPart));
			} else if (distance < 150F) {
				skipDistancePrompt = true;
				if (distance < 50F) {
					distanceSoundIds.clear();
				} else if (isNear) {
					distanceSoundIds.add(230);
				} else {
					distanceSoundIds.add(30);
				}
				timeCache.put(50, System.currentTimeMillis());
				playedTimes.put(segIndex, timeCache);
			} else {
				int roundedDistance = (int) distance / 100 * 100;
				distanceSoundIds.add(SpeakerManager.distanceSoundIds.get(roundedDistance));
			}

			// With nearby light points, anything between 20 and 200 is replaced by the single id
			// 230, dropping the lead-in.
			if (isNear) {
				if (distance > 20F && distance < 200F) {
					distanceSoundIds.clear();
					distanceSoundIds.add(230);
				}
			}
			// Under 1000 a next-turn part may follow. In the skip case, a next turn within 100 is
			// chained directly after the short prompt and the turn, and that result is final.
			// Otherwise buildNextTurnPrompt supplies the next-turn part, the skip is undone, and
			// the full prompt is assembled below.
			if (distance < 1F * 1000F) {
				if (skipDistancePrompt) {
					ArrayList<Integer> nextTurnDistanceSoundIds = new ArrayList<Integer>();

					int nextTurnDis = getNextTurnDistance(routeSegInfos,
							segIndex, nextTurnDistanceSoundIds, false);

					if (nextTurnDis < 100) {
						ArrayList<Integer> turnSoundIds = new ArrayList<Integer>();
						if (msgType != 0x08) {
							addTurnSounds(turnSoundIds, turnType, false, false);
						} else {
							addTurnSounds(turnSoundIds, 7, false, false);
						}
						ArrayList<Integer> soundIds = new ArrayList<Integer>();
						soundIds.clear();
						soundIds.addAll(distanceSoundIds);
						soundIds.addAll(turnSoundIds);
						soundIds.addAll(nextTurnDistanceSoundIds);
						bytes = buildSoundBytes(soundIds, null);
					}
				}
				if (bytes == null) {
					skipDistancePrompt = false;
					bytes = buildNextTurnPrompt(routeSegInfos, segIndex,
							msgType, speed);
				}
			}
			// Road-name speech is added when isPlayRoadName, sign road first, and fitPrompt
			// shortens the prompt to fit distance; msgType 0x07 uses id 0x86 with no road name and
			// 0x08 uses turn type 7.
			if (!skipDistancePrompt) {

				byte[] signBytes = null;
				byte[] roadNameBytes = null;
				if (isPlayRoadName) {
					nextRoadBytes = routeController.getTtsData(nextRoadName);
					signBytes = routeController.getTtsData(signRoadName);
					if (signBytes != null) {
						roadNameBytes = signBytes;
					} else if (nextRoadBytes != null) {
						roadNameBytes = nextRoadBytes;
					}
				}

				ArrayList<Integer> turnSoundIds = new ArrayList<Integer>();
				if (msgType == 0x07) {
					turnSoundIds.clear();
					turnSoundIds.add(0x86);
					roadNameBytes = null;
				} else if (msgType != 0x08) {
					addTurnSounds(turnSoundIds, turnType,
							nextRoadBytes != null, signBytes != null);
				} else {
					addTurnSounds(turnSoundIds, 7,
							nextRoadBytes != null, signBytes != null);
				}
				ArrayList<Integer> soundIds = new ArrayList<Integer>();
				soundIds.addAll(distanceSoundIds);
				soundIds.addAll(turnSoundIds);

				bytes = fitPrompt(buildSoundBytes(soundIds, roadNameBytes),
						bytes, speed, distance, roadNameBytes,
						turnSoundIds, distanceSoundIds, msgType, turnType);
			}

			// When nothing fit and the distance is between 15 and 100, a last form of lead-in plus
			// turn is returned without a length check, and keys 50 and 999 are recorded even if
			// building failed.
			if (bytes == null) {
				if (distance > 15F && distance < 100F) {
					distanceSoundIds.clear();
					distanceSoundIds.addAll(pendingSoundIds);

					ArrayList<Integer> turnSoundIds = new ArrayList<Integer>();
					if (msgType != 0x08) {
						addTurnSounds(turnSoundIds, turnType, false, false);
					} else {

						addTurnSounds(turnSoundIds, 7, false, false);
					}
					ArrayList<Integer> soundIds = new ArrayList<Integer>();
					soundIds.addAll(distanceSoundIds);
					soundIds.addAll(turnSoundIds);
					bytes = buildSoundBytes(soundIds, null);
					timeCache.put(50, System.currentTimeMillis());
					timeCache.put(999, System.currentTimeMillis());
					playedTimes.put(segIndex, timeCache);
					return bytes;
				}
			}
		} else {
			distanceSoundIds.add(45);
			distanceSoundIds.add(125);
			bytes = buildSoundBytes(distanceSoundIds, null);
		}
		if (bytes != null) {
			timeCache.put(999, System.currentTimeMillis());
			playedTimes.put(segIndex, timeCache);
		}
		return bytes;
	}

	/**
	 * Fits prompt plus nextTurnBytes into distanceToTurn, measured as bytes.length / 3 * speed /
	 * 1000. If too long it tries in order: without road name but with the next turn, then without
	 * the next turn, then lead-in plus turn, returning null when even that is too long.
	 * turnSoundIds is cleared and refilled in place, so the caller's list changes.
	 */
	private byte[] fitPrompt(byte[] prompt, byte[] nextTurnBytes, float speed,
			float distanceToTurn, byte[] signBytes,
			ArrayList<Integer> turnSoundIds,
			ArrayList<Integer> distanceSoundIds, int msgType, int turnType) {
		byte[] bytes = concatBytes(prompt, nextTurnBytes);
		float playDis = bytes.length / 3 * speed / 1000;

		ArrayList<Integer> soundIds = new ArrayList<Integer>();

		// E.g. speed 20 and 45000 bytes give 15000 * 20 / 1000 = 300, too long for 250 to the
		// turn.
		if (distanceToTurn < playDis) {// 不满足着陆条件 者调整输出
			boolean needChange = true;
			byte[] shortPrompt;

			if (signBytes != null) {
				turnSoundIds.clear();

				if (msgType != 0x08) {
					addTurnSounds(turnSoundIds, (int) turnType, false, false);
				} else {
					addTurnSounds(turnSoundIds, 7, false, false);
				}
				soundIds.clear();
				soundIds.addAll(distanceSoundIds);
				soundIds.addAll(turnSoundIds);
				shortPrompt = buildSoundBytes(soundIds, null);
				bytes = concatBytes(shortPrompt, nextTurnBytes);
				if (distanceToTurn > bytes.length / 3 * speed / 1000) {
					needChange = false;
				}
			} else {
				shortPrompt = prompt;
			}

			if (needChange) {
				boolean stillTooLong = true;
				if (nextTurnBytes != null) {
					if (distanceToTurn > shortPrompt.length / 3 * speed / 1000) {
						stillTooLong = false;
					}
					bytes = shortPrompt;
				}

				if (stillTooLong) {
					boolean resultFlag = true;

					if (signBytes != null) {
						turnSoundIds.clear();

						if (msgType != 0x08) {
							addTurnSounds(turnSoundIds, (int) turnType, false, false);
						} else {
							addTurnSounds(turnSoundIds, 7, false, false);
						}
						soundIds.clear();
						soundIds.addAll(distanceSoundIds);
						soundIds.addAll(turnSoundIds);
						bytes = buildSoundBytes(soundIds, null);
						if (distanceToTurn > bytes.length / 3 * speed / 1000) {
							resultFlag = false;
						}
					}
					if (resultFlag) {
						turnSoundIds.clear();

						if (msgType != 0x08) {
							addTurnSounds(turnSoundIds, (int) turnType, false, false);
						} else {
							addTurnSounds(turnSoundIds, 7, false, false);
						}
						soundIds.clear();
						soundIds.addAll(pendingSoundIds);
						soundIds.addAll(turnSoundIds);
						bytes = buildSoundBytes(soundIds, null);
						if (distanceToTurn < bytes.length / 3 * speed / 1000) {
							bytes = null;
						}
					}
				}
			}
		}
		return bytes;
	}

	/**
	 * Measures from the end of segIndex to the next announced turn: the getDistance() of each
	 * segment after segIndex through the next one, or through its mNextPlayIndex target, less that
	 * target's leaveDis. With a sound list it appends 154, the rounded hundred when the flag is
	 * set and 100 < dis <= 1000, and the turn, using type 4 for msgType 0x08.
	 */
	private int getNextTurnDistance(Vector<RouteSegInfo> routeSegInfos,
			int segIndex, ArrayList<Integer> soundIds,
			boolean isNearThanOneKilometer) {
		if (segIndex < routeSegInfos.size() - 1) {
			int nextSegIndex = segIndex + 1;
			RouteSegInfo nextRouteSegInfo = routeSegInfos.get(nextSegIndex);

			if (nextRouteSegInfo.mNextPlayIndex != -1) {
				nextSegIndex = nextRouteSegInfo.mNextPlayIndex;
				nextRouteSegInfo = routeSegInfos
						.get(nextRouteSegInfo.mNextPlayIndex);
			}

			int dis = 0;
			for (int index = segIndex + 1; index <= nextSegIndex; index++) {
				dis += routeSegInfos.get(index).getDistance();
			}
			// E.g. a redirect two segments ahead with distances 200 and 150 and leaveDis 30 gives
			// 320.
			dis -= nextRouteSegInfo.leaveDis;
			if (soundIds == null) {
				return dis;
			}
			int turnType = nextRouteSegInfo.getAction() - 0x6;
			int msgType = nextRouteSegInfo.mMsgType;

			soundIds.add(154);

			if (isNearThanOneKilometer && dis > 100 && dis <= 1000) {
				int roundDis = dis / 100 * 100;
				soundIds.add(distanceSoundIds.get(roundDis));
			}

			if (msgType != 0x08) {
				addTurnSounds(soundIds, turnType, false, false);
			} else {
				addTurnSounds(soundIds, 4, false, false);
			}
			return dis;
		}
		// On the last segment there is no next turn, so callers' over-120 test holds and their
		// under-100 tests fail.
		return Integer.MAX_VALUE;
	}

	/**
	 * Builds the part about the turn after this segment, or null. The distance is measured as in
	 * getNextTurnDistance; a next segment with mMsgType 0 gives null, a current msgType 0x07 gives
	 * the next turn alone at any distance, and beyond 500 nothing is said.
	 */
	private byte[] buildNextTurnPrompt(Vector<RouteSegInfo> routeSegInfos,
			int segIndex, int msgType, float speed) {
		byte[] roadNameBytes = null;
		if (segIndex < routeSegInfos.size() - 1) {
			int nextSegIndex = segIndex + 1;
			RouteSegInfo nextRouteSegInfo = routeSegInfos.get(nextSegIndex);

			if (nextRouteSegInfo.mNextPlayIndex != -1) {
				nextSegIndex = nextRouteSegInfo.mNextPlayIndex;
				nextRouteSegInfo = routeSegInfos
						.get(nextRouteSegInfo.mNextPlayIndex);
			}

			int dis = 0;
			for (int index = segIndex + 1; index <= nextSegIndex; index++) {
				dis += routeSegInfos.get(index).getDistance();
			}
			dis -= nextRouteSegInfo.leaveDis;
			int turnType2NoWallking = nextRouteSegInfo.getAction() - 0x6;
			int nextMsgType = nextRouteSegInfo.mMsgType;

			// 无效转向
			if (nextMsgType == 0) {
				return null;
			}
			if (msgType == 0x07) {
				// 只播放转向
				ArrayList<Integer> turnSoundIds = new ArrayList<Integer>();
				addTurnSounds(turnSoundIds, turnType2NoWallking, false, false);
				return buildSoundBytes(turnSoundIds, null);
			}
			if (dis > 500) {
				return null;
			}

			// yuli is the faster of the next segment's average speed, getDistance() / getTime(),
			// and the current speed; e.g. 300 over 20 gives 15, so restDis is dis - 75 at speed
			// 10.
			float yuli = Math.max((float) nextRouteSegInfo.getDistance()
					/ nextRouteSegInfo.getTime(), speed);
			float restDis = dis - yuli * 5F;

			// veryNear is true when dis < 5 * speed or dis < 100.
			boolean veryNear = !(!(dis - 5F * speed < 0F) && dis >= 100);

			// The part is built when the turn is within five seconds at yuli, under 300, or
			// veryNear; except when veryNear it also needs some road-name speech, else null.
			if (restDis < 0F || dis < 300 || veryNear) {
				String nextRoadName = nextRouteSegInfo.getNextRoadName();
				String signRoadName = nextRouteSegInfo.mSignRoad;
				byte[] nextRoadBytes = routeController.getTtsData(nextRoadName);
				byte[] signBytes = routeController.getTtsData(signRoadName);
				if (!veryNear && nextRoadBytes == null
						&& signBytes == null) {
					return null;
				}

				ArrayList<Integer> soundIds = new ArrayList<Integer>();
				soundIds.add(154);
				// dis is at most 500 here, so only the entries for 100 to 500 can be chosen.
				if (dis > 100 && dis <= 1000) {
					int roundDis = dis / 100 * 100;
					soundIds.add(distanceSoundIds.get(roundDis));
				}

				// For a next segment with msgType 0x08, turn type 4 is used and only the next road
				// name can follow.
				if (nextMsgType != 0x08) {
					if (signBytes != null) {
						roadNameBytes = signBytes;
					} else if (nextRoadBytes != null) {
						roadNameBytes = nextRoadBytes;
					}
					addTurnSounds(soundIds, turnType2NoWallking,
							nextRoadBytes != null, signBytes != null);
					return buildSoundBytes(soundIds, roadNameBytes);
				}
				addTurnSounds(soundIds, 4, nextRoadBytes != null, false);
				return buildSoundBytes(soundIds, nextRoadBytes);
			}
		}
		return null;
	}

	/**
	 * Adds the ids for a waypoint's mType; types 1, 2 and 4 also add 150 and the speed id when
	 * mSpeed is a key of speedSoundIds as it stands. Returns false, adding nothing, for 5, 7, 8
	 * and types without a case.
	 */
	private static boolean addWayPointSounds(ArrayList<Integer> soundIds,
			WayPointInfo waypointInfo) {
		switch (waypointInfo.mType) {
		case 1:
			soundIds.add(148);
			if (speedSoundIds.containsKey(waypointInfo.mSpeed)) {
				soundIds.add(150);
				soundIds.add(speedSoundIds.get(waypointInfo.mSpeed));
			}
			break;
		case 2:
			soundIds.add(48);
			if (speedSoundIds.containsKey(waypointInfo.mSpeed)) {
				soundIds.add(150);
				soundIds.add(speedSoundIds.get(waypointInfo.mSpeed));
			}
			break;
		case 3:
			soundIds.add(146);
			soundIds.add(81);
			break;
		case 4:
			soundIds.add(78);
			if (speedSoundIds.containsKey(waypointInfo.mSpeed)) {
				soundIds.add(150);
				soundIds.add(speedSoundIds.get(waypointInfo.mSpeed));
			}
			break;
		case 5:
		case 7:
		case 8:
		default:
			return false;
		case 6:
			soundIds.add(145);
			break;
		case 9:
			soundIds.add(58);
			soundIds.add(88);
			break;
		case 11:
			soundIds.add(16);
			soundIds.add(111);
			break;
		case 10:
			soundIds.add(20);
			soundIds.add(124);
		}
		return true;
	}

	/**
	 * Each id is read from /res/sound/<id>.mp3 and the raw bytes appended in list order, with the
	 * road-name speech bytes last. Any failure, such as a missing resource, drops the whole prompt
	 * and returns null; an empty list with no extra bytes gives an empty array.
	 */
	private byte[] buildSoundBytes(ArrayList<Integer> soundIds, byte[] signBytes) {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			for (int i = 0, size = soundIds.size(); i < size; i++) {
				InputStream inputStream = getClass().getResourceAsStream(
						"/res/sound/" + String.valueOf(soundIds.get(i)) + ".mp3");

				byte[] buffer = new byte[1024];

				while (true) {
					int readLength = inputStream.read(buffer);
					if (readLength == -1) {
						break;
					}
					outputStream.write(buffer, 0, readLength);
				}
				inputStream.close();
			}

			if (signBytes != null) {
				outputStream.write(signBytes);
			}
			byte[] prompt = outputStream.toByteArray();
			outputStream.close();
			return prompt;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * turnType is getAction() - 6 from callers, with 7 or 4 put in for msgType 0x08. Types 12 to
	 * 20 add one id followed by 151 for a sign road or 144 for a next road; type 0 adds nothing;
	 * most other types choose a variant by which road name exists, sign road first, matching the
	 * order in which callers pick the road-name bytes.
	 */
	private static void addTurnSounds(ArrayList<Integer> soundIds,
			int turnType, boolean hasNextRoad, boolean hasSignRoad) {
		if (turnType >= 12 && turnType <= 20) {
			switch (turnType) {
			case 12: {
				soundIds.add(66);
				break;
			}
			case 13: {
				soundIds.add(70);
				break;
			}
			case 14: {
				soundIds.add(68);
				break;
			}
			case 15: {
				soundIds.add(75);
				break;
			}
			case 16: {
				soundIds.add(71);
				break;
			}
			case 17: {
				soundIds.add(73);
				break;
			}
			case 18: {
				soundIds.add(67);
				break;
			}
			case 19: {
				soundIds.add(72);
				break;
			}
			case 20: {
				soundIds.add(69);
				break;
			}
			default:
				break;
			}
			if (hasSignRoad) {
				soundIds.add(151);
			} else if (hasNextRoad) {
				soundIds.add(144);
			}
		} else {
			switch (turnType) {
			case 0:
				break;
			case 1: {
				soundIds.add(28);
				break;
			}
			case 2: {
				if (hasSignRoad) {
					soundIds.add(122);
					soundIds.add(151);
					break;
				}
				if (hasNextRoad) {
					soundIds.add(123);
					break;
				}
				soundIds.add(122);
				break;
			}
			case 3: {
				if (hasSignRoad) {
					soundIds.add(137);
					soundIds.add(151);
					break;
				}
				soundIds.add(138);
				if (!hasNextRoad) {
					soundIds.add(13);
				}
				break;
			}
			case 4: {
				if (hasNextRoad) {
					soundIds.add(132);
					break;
				}
				soundIds.add(134);
				break;
			}
			case 5: {
				if (hasSignRoad) {
					soundIds.add(126);
					soundIds.add(151);
					break;
				}
				if (hasNextRoad) {
					soundIds.add(129);
					break;
				}
				soundIds.add(126);
				break;
			}
			case 6: {
				if (hasSignRoad) {
					soundIds.add(167);
					soundIds.add(151);
					break;
				}
				soundIds.add(136);
				if (!hasNextRoad) {
					soundIds.add(143);
				}
				break;
			}
			case 7: {
				soundIds.add(130);
				if (hasSignRoad) {
					soundIds.add(151);
					break;
				}
				if (hasNextRoad) {
					soundIds.add(144);
				}
				break;
			}
			case 8: {
				if (hasSignRoad) {
					soundIds.add(112);
					soundIds.add(151);
					break;
				}
				if (hasNextRoad) {
					soundIds.add(119);
					break;
				}
				soundIds.add(112);
				break;
			}
			case 9: {
				if (hasSignRoad) {
					soundIds.add(89);
					soundIds.add(151);
					break;
				}
				if (hasNextRoad) {
					soundIds.add(96);
					break;
				}
				soundIds.add(89);
				break;
			}
			case 10: {
				if (hasSignRoad) {
					soundIds.add(104);
					soundIds.add(151);
					break;
				}
				if (hasNextRoad) {
					soundIds.add(106);
					break;
				}
				soundIds.add(105);
				break;
			}
			case 11: {
				if (hasSignRoad) {
					soundIds.add(97);
					soundIds.add(151);
					break;
				}
				if (hasNextRoad) {
					soundIds.add(100);
					break;
				}
				soundIds.add(99);
				break;
			}
			case 21: {
				if (hasSignRoad) {
					soundIds.add(85);
					soundIds.add(151);
					break;
				}
				if (hasNextRoad) {
					soundIds.add(87);
					break;
				}
				soundIds.add(86);
				break;
			}
			case 22: {
				if (hasSignRoad) {
					soundIds.add(82);
					soundIds.add(151);
					break;
				}
				if (hasNextRoad) {
					soundIds.add(84);
					break;
				}
				soundIds.add(83);
				break;
			}
			case 23: {
				if (hasSignRoad) {
					soundIds.add(107);
					soundIds.add(151);
					break;
				}
				if (hasNextRoad) {
					soundIds.add(109);
					break;
				}
				soundIds.add(108);
				break;
			}
			case 24: {
				if (hasSignRoad) {
					soundIds.add(101);
					soundIds.add(151);
					break;
				}
				if (hasNextRoad) {
					soundIds.add(103);
					break;
				}
				soundIds.add(102);
				break;
			}
			// Unlisted types, negative ones included, get the same ids as type 5.
			default: {
				if (hasSignRoad) {
					soundIds.add(126);
					soundIds.add(151);
					break;
				}
				if (hasNextRoad) {
					soundIds.add(129);
					break;
				}
				soundIds.add(126);
				break;
			}
			}
		}
	}

	/**
	 * Only raises the flag; the next playback end clears it.
	 */
	final void suspend() {
		suspended = true;
	}

	final boolean isSuspended() {
		return suspended;
	}

	final boolean isPlaying() {
		return playing;
	}
}
