/*
 * A mutable record of one extract job: its type key, its date, and its step status, which starts
 * at TicketManager.NEW. TicketManager keeps one per type and writes it as date_type_status.
 */
package com.lanverix.archiveretriver.ticket;

public class Ticket {

	private String ticketType = "";
	private String date = "";
	private int status = TicketManager.NEW;
	
	public void setTicketType(String ticketType) {
		this.ticketType = ticketType;
	}

	public String getTicketType() {
		return this.ticketType;
	}
	
	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return this.date;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return this.status;
	}
	

}
