/*
 * Callbacks for new NaviData snapshots and numbered process events.
 */
package com.ellaza.android.navi;

public interface NavigationListener {
    public  void onNaviDataChange(NaviData naviData);

    public  void onNaviProcessEvent(int eventType, ProcessEvent event);
}
