/*
 * Checks the folder paths built for a ticket while aggregator.properties overrides the type
 * folders, and deletes that file after the test.
 */
package com.lanverix.archiveretriver.util;

import static org.junit.Assert.assertEquals;

import com.lanverix.archiveretriver.core.ArchiveRetrieveMonitor;
import com.lanverix.archiveretriver.ticket.Ticket;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class ArchiveRetrievePathFinderTest {

	private final File aggregatorFile = new File("aggregator.properties");

	@After
	public void removeAggregatorFile() {
		aggregatorFile.delete();
	}

	@Test
	public void buildsTypeAndDatePathsWithTheOverriddenLayout() throws Exception {
		String s = File.separator;
		// The syslog override is an absolute path with a doubled separator. Only its last name,
		// syslogs, is expected in the built path.
		Files.write(aggregatorFile.toPath(), Arrays.asList("Aggregated_Syslog_File_Path=" + s + "var" + s + s + "syslogs",
				"Aggregated_Report_File_Path=reports"));
		ArchiveRetrieveMonitor.getInstance();
		ArchiveRetrievePathFinder pathFinder = ArchiveRetrievePathFinder.getInstance();

		assertEquals(s + "root" + s + "syslogs" + s + "2024" + s + "03" + s + "15", pathFinder.buildPath(ticket("sys"), s + "root"));
		// A trailing separator on the root gives the same path, with no doubled separator.
		assertEquals(s + "root" + s + "reports" + s + "2024" + s + "03" + s + "15", pathFinder.buildPath(ticket("rpt"), s + "root" + s));
		// A type with neither override, raw, is expected to map to the RAWLOGS folder.
		assertEquals(s + "root" + s + "RAWLOGS" + s + "2024" + s + "03" + s + "15", pathFinder.buildPath(ticket("raw"), s + "root"));
	}

	private Ticket ticket(String type) {
		Ticket ticket = new Ticket();
		ticket.setTicketType(type);
		ticket.setDate("20240315");
		return ticket;
	}
}
