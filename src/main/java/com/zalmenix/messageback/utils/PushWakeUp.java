/*
 * Briefly turns the screen on through one shared static wake lock. acquireWakeLock creates a
 * bright lock that wakes the device and times out after 2000 ms. acquireWakeLockRelease releases
 * that lock early if it is still held.
 */
package com.zalmenix.messageback.utils;

import android.content.Context;
import android.os.PowerManager;

import com.zalmenix.messageback.tools.QLog;

public class PushWakeUp {

	public static PowerManager.WakeLock	wakeLocker = null;
	
	/**
	 * 화면 깨우기
	 */
	public static void acquireWakeLock(Context context) {
		QLog.d("PushWakeUp","acquireWakeLock");
		PowerManager  pm = (PowerManager )context.getSystemService(Context.POWER_SERVICE);
		// Each call replaces wakeLocker, so a later release acts only on the most recent lock.
		wakeLocker = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "powerTag");
		wakeLocker.acquire(2000);
	}
	
	/**
	 * 화면 release
	 */
	public static void acquireWakeLockRelease() {
		QLog.d("PushWakeUp","acquireWakeLockRelease");
		// The lock may already have freed itself after 2000 ms.
		if (wakeLocker != null && wakeLocker.isHeld())
			wakeLocker.release();
		
	}
	
	
}
