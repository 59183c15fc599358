/*
 * Base activity that keeps a process-wide back stack, shared by every subclass. history holds the
 * class names of screens opened through goTo, and acthistory holds the activity instances that
 * opened them. goTo records the target and starts it, while addHistory and checkContains trim the
 * list so a screen reopened from deeper in the flow does not pile up duplicates. goBack pops the
 * top name and restarts the new top by reflection, or returns to MapViewActivity and finishes the
 * tracked activities once the list is empty. The search and back keys go through these methods,
 * and a notification is shown on pause and cancelled on resume.
 */
package com.ellaza.android.mapbarmap1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ellaza.android.mapbarmap1.route.RouteActivity;
import com.ellaza.android.mapbarmap1.search.POIDetailActivity;
import com.ellaza.android.mapbarmap1.search.SearchActivity;
import com.ellaza.android.mapbarmap1.search.SearchListResultActivity;
import com.ellaza.android.mapbarmap1.util.CommonUtils;
import com.ellaza.android.mapbarmap1.util.NotificationUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapJumpActivity extends Activity {

	/**
	 * Static, so all subclasses share one stack; its last entry is the screen most recently opened
	 * through goTo.
	 */
	private static List<String> history = new ArrayList<String>();

	/**
	 * Activities that started other screens, kept so they can be finished when the stack is
	 * trimmed or emptied.
	 */
	private static List<Activity> acthistory = new ArrayList<Activity>();

	/**
	 * Index of the latest MapViewActivity entry in history, set by addHistory and decremented for
	 * each front entry checkContains removes.
	 */
	private static int lastMapViewPoisition = 0;

	public final String IS_BACK_PRESSED = "is_back_pressed";

	/**
	 * Value sent as IS_BACK_PRESSED when going back; set to false after a return to the map and to
	 * true when a MapViewActivity entry makes addHistory cut the stack.
	 */
	private boolean isReCreate = true;

	private NotificationUtil noti = new NotificationUtil(MapJumpActivity.this);

	protected List<String> getHistory() {
		if (history == null) {
			history = new ArrayList<String>();
		}
		return history;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Shows the app notification whenever this screen leaves the foreground.
		noti.showNoti();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MapApplication app = (MapApplication) getApplicationContext();
		// Cancels the notification on return only when the application reports one as active.
		if (app.isNotify()) {
			noti.cancelNotify();

		}
	}

	/**
	 * Starts the given activity and records it in the history.
	 * 
	 * @param ctx
	 * @param clazz
	 * @param extras
	 * @throws NullPointerException
	 */
	public void goTo(Context ctx, Class<?> clazz, Bundle extras) {
		((MapApplication) ctx.getApplicationContext()).setBackLock(false);
		if (ctx == null || clazz == null) {
			throw new NullPointerException();
		}
		Intent targetIntent = new Intent();
		if (extras != null) {
			targetIntent.putExtras(extras);
		}
		// An explicit component is required because the other goTo overload reads getComponent().
		targetIntent.setClass(ctx, clazz);
		goTo(ctx, targetIntent);
	}

	public void goTo(Context ctx, Intent targetIntent) {
		if (ctx == null || targetIntent == null) {
			throw new NullPointerException();
		}
		// The cast means ctx must be an Activity; the name is recorded before starting, so the new
		// screen is already on top of the stack.
		addHistory(targetIntent.getComponent().getClassName(), (Activity) ctx);
		ctx.startActivity(targetIntent);
		// Every target except RouteActivity enters with the push-left animation.
		if (!targetIntent.getComponent().getClassName()
				.endsWith(".RouteActivity"))
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	@Override
	public String getPackageName() {
		return "com.ellaza.android.mapbarmap1";
	}

	/**
	 * 
	 * @param activity
	 *            must not be null
	 */
	public void goBack(Activity activity) {
		goBack(activity, true);
	}

	/**
	 * Synchronized because tapping the Back key very quickly may otherwise
	 * cause exceptions.
	 * 
	 * @param activity
	 *            the activity to leave
	 **/
	public synchronized void goBack(Activity activity, boolean ifFinish) {
		if (activity == null) {
			throw new NullPointerException();
		}
		// Removing the top entry pops the screen being left, so the new last entry is the one to
		// return to.
		if (getHistory().size() > 0) {
			getHistory().remove(getHistorySize() - 1);
		} else {
			// The stack was already empty. In map view type 0 the activity just closes, and a
			// MapViewActivity in another view type resets to type 0 and rebuilds its view. Any
			// other activity falls through to the return-to-map branch below.
			if (MapViewActivity.getViewType() == 0) {
				activity.finish();
				return;
			} else if (activity instanceof MapViewActivity) {
				MapViewActivity.setViewType(0);
				((MapViewActivity) activity).createView();
				return;
			}
		}
		// Nothing is left to return to, so the map is restarted in view type 0 and the tracked
		// activities are cleared.
		if (getHistorySize() == 0) {
			// finish the historied others Activity except MapViewActivity
			Intent targetIntent = new Intent();
			targetIntent.setClass(activity, MapViewActivity.class);
			MapViewActivity.setViewType(0);
			activity.startActivity(targetIntent);
			if (!(activity.getClass().getName().equals(RouteActivity.class
					.getName())))
				overridePendingTransition(R.anim.i_slide_in_right,
						R.anim.i_slide_out_right);
			if (!(activity instanceof MapViewActivity)) {
				activity.finish();
			}
			isReCreate = false;
			int length = acthistory.size();
			// Always reads index 0 because each pass removes that element; after length passes
			// acthistory is empty and only MapViewActivity instances are left unfinished.
			for (int i = 0; i < length; i++) {
				Activity act = acthistory.get(0);
				if (!MapViewActivity.class.getName().equals(
						act.getClass().getName())) {
					act.finish();
				}
				acthistory.remove(act);
			}
		} else {
			Intent targetIntent = new Intent();
			try {
				Class<?> targetClazz = Class.forName(getHistory().get(
						getHistorySize() - 1));
				targetIntent.setClass(activity, targetClazz);
				// Leaving MapViewActivity in view type 3 starts the target without
				// REORDER_TO_FRONT and always with IS_BACK_PRESSED true.
				if (activity instanceof MapViewActivity
						&& MapViewActivity.getViewType() == 3) {
					targetIntent.putExtra(IS_BACK_PRESSED, true);
				} else {
					targetIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// share_flag forces IS_BACK_PRESSED true once and is reset here; otherwise the
					// extra carries isReCreate.
					if (POIDetailActivity.share_flag == true) {
						targetIntent.putExtra(IS_BACK_PRESSED, true);
						POIDetailActivity.share_flag = false;
					} else {
						targetIntent.putExtra(IS_BACK_PRESSED, isReCreate);
					}
				}
				activity.startActivity(targetIntent);
				// if is ReCreate so slides else not.
				if (isReCreate) {
					if (!(activity.getClass().getName()
							.equals(RouteActivity.class.getName())))
						overridePendingTransition(R.anim.i_slide_in_right,
								R.anim.i_slide_out_right);
				}

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			((MapApplication) activity.getApplicationContext()).setIfTaped(false);
			// With ifFinish false the caller keeps running beneath the restarted screen.
			if (ifFinish)
				activity.finish();
		}
	}

	public synchronized int getHistorySize() {
		return getHistory().size();
	}

	private void addHistory(String className, Activity act) {
		// Reopening the map after it has already been recorded drops the entries up to and
		// including its last position; e.g. history [A, B, Map, C] with lastMapViewPoisition 2
		// removes three entries and leaves [C].
		if (MapViewActivity.class.getName().equals(className)
				&& lastMapViewPoisition > 0) {
			if (getHistory().contains(className)) {
				isReCreate = true;
				int length = getHistorySize();
				for (int i = 0; i < length; i++) {
					if (i <= lastMapViewPoisition) {
						getHistory().remove(0);
					} else {
						break;
					}
				}
			}

		}
		checkContains(SearchListResultActivity.class, className);
		checkContains(POIDetailActivity.class, className);
		getHistory().add(className);
		if (!acthistory.contains(act)) {

			acthistory.add(act);
		}
		// Set after the add, so it points at the new map entry.
		if (MapViewActivity.class.getName().equals(className)) {
			lastMapViewPoisition = getHistorySize() - 1;
		}
	}

	/**
	 * If the target class is already in the history, trims the history and
	 * finishes the earlier instance of it; also drops a leading
	 * MapViewActivity entry.
	 */
	private void checkContains(Class<?> targetClass, String className) {
		if (getHistory().contains(className)
				&& targetClass.getName().equals(className)) {
			// The cut point is the index of the POIDetailActivity entry for either target class,
			// stepped back by one when above zero. For example, [X, Y, POI, Z] gives index 1,
			// which removes two entries and leaves [POI, Z]. With no such entry the index is -1
			// and nothing is removed.
			int index = getHistory().indexOf(POIDetailActivity.class.getName());
			if (index > 0) {
				index = index - 1;
			}
			int length = getHistorySize();
			for (int i = 0; i <= index && i < length; i++) {
				getHistory().remove(0);
				lastMapViewPoisition--;
			}
			Iterator<Activity> iterator = acthistory.iterator();

			while (iterator.hasNext()) {
				Activity act = (Activity) iterator.next();
				if (act.getClass().getName().equals(className)) {
					act.finish();
					acthistory.remove(act);
					// Breaking right after the removal keeps the iterator from being advanced over
					// the changed list.
					break;
				}
			}
		}
		// Runs on every call, so a MapViewActivity name at the bottom of the stack is dropped
		// before the new entry is added.
		if (getHistorySize() >= 1
				&& getHistory().get(0).equals(MapViewActivity.class.getName())) {
			getHistory().remove(0);
		}
	}

	public boolean checkNetState() {

		return CommonUtils.checkNet(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search key opens the search screen from any other activity, and from
			// SearchActivity only while its search type is 2.
			if (!(this instanceof SearchActivity)) {
				goToSearchRound();
			} else if ((((SearchActivity) MapJumpActivity.this).getSearchType() == 2)) {
				goToSearchRound();
			}

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack(MapJumpActivity.this);
		} else {

			result = super.onKeyDown(keyCode, event);
		}
		// Search and back are reported as handled even when no search screen is opened.
		return result;
	}

	public void goToSearchRound() {
		Bundle bundle = new Bundle();
		// Search type 1 is passed to SearchActivity.
		bundle.putSerializable("searchType", 1);
		goTo(this, SearchActivity.class, bundle);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

}
