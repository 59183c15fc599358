/*
 * Executes the render loop's messages on the handler's thread: what 1 runs a native GLMap.run step
 * and what 2 asks the renderer to refresh, each under GLMap.SyncObject.
 */
package com.ellaza.map;

import android.os.Handler;
import android.os.Message;

class RenderHandler extends Handler {
	private MapRenderController controller;

	RenderHandler(MapRenderController controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			super.handleMessage(msg);
			// Drops any further queued 1 messages, so a backlog from the 20 ms loop collapses into
			// a single run.
			controller.handler.removeMessages(1);
			synchronized (GLMap.SyncObject) {
				GLMap.run();
			}
			break;
		case 2:
			synchronized (GLMap.SyncObject) {
				try {
					// Exceptions from the refresh are swallowed, so a failed refresh does not stop
					// later messages.
					if (controller.renderer != null)
						controller.renderer.refreshAtNeed();
				} catch (Exception e) {
				}
			}
			break;
		default:
			break;
		}
	}
}
