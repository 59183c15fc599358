/*
 * A SearcherListener for tests that records the one result a searcher delivers and lets the test
 * block until it arrives.
 */
package com.ellaza.android.search;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The listener a test hands a searcher: waits for the one result it gets. */
class Answer implements SearcherListener {
	private final CountDownLatch done = new CountDownLatch(1);
	Object result;
	/**
	 * -1 shows that onResult has not run yet.
	 */
	int type = -1;
	int code;

	public void onResult(Object result, int type, int errorCode) {
		this.result = result;
		this.type = type;
		this.code = errorCode;
		done.countDown();
	}

	Answer await() throws InterruptedException {
		// Fails the test if no result arrives within 20 s; otherwise the fields hold the delivered
		// values.
		assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
		return this;
	}
}
