/*
 * Process-wide registry of download tasks that lets DownloadService and the status handlers find
 * the same task by URL or by package name.
 */
package com.qq.e.comm;

import java.util.ArrayList;
import java.util.List;

public final class DownloadTasks {

	/**
	 * Static and only ever added to, so a task and its state last for the life of the process.
	 */
	private static List<DownloadTask> tasks = new ArrayList();

	/**
	 * At most one task exists per URL; a second call returns the existing task and ignores the new
	 * title.
	 */
	public static DownloadTask getOrCreate(String url, String title) {
		DownloadTask task = find(url);
		if (task == null) {
			task = new DownloadTask(url, title);
			tasks.add(task);
		}
		return task;
	}

	/**
	 * A null or empty URL always gives null; otherwise the first task with an equal URL is
	 * returned.
	 */
	public static DownloadTask find(String url) {
		if (url == null || url.length() == 0 || tasks.size() == 0)
			return null;
		for (DownloadTask task : tasks) {
			if (url.equals(task.getUrl()))
				return task;
		}
		return null;
	}
	
	/**
	 * Several tasks can share a package name; only the first one added is returned.
	 */
	public static DownloadTask findByPkgName(String pkgname) {
		if (pkgname == null || pkgname.length() == 0 || tasks.size() == 0)
			return null;
		for (DownloadTask task : tasks) {
			if (pkgname.equals(task.getPkgName()))
				return task;
		}
		return null;
	}
}
