package no.rensavo.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The timestamp is taken at construction, not when the message is formatted.
 */
public class RuntimeLogMessage {
	public String message;
	public boolean isError;

	public long time;

	public RuntimeLogMessage(String message, boolean isError) {
		this.message = message;
		this.isError = isError;
		this.time = System.currentTimeMillis();
	}

	public String messageWithTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
		// Uses a 24-hour clock in the default time zone. The &nbsp; padding means the result is
		// meant for HTML display.
		return sdf.format(new Date(time)) + "&nbsp;&nbsp;&nbsp;&nbsp;" + message;
	}
}
