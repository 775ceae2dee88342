/*
 * Checks that TicketManager, created while a ticket file sits in the working directory, restores
 * each type's list of dates and its current ticket. The file is deleted after each test.
 */
package com.lanverix.archiveretriver.ticket;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class TicketManagerTest {

	private final File ticketFile = new File("archiveExtract_ticket.properties");

	@After
	public void removeTicketFile() {
		ticketFile.delete();
	}

	@Test
	public void restoresDatesAndCurrentTicketsFromTheTicketFile() throws Exception {
		// A current task value reads date_type_n. Here the test expects 2 to give EXTRACTING and 1
		// to give DECRYPTING.
		Files.write(ticketFile.toPath(), Arrays.asList("sys_dates=20240315,20240316", "rpt_dates=20240401",
				"current_sys_task=20240316_sys_2", "current_rpt_task=20240401_rpt_1"));

		TicketManager ticketManager = TicketManager.getInstance();

		assertEquals(Arrays.asList("20240315", "20240316"), ticketManager.getDates("sys"));
		assertEquals(Arrays.asList("20240401"), ticketManager.getDates("rpt"));
		Ticket sys = ticketManager.getTicket("sys");
		assertEquals("20240316", sys.getDate());
		assertEquals(TicketManager.EXTRACTING, sys.getStatus());
		assertEquals(TicketManager.DECRYPTING, ticketManager.getTicket("rpt").getStatus());
	}
}
