/*
 * Posts a run message and then a refresh message to the controller's handler about every 20 ms
 * until the controller's stopped flag is set. An interrupted sleep is logged and the loop
 * continues.
 */
package com.ellaza.map;

class RenderLoop implements Runnable {
	private MapRenderController controller;

	RenderLoop(MapRenderController controller) {
		this.controller = controller;
	}
	public void run() {
		while (!controller.stopped) {
			try {
				controller.handler.sendEmptyMessage(1);				
				controller.handler.sendEmptyMessage(2);
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
