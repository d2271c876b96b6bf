/*
 * Plain holder for one apps_time row, filled by DbStatsHelper.getAppLog.
 */
package net.weltevia.kidsworld.data;

public class AppLogRowData {
	public int _id;
	public long time_start, time_end;
	public String package_name;
}
