/*
 * Names threads MapletTaskEx #1, #2 and so on; the atomic counter keeps the numbers distinct
 * across concurrent calls.
 */
package com.ellaza.android.maps.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {
  private final AtomicInteger threadCount = new AtomicInteger(1);

  public Thread newThread(Runnable r) {
      return new Thread(r, "MapletTaskEx #"+threadCount.getAndIncrement());
  }
}
