/*
 * Static fields shared by the whole process; each stays zero until its stage records a time.
 */
package com.qq.e.sysinfo;

// 广告各阶段的时间点（毫秒），用于 /marktime 和测速上报
public final class AdTimestamps {
	public static long startTime;
	public static long initTime;
	public static long pageLoadTime;
	public static long adLoadTime;
	public static long renderTime;
	public static long pauseTime;
}
