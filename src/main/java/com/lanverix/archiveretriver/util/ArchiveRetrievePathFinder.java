package com.lanverix.archiveretriver.util;

import com.lanverix.archiveretriver.ticket.Ticket;
import com.lanverix.constant.aggregator.AggregationConstant;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Creates the path to the archive based on {@link Ticket} info
 */
public class ArchiveRetrievePathFinder {

	private static ArchiveRetrievePathFinder instance = null;

	private ArchiveRetrievePathFinder() {
		// exists to defeat instantiation.
	}

	public static ArchiveRetrievePathFinder getInstance() {
		// Lazy initialization without synchronization; concurrent first calls may each create an
		// instance.
		if(instance == null) {
			instance = new ArchiveRetrievePathFinder();
		}
		return instance;
	}

	/***
	 * Returns the path string to the day if passed full path
	 * @param ticket
	 * @param path
	 * @return
	 */
	public String buildPath(final Ticket ticket, String path) {
		return appendTicketTypeDir(ticket, path) + formatDatePath(ticket.getDate());
	}

	/***
	 * Returns only the date part of the path; the ticket type directory is resolved but not included
	 * @param ticket
	 * @param path
	 * @return
	 */
	public String getDatePath(final Ticket ticket, String path) {
		// The result is discarded, but a null path still throws here before the date is formatted.
		appendTicketTypeDir(ticket, path);
		return formatDatePath(ticket.getDate());
	}

    /***
     * Appends ticket type to the base path
     * @param ticket
     * @param path
     * @return
     */
	private String appendTicketTypeDir(final Ticket ticket, String path) {
		// Guarantees a single separator between the base path and the type directory.
		if(!path.endsWith(File.separator)) {
			path+=File.separator;
		}
		if("sys".equals(ticket.getTicketType())) {
			// The regex strips everything up to and including the first doubled separator, keeping
			// the tail of the constant. The separators are quoted, so a backslash separator is
			// matched as itself.
			path += AggregationConstant.AGGREGATED_SYSLOG_FILE_PATH.replaceAll(
					"(^.*?" + Pattern.quote(File.separator+File.separator)+")","");
			path += File.separator;
		}
		else if("rpt".equals(ticket.getTicketType())){
			path += AggregationConstant.AGGREGATED_REPORT_FILE_PATH.replaceAll(
					"(^.*?" + Pattern.quote(File.separator+File.separator)+")","");
			path += File.separator;
		}
		else if("raw".equals(ticket.getTicketType())){
			path += "RAWLOGS";
			path += File.separator;
		}

		return path;
	}

	/***
	 * Actual convention for the archive. Every date path will have this structure from the root
	 * of the initialized archive.
	 * i.e path/sys/YYYY/MM/DD
	 * @param date
	 * @return
	 */
	private String formatDatePath(final String date) {
		// Expects a date of at least 8 characters laid out as yyyyMMdd, or substring throws. For
		// "20240315" this yields 2024/03/15 joined by the platform separator.
		String path = "" + date.substring(0, 4) + File.separator;
		path += date.substring(4, 6) + File.separator;
		path += date.substring(6, 8);

		return path;
	}
}
