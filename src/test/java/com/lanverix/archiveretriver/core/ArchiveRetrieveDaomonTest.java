/*
 * Runs the command-line entry point end to end on two archives of different types and days, and
 * checks that each day's file lands under extract/<type>/yyyy/MM/dd.
 */
package com.lanverix.archiveretriver.core;

import static com.lanverix.archiveretriver.ArchiveFixture.makeArchive;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveRetrieveDaomonTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mainExtractsTheDaysGiven() throws Exception {
		File archive = folder.newFolder("archive");
		File extract = folder.newFolder("extract");
		makeArchive(archive, "sys", "20240315", "secret", "syslog.txt", "sys 15");
		makeArchive(archive, "rpt", "20240316", "secret", "report.csv", "rpt 16");

		// The arguments are the key, the archive root and the extract root, then one type=yyyyMMdd
		// pair for each day to fetch.
		ArchiveRetrieveDaomon.main(new String[] { "secret", archive.getPath(), extract.getPath(), "sys=20240315", "rpt=20240316" });

		assertTrue(new File(extract, "sys/2024/03/15/syslog.txt").isFile());
		assertTrue(new File(extract, "rpt/2024/03/16/report.csv").isFile());
	}
}
