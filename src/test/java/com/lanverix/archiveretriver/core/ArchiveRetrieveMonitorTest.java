/*
 * Drives the monitor through whole extraction passes on temporary folders. In the first test every
 * archive decrypts and unzips. In the second, each day fails, either because its archive is
 * missing or because it was made with another key. Each test calls startExtract with the types and
 * the dates for each type, then waits on what start() returns. It then checks the extracted files,
 * the progress, the status and the ticket state.
 */
package com.lanverix.archiveretriver.core;

import static com.lanverix.archiveretriver.ArchiveFixture.dates;
import static com.lanverix.archiveretriver.ArchiveFixture.makeArchive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanverix.archiveretriver.ticket.Ticket;
import com.lanverix.archiveretriver.ticket.TicketManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveRetrieveMonitorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void passExtractsEveryDayAndEmptiesTheTicketFile() throws Exception {
		File archive = folder.newFolder("archive");
		File extract = folder.newFolder("extract");
		makeArchive(archive, "sys", "20240315", "secret", "syslog.txt", "sys 15");
		makeArchive(archive, "sys", "20240316", "secret", "syslog.txt", "sys 16");
		makeArchive(archive, "rpt", "20240315", "secret", "report.csv", "rpt 15");
		Hashtable<String, ArrayList> datesByType = new Hashtable<String, ArrayList>();
		datesByType.put("sys", dates("20240315", "20240316"));
		datesByType.put("rpt", dates("20240315"));

		ArchiveRetrieveMonitor monitor = ArchiveRetrieveMonitor.getInstance();
		monitor.startExtract(new String[] { "sys", "rpt" }, "secret", archive.getPath(), extract.getPath(), datesByType);
		monitor.start().join();

		assertEquals("sys 15", new String(Files.readAllBytes(new File(extract, "sys/2024/03/15/syslog.txt").toPath())));
		assertEquals("sys 16", new String(Files.readAllBytes(new File(extract, "sys/2024/03/16/syslog.txt").toPath())));
		assertEquals("rpt 15", new String(Files.readAllBytes(new File(extract, "rpt/2024/03/15/report.csv").toPath())));
		// After a successful day, the decrypted intermediate zip, such as sys/2024/03/15.zip, must
		// not be left behind.
		assertFalse(new File(extract, "sys/2024/03/15.zip").exists());
		assertEquals(100, monitor.getProgressPercentage());
		assertEquals(ArchiveRetrieveMonitor.TERMINATED, monitor.getStatus());
		// The ticket file is read from the working directory. No date left in it means no queued
		// day is still recorded.
		String ticketFile = new String(Files.readAllBytes(new File("archiveExtract_ticket.properties").toPath()));
		assertFalse(ticketFile.contains("2024"));
	}

	@Test
	public void missingArchiveAndWrongKeyFailTheirDays() throws Exception {
		File archive = folder.newFolder("archive");
		File extract = folder.newFolder("extract");
		makeArchive(archive, "rpt", "20240315", "another key", "report.csv", "rpt 15");
		Hashtable<String, ArrayList> datesByType = new Hashtable<String, ArrayList>();
		datesByType.put("sys", dates("20240315"));
		datesByType.put("rpt", dates("20240315"));

		ArchiveRetrieveMonitor monitor = ArchiveRetrieveMonitor.getInstance();
		monitor.startExtract(new String[] { "sys", "rpt" }, "secret", archive.getPath(), extract.getPath(), datesByType);
		// The tickets are fetched before start(), so the test holds the objects the pass updates
		// and can read their status after join.
		Ticket missing = TicketManager.getInstance().getTicket("sys");
		Ticket wrongKey = TicketManager.getInstance().getTicket("rpt");
		monitor.start().join();

		assertEquals(TicketManager.FAIL, missing.getStatus());
		assertEquals(TicketManager.FAIL, wrongKey.getStatus());
		// Both of the two days fail, so progress stays below 100.
		assertTrue(monitor.getProgressPercentage() < 100);
		// A failed day leaves behind neither the decrypted zip nor a partial day folder.
		assertFalse(new File(extract, "rpt/2024/03/15.zip").exists());
		assertFalse(new File(extract, "rpt/2024/03/15").exists());
		assertFalse(new File(extract, "sys/2024/03/15").exists());
	}
}
