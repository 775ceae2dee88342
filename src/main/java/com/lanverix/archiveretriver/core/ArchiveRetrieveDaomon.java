/*
 * Command-line entry point for one extract pass. It builds a table from type to date list, either
 * from the type=dates arguments or from the sys and rpt dates that TicketManager loaded from its
 * ticket file. It gives that table to the ArchiveRetrieveMonitor singleton, starts the pass on a
 * new thread and prints the progress about once a second until that thread ends.
 */
package com.lanverix.archiveretriver.core;

import com.lanverix.archiveretriver.ticket.TicketManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class ArchiveRetrieveDaomon {

	/**
	 * Runs one extract pass over the type=dates arguments, or, with none, redoes the dates left in
	 * the ticket file, printing the progress until the pass ends.
	 */
	public static void main(String[] args) throws InterruptedException {
		if (args.length < 3) {
			System.err.println("Usage: java -jar archive-retriever.jar <decryptionKey> <archiveRoot> <extractRoot> [<type>=<yyyyMMdd>[,<yyyyMMdd>...]]...");
			System.exit(1);
		}
		String[] ticketTypes = { "sys", "rpt" };
		Hashtable<String, ArrayList> datesByType = new Hashtable<String, ArrayList>();
		// With only the three required arguments, the two lists come from TicketManager, so the
		// pass redoes whatever the ticket file still lists.
		if (args.length == 3) {
			datesByType.put("sys", TicketManager.getInstance().getDates("sys"));
			datesByType.put("rpt", TicketManager.getInstance().getDates("rpt"));
		} else {
			ticketTypes = new String[args.length - 3];
			for (int i=3; i<args.length; i++) {
				// The limit of 2 keeps any later '=' in the date part, so "sys=A,B" gives type
				// "sys" with the list [A, B].
				String[] fields = args[i].split("=", 2);
				ticketTypes[i - 3] = fields[0];
				datesByType.put(fields[0], new ArrayList<String>(Arrays.asList(fields[1].split(","))));
			}
		}
		ArchiveRetrieveMonitor monitor = ArchiveRetrieveMonitor.getInstance();
		monitor.startExtract(ticketTypes, args[0], args[1], args[2], datesByType);
		Thread pass = monitor.start();
		// join(1000) waits at most one second, so the loop exits as soon as the pass ends, and the
		// print after the loop shows the final value.
		while (pass.isAlive()) {
			System.out.println("Progress: " + monitor.getProgressPercentage() + "%");
			pass.join(1000);
		}
		System.out.println("Progress: " + monitor.getProgressPercentage() + "%");
	}
}
