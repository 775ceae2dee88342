/*
 * Keeps the resumable state of the extract pass in archiveExtract_ticket.properties. It stores the
 * comma-joined date lists under sys_dates and rpt_dates, and the current ticket per type under
 * current_sys_task and current_rpt_task as date_type_status. The first getInstance loads the file,
 * parses the lists and restores the tickets. setDates and saveTicket write each change to the
 * file, and reset blanks all four keys. Every field is static, and the lists and map are handed
 * out by reference, so callers share this state.
 */
package com.lanverix.archiveretriver.ticket;

import com.lanverix.logging.core.Logger;
import com.lanverix.util.fileio.PropertiesHandler;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TicketManager {
	
	/**
	 * Step codes in the order a ticket advances, NEW through DONE, with FAIL below them. The
	 * number is stored as the third field of a task text.
	 */
	public static final int FAIL = -1;
	public static final int NEW = 0;
	public static final int DECRYPTING = 1;
	public static final int EXTRACTING = 2;
	public static final int DONE = 3;
	
	private static final int SYS_STATE_INDEX = 0;
	private static final int RPT_STATE_INDEX = 1;
	private static final int RAW_STATE_INDEX = 2;
	private static final String LIST_SEPARATOR = ",";
	/**
	 * Separates date, type and status in a task text. A date or type containing "_" splits into
	 * more than three fields and is not restored.
	 */
	private static final String FIELD_SEPARATOR = "_";

	private static String sysDatesText = "";
	private static String rptDatesText = "";
	private static String currentSysTaskText = "";
	private static String currentRptTaskText = "";
	
	private static TicketManager instance = null;
	private static PropertiesHandler ticketProperties = null;
	private static ArrayList<String> sysDates = null;
	private static ArrayList<String> rptDates = null;
	private static Hashtable<String, Ticket> tickets = null;

	private TicketManager() {		
		init();	
	}
	
	public static TicketManager getInstance() {
		if (instance == null)
			instance = new TicketManager();
		return instance;
	}
	
	/**
	 * The lists and map are created before loading so parseDates and restoreCurrentTasks can fill
	 * them. Parsing needs the texts loaded first.
	 */
	private void init() {
		this.sysDatesText = "";
		this.rptDatesText = "";
		this.currentSysTaskText = "";
		this.currentRptTaskText = "";
		this.sysDates = new ArrayList<String>();
		this.rptDates = new ArrayList<String>();
		this.tickets = new Hashtable<String, Ticket>();
		
		loadTicketProperties();
		parseDates();
		restoreCurrentTasks();
	}
	
	// Properties Management Methods
	private void loadTicketProperties() {
		try {
			ticketProperties = new PropertiesHandler("archiveExtract_ticket.properties");
			if (ticketProperties.getValue("sys_dates") != null) {
				this.sysDatesText = ticketProperties.getValue("sys_dates");
				Logger.getLogger(TicketManager.class).debug("Syslog Date: " + this.sysDatesText);
			}
			if (ticketProperties.getValue("rpt_dates") != null) {
				this.rptDatesText = ticketProperties.getValue("rpt_dates");
				Logger.getLogger(TicketManager.class).debug("Report Date: " + this.rptDatesText);
			}
			if (ticketProperties.getValue("current_sys_task") != null) {
				this.currentSysTaskText = ticketProperties.getValue("current_sys_task");
				Logger.getLogger(TicketManager.class).debug("Current Syslog Task: " + this.currentSysTaskText);
			}			
			if (ticketProperties.getValue("current_rpt_task") != null) {
				this.currentRptTaskText = ticketProperties.getValue("current_rpt_task");
				Logger.getLogger(TicketManager.class).debug("Current Report Task: " + this.currentRptTaskText);
			}						
		} catch (Exception e) {
			Logger.getLogger(TicketManager.class).error("Exception occurred while loading properties [Properties File: archiveExtract_ticket.properties].", e);
		}
	}

	// Parsing Texts to Data Structures Methods
	private void parseDates() {
		String fields[] = null;
		// Empty or one-character texts are ignored. "A,B" becomes [A, B].
		if (this.sysDatesText != null && !"".equals(this.sysDatesText) && this.sysDatesText.length() > 1) {
			fields = this.sysDatesText.split(LIST_SEPARATOR);
			for (int i=0; i<fields.length; i++) {
				this.sysDates.add(fields[i]);
			}
		}
		if (this.rptDatesText != null && !"".equals(this.rptDatesText) && this.rptDatesText.length() > 1) {
			fields = this.rptDatesText.split(LIST_SEPARATOR);
			for (int i=0; i<fields.length; i++) {
				this.rptDates.add(fields[i]);
			}
		}		
	}

	private void restoreCurrentTasks() {
		if (this.currentSysTaskText != null && !"".equals(this.currentSysTaskText) && this.currentSysTaskText.length() > 1) {
			parseTicket(this.currentSysTaskText);
		}
		if (this.currentRptTaskText != null && !"".equals(this.currentRptTaskText) && this.currentRptTaskText.length() > 1) {
			parseTicket(this.currentRptTaskText);
		}
	}
	
	/**
	 * Example: "D_sys_2" restores date D, type sys and status EXTRACTING under key "sys". A
	 * non-numeric status makes Integer.parseInt throw out of init.
	 */
	private void parseTicket(String taskText) {
		String fields[] = taskText.split(FIELD_SEPARATOR);
		if (fields.length == 3) {
			Ticket taskTicket = new Ticket();
			taskTicket.setDate(fields[0]);
			taskTicket.setTicketType(fields[1]);
			taskTicket.setStatus(Integer.parseInt(fields[2]));
			this.tickets.put(fields[1], taskTicket);
		}
	}
	
	// Ticket Data Management Methods
	public void setDates(ArrayList<String> dates, String type) {
		if (type.equals("sys"))
			this.sysDates = dates;
		if (type.equals("rpt"))
			this.rptDates = dates;
		
		saveDates(type);
	}
	
	/**
	 * Replaces any ticket with the same type. The file is then rewritten for the stored sys and
	 * rpt tickets; other types stay in memory only.
	 */
	public void saveTicket(Ticket ticket) {
		this.tickets.put(ticket.getTicketType(), ticket);

		saveCurrentTasks();
	}
	
	// Data Structures to Text Methods
	private void saveDates(String type) {
		if (type.equals("sys") && this.sysDates != null && this.sysDates.size() > 0) {
			this.sysDatesText = "";
			for (int i=0; i<this.sysDates.size(); i++) {
				this.sysDatesText += this.sysDates.get(i);
				if (this.sysDates.size() - 1 != i)
					this.sysDatesText += LIST_SEPARATOR;
			}
			ticketProperties.update("sys_dates", this.sysDatesText);
		}
		if (type.equals("rpt") && this.rptDates != null && this.rptDates.size() > 0) {
			this.rptDatesText = "";
			for (int i=0; i<this.rptDates.size(); i++) {
				this.rptDatesText += this.rptDates.get(i);
				if (this.rptDates.size() - 1 != i)
					this.rptDatesText += LIST_SEPARATOR;
			}
			ticketProperties.update("rpt_dates", this.rptDatesText);
		}
	}
	
	/**
	 * Rebuilds each stored sys or rpt ticket as date_type_status, for example "D_rpt_3" for a DONE
	 * report ticket.
	 */
	private void saveCurrentTasks() {
		String key = "";
		Ticket ticket = null;
		
		if (this.tickets != null && this.tickets.size() > 0) {
			Enumeration ke = this.tickets.keys();
			while (ke.hasMoreElements()) {
				key = ke.nextElement().toString();
				ticket = this.tickets.get(key);
				if(key.equals("sys")) {
					this.currentSysTaskText = "";
					this.currentSysTaskText += ticket.getDate() + FIELD_SEPARATOR;
					this.currentSysTaskText += ticket.getTicketType() + FIELD_SEPARATOR;
					this.currentSysTaskText += ticket.getStatus();				
					ticketProperties.update("current_sys_task", this.currentSysTaskText);
				}
				if(key.equals("rpt")) {
					this.currentRptTaskText = "";
					this.currentRptTaskText += ticket.getDate() + FIELD_SEPARATOR;
					this.currentRptTaskText += ticket.getTicketType() + FIELD_SEPARATOR;
					this.currentRptTaskText += ticket.getStatus();				
					ticketProperties.update("current_rpt_task", this.currentRptTaskText);
				}
			}
		}
	}
	
	/**
	 * Any type other than "sys" gets the rpt list. The live list is returned, not a copy.
	 */
	public ArrayList<String> getDates(String type) {
		if (type.equals("sys"))
			return this.sysDates;
		else
			return this.rptDates;
	}
	
	public Ticket getTicket(String type) {
		return this.tickets.get(type);
	}
	
	public Hashtable<String, Ticket> getTickets() { 
		return this.tickets;
	}
	
	/**
	 * New list and map objects replace the old ones, so a caller still holding the old map or
	 * lists keeps the old contents.
	 */
	public void reset() {
		resetDates();
		resetTickets();		
	}
	
	private void resetDates() {
		this.sysDates = new ArrayList<String>();
		this.rptDates = new ArrayList<String>();
		this.sysDatesText = "";
		this.rptDatesText = "";
		// Empty strings are written; on the next load the length check treats them as no dates.
		ticketProperties.update("sys_dates", this.sysDatesText);
		ticketProperties.update("rpt_dates", this.rptDatesText);
	}
	
	private void resetTickets() {
		this.tickets = new Hashtable<String, Ticket>();
		this.currentSysTaskText = "";
		this.currentRptTaskText = "";
		ticketProperties.update("current_sys_task", this.currentSysTaskText);
		ticketProperties.update("current_rpt_task", this.currentRptTaskText);
	}
	
}
