/*
 * Plain record of one call-log entry: number, type, date, contact name and duration as strings,
 * plus a count, all public and mutable.
 */
package com.valdenor.model;

public class CallHistory {
	public String phNumber;
	public String callType;
	public String callDate;
	public String nameString;
	public String callDuration;
	public int count = 0;
	
	
	public CallHistory(String phNumber, String callType, String callDate, String nameString, String callDuration, int count){
		this.phNumber = phNumber;
		this.callType = callType;
		this.callDate = callDate;
		this.nameString = nameString;
		this.callDuration = callDuration;
		this.count = count;
	}
}
