/*
 * Decrypts and unzips archived files one date at a time for each requested type, and keeps a
 * Ticket per type in TicketManager so an interrupted pass can resume. All state is static and
 * shared through the singleton. startExtract must run first and set status to START; run then sets
 * RUNNING, works through the dates, and ends in TERMINATED with TicketManager reset. Each date
 * moves NEW, DECRYPTING, EXTRACTING, then DONE or FAIL, and every change is saved. The next date's
 * ticket is created only after the current date finishes.
 */
package com.lanverix.archiveretriver.core;

import com.lanverix.archiveretriver.ticket.Ticket;
import com.lanverix.archiveretriver.ticket.TicketManager;
import com.lanverix.archiveretriver.util.ArchiveRetrievePathFinder;
import com.lanverix.constant.aggregator.AggregationConstant;
import com.lanverix.logging.core.Logger;
import com.lanverix.util.crypto.CipherManager;
import com.lanverix.util.fileio.FileUtil;
import com.lanverix.util.fileio.PropertiesHandler;
import com.lanverix.util.zip.FolderZipper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

public class ArchiveRetrieveMonitor implements Runnable {

	public static final String AGG_PROPERTIES_FILE_NAME = "archiveExtract_ticket.properties";	
	private static final int SYS_STATE_INDEX = 0;
	private static final int RPT_STATE_INDEX = 1;
	private static final int RAW_STATE_INDEX = 2;	
	public static final int TERMINATED = 0;
	public static final int START = 1;
	public static final int RUNNING = 2;	
	/**
	 * Volatile so that a stop() from another thread is seen by the checks inside run's loops.
	 */
	private static volatile int status = TERMINATED;
	/**
	 * These are floats so that updateProgress divides with a fractional result instead of integer
	 * truncation.
	 */
	private static float totalTasks = 0;
	private static float completedTasks = 0;
	private static float progressPercentage = 0;
	private static String archiveRoot = "";
	private static String extractRoot = "";
	private static String decryptionKey = "";
	private static String[] ticketTypes = null;
	private static ArchiveRetrieveMonitor instance = null;
	private static ArchiveRetrievePathFinder pathFinder = null;
	private static TicketManager ticketManager = null;
	private static ArrayList<String> sysDates = null;
	private static ArrayList<String> rptDates = null;
	private static ArrayList<String> rawDates = null;
	private static Hashtable<String,ArrayList> datesByType = null;
	/**
	 * This is the same Hashtable that TicketManager.getTickets returns, so tickets saved through
	 * the manager during run appear here by type key.
	 */
	private static Hashtable<String, Ticket> tickets = null;

	private ArchiveRetrieveMonitor() {
		init();
	}
	
	/**
	 * Synchronized, so two threads calling at once share one instance, and run() locks on it.
	 */
	public static synchronized ArchiveRetrieveMonitor getInstance() {
		if (instance == null)
			instance = new ArchiveRetrieveMonitor();
		return instance;
	}

	/**
	 * Loads the aggregator path overrides before fetching the path finder and ticket manager
	 * singletons.
	 */
	private void init() {
		loadProperties();
		pathFinder = ArchiveRetrievePathFinder.getInstance();
		ticketManager = TicketManager.getInstance();
	}
	
	/**
	 * Each aggregated path in AggregationConstant is overwritten only when its property is present
	 * and non-empty; otherwise the existing value stays.
	 */
	private boolean loadProperties() {
		try {
			PropertiesHandler propertiesHandler = new PropertiesHandler("aggregator.properties");
			if (propertiesHandler.getValue("Aggregated_Syslog_File_Path") != null
					&& !propertiesHandler.getValue("Aggregated_Syslog_File_Path").equals("")) {
				AggregationConstant.AGGREGATED_SYSLOG_FILE_PATH = propertiesHandler
						.getValue("Aggregated_Syslog_File_Path").trim();
			}
			if (propertiesHandler.getValue("Aggregated_Report_File_Path") != null
					&& !propertiesHandler.getValue("Aggregated_Report_File_Path").equals("")) {
				AggregationConstant.AGGREGATED_REPORT_FILE_PATH = propertiesHandler
						.getValue("Aggregated_Report_File_Path").trim();
			}
		} catch (Exception e) {
			Logger.getLogger(ArchiveRetrieveMonitor.class).error("Exception occurred while loading properties [Properties File: aggregator.properties].", e);
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Refused while RUNNING. For each of sys, rpt and raw that has dates, it stores the list and
	 * saves a NEW ticket for the first date. That replaces any ticket of that type restored from
	 * the file. Example: two sys dates and one rpt date give 3 × 3 = 9 progress steps.
	 */
	public void startExtract(String[] ticketTypes, String decryptionKey, String archiveRoot, String extractRoot, Hashtable<String,ArrayList> datesByType) {
		if (status == TERMINATED || status == START) {
			this.ticketTypes = ticketTypes;
			this.decryptionKey = decryptionKey;
			this.archiveRoot = archiveRoot;
			this.extractRoot = extractRoot;
			this.datesByType = datesByType;
			
			sysDates = this.datesByType.get("sys");
			rptDates = this.datesByType.get("rpt");
			rawDates = this.datesByType.get("raw");
			
			totalTasks = 0;
			
			if (sysDates != null && sysDates.size() > 0) {
				registerDates(sysDates, "sys");
				createTicket(sysDates.get(0), "sys");
				totalTasks += sysDates.size();
			}
			if (rptDates != null && rptDates.size() > 0) {
				registerDates(rptDates, "rpt");
				createTicket(rptDates.get(0), "rpt");
				totalTasks += rptDates.size();
			}
			if (rawDates != null && rawDates.size() > 0) {
				registerDates(rawDates, "raw");
				createTicket(rawDates.get(0), "raw");
				totalTasks += rawDates.size();
			}

			// each date counts three progress steps: decrypt, extract and cleanup
			totalTasks = totalTasks * 3;
			// Read after createTicket so the map already holds the first ticket of each type that
			// has dates.
			tickets = ticketManager.getTickets();
			
			completedTasks = 0;
			progressPercentage = 0;
			status = START;

			Logger.getLogger(ArchiveRetrieveMonitor.class).debug("Total Task = " + this.totalTasks);

		} else {			
			Logger.getLogger(ArchiveRetrieveMonitor.class).error("Failed to init extract. Status is neither TERMINATED nor START. \nFor redo tasks that incomplete from ticket properties file.");			
		}
	}
	
	/**
	 * Only sys and rpt lists reach TicketManager and its file; raw dates stay in this class only.
	 */
	private void registerDates(ArrayList<String> dates, String type) {
		if (type.equals("sys"))
			ticketManager.setDates(dates, "sys");
		if (type.equals("rpt"))
			ticketManager.setDates(dates, "rpt");
	}
	
	private void createTicket(String date, String ticketType) {
		Ticket newTicket = new Ticket();
		newTicket.setDate(date);
		newTicket.setStatus(TicketManager.NEW);
		newTicket.setTicketType(ticketType);
		ticketManager.saveTicket(newTicket);
	}
	
	/**
	 * Returns true only when the sys and rpt lists are null or empty and no ticket is stored; the
	 * raw list is not checked.
	 */
	private boolean noPendingTasks() {
		if (( sysDates != null && sysDates.size() != 0) || (rptDates != null && rptDates.size() != 0) || (tickets != null && tickets.size() != 0))
			return false;
		return true;
	}

	@Override
	public synchronized void run() {
		// Refuses to start unless startExtract has armed the job, so a second thread on the same
		// instance waits for the pass to end and returns here.
		if (status != START || noPendingTasks()) {
			Logger.getLogger(ArchiveRetrieveMonitor.class).error("Exception occurred while running, old thread process still going on or no tasks to resume.");
			return;			
		} else {
			status = RUNNING;
			// Types are processed in argument order. A type other than sys, rpt or raw gets no
			// list and is skipped.
			for (int i=0; i<ticketTypes.length; i++) {
				String type = ticketTypes[i];
				ArrayList dates = null;
				if (type != null && type.equals("sys")) {
					dates = datesByType.get("sys");
				} else if (type != null && type.equals("rpt")) {
					dates = datesByType.get("rpt");
				} else if (type != null && type.equals("raw")) {
					dates = datesByType.get("raw");
				}
				if (dates != null && dates.size() > 0) {
					for (int j=0; j<dates.size(); j++) {
						// Each date's ticket is looked up again because the previous iteration's
						// createTicket replaced the map entry with the next date's ticket. A date
						// whose text differs from the ticket's date is skipped and counts no
						// progress.
						Ticket ticket = tickets.get(type);
						if (ticket.getDate().equalsIgnoreCase((String) dates.get(j))) {
							String[] paths = getFilePaths(ticket);
							String encryptedPath = paths[0];
							String decryptPath = paths[1];
							String extractPath = paths[2];
							// A ticket already at FAIL, or a missing encrypted .ezip file, marks
							// the ticket FAIL without decrypting; the FAIL cleanup below then
							// runs.
							if (ticket.getStatus() == TicketManager.FAIL || !FileUtil.isFileExist(encryptedPath)) {
								ticket.setStatus(TicketManager.FAIL);
								ticketManager.saveTicket(ticket);
							} else {
								Logger.getLogger(ArchiveRetrieveMonitor.class).debug("Encrypted File Exist = " + encryptedPath);
								// DECRYPTING here means an earlier pass stopped mid-decryption, so
								// decryption is redone. Success sets EXTRACTING, so extraction
								// follows in the same iteration. A step counts toward progress
								// whether it succeeds or fails.
								if (ticket.getStatus() == TicketManager.NEW || ticket.getStatus() == TicketManager.DECRYPTING) {
									decryptTicket(ticket, decryptionKey, encryptedPath, decryptPath);
									updateProgress();
								}
								if (ticket.getStatus() == TicketManager.EXTRACTING) {
									extractTicket(ticket, decryptPath, extractPath);
									updateProgress();
								}
							}
							// The decrypted .zip is deleted as the third step. A ticket restored
							// as DONE only gets this step.
							if (ticket.getStatus() == TicketManager.DONE) {
								FileUtil.removeFile(new File(decryptPath));
								updateProgress();
							}
							// Removes the decrypted .zip and the directory at that path minus its
							// extension. No progress step is counted, so any failed date leaves
							// the final percentage below 100.
							if (ticket.getStatus() == TicketManager.FAIL) {
								FileUtil.removeFile(new File(decryptPath));
								FileUtil.removeDirectory(new File(decryptPath.substring(0, decryptPath.lastIndexOf("."))));
							}
							// After the last date no new ticket is made, so the map keeps the last
							// processed ticket of this type.
							if (dates.size() != j+1)
								createTicket((String) dates.get(j+1), type);
						}
						// stop() takes effect only between dates, after the current date's steps
						// have finished.
						if (status == TERMINATED)
							break;
					}
				}
				if (status == TERMINATED)
					break;
			}
			// reset runs whether the pass finished or was stopped, blanking the dates and tickets
			// in memory and in the ticket file.
			status = TERMINATED;
			ticketManager.reset();
		}
	}
	
	/**
	 * The new thread runs run() on this instance, so it holds the instance lock for the whole
	 * pass.
	 */
	public Thread start() {
		Thread t = new Thread(this);
		t.start();
		return t;
	}

	public void stop() {
		status = TERMINATED;
	}

	/**
	 * DecimalFormat "#0" rounds to a whole number with its default half-even rounding: 2 of 9
	 * steps (22.2) gives 22, and 6 of 9 (66.7) gives 67.
	 */
	public int getProgressPercentage() {
		DecimalFormat formatter = new DecimalFormat("#0");
		return Integer.parseInt(formatter.format(progressPercentage));
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Example: the 4th of 9 steps gives 4 / 9 × 100 = 44.4.
	 */
	private void updateProgress() {
		completedTasks++;
		progressPercentage = completedTasks / totalTasks * 100;
	}

	/**
	 * With buildPath giving A under the archive root and E under the extract root, the paths are
	 * A.ezip, E.zip, and E with its last two characters dropped. That last folder is created
	 * before it is returned.
	 */
	private String[] getFilePaths(Ticket ticket) {
		String encryptedPath = getEncryptedPath(ticket);
		String extractPath = getExtractPath(ticket);
		String[] paths = { encryptedPath + ".ezip", extractPath + ".zip", extractPath.substring(0, extractPath.length() - 2) };
		FileUtil.ensureFolderExist(paths[2]);
		return paths;
	}

	private String getEncryptedPath(Ticket ticket) {
		return pathFinder.buildPath(ticket, archiveRoot);
	}

	private String getExtractPath(Ticket ticket) {
		return pathFinder.buildPath(ticket, extractRoot);
	}

	/**
	 * DECRYPTING is saved before decryption starts, so an interruption leaves that status in the
	 * file and a later pass decrypts again.
	 */
	private void decryptTicket(Ticket ticket, String key, String sourcePath, String destPath) {
		ticket.setStatus(TicketManager.DECRYPTING);
		ticketManager.saveTicket(ticket);

		boolean state = decryptFile(key, sourcePath, destPath);

		if (state) {
			ticket.setStatus(TicketManager.EXTRACTING);
			ticketManager.saveTicket(ticket);
		} else {
			ticket.setStatus(TicketManager.FAIL);
			ticketManager.saveTicket(ticket);
		}
	}

	/**
	 * No status is saved before unzipping, because EXTRACTING was already saved when decryption
	 * succeeded.
	 */
	private void extractTicket(Ticket ticket, String sourcePath, String destPath) {
		boolean state = unzipFile(sourcePath, destPath);

		if(state) {
			ticket.setStatus(TicketManager.DONE);
			ticketManager.saveTicket(ticket);
		} else {
			ticket.setStatus(TicketManager.FAIL);
			ticketManager.saveTicket(ticket);
		}	
	}

	/**
	 * The cipher is initialised with the key on every call. Any exception is logged and reported
	 * as false.
	 */
	private boolean decryptFile(String key, String sourcePath, String destPath) {
		boolean state = false;

		try {
			CipherManager.getInstance().init(key);
			CipherManager.getInstance().decrypt(sourcePath, destPath);
			state = true;
		} catch (Exception e) {
			Logger.getLogger(ArchiveRetrieveMonitor.class).error("Exception occurred while decrypting file [Source Path: " + sourcePath + ", Destination Path: " + destPath + "].", e);
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * A new FolderZipper is used per call. Any exception is logged and reported as false.
	 */
	private boolean unzipFile(String sourcePath, String destPath) {
		boolean state = false;

		try {
			FolderZipper folderZipper = new FolderZipper();
			folderZipper.unzip(sourcePath, destPath);
			state = true;
		} catch (Exception e) {
			Logger.getLogger(ArchiveRetrieveMonitor.class).error("Exception occurred while extracting file [Source Path: " + sourcePath + ", Destination Path: " + destPath + "].", e);
			e.printStackTrace();
		}
		return state;
	}
	

}
