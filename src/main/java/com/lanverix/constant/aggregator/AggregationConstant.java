package com.lanverix.constant.aggregator;

/**
 * Folders of the aggregated archives under a root, as in path/sys/YYYY/MM/DD. aggregator.properties
 * may override them.
 */
public class AggregationConstant {

	/**
	 * Not final, so values read from aggregator.properties can replace these defaults.
	 */
	public static String AGGREGATED_SYSLOG_FILE_PATH = "sys";
	public static String AGGREGATED_REPORT_FILE_PATH = "rpt";
}
