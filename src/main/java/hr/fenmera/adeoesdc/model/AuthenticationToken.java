/*
 * Holds a token string and its expiry as unparsed text; expiresWithinHour parses that text on
 * every call and compares it with a moment one hour after a given time.
 */
package hr.fenmera.adeoesdc.model;

import hr.fenmera.adeoesdc.util.DateTimeFormat;
import hr.fenmera.adeoesdc.util.DateTimeUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class AuthenticationToken {
	
	private String token;
	private String expiresAt;
	
	/**
	 * True when the expiry is strictly before checkTime plus one hour, which includes tokens
	 * already expired; checked at 10:00, an expiry of 10:30 gives true and one of exactly 11:00
	 * gives false. If both formats fail, INVALID_DATA_FORMAT is thrown with "expiresAt" as
	 * additional info.
	 */
	public boolean expiresWithinHour(Date checkTime) throws AdeoESDCException {
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(checkTime);
		cal.add(Calendar.HOUR, 1);
		
		try{
			return DateTimeUtil.parseDateTime(getExpiresAt(), DateTimeFormat.ESDC_MACHINE_DATE_TIME).before(cal.getTime());
		}catch(ParseException e1){
			// if that didn't go well, try again with a different format
			try{
				return DateTimeUtil.parseDateTime(getExpiresAt(), DateTimeFormat.ESDC_MACHINE_DATE_TIME_ALT).before(cal.getTime());
			}catch(ParseException e2){
				throw new AdeoESDCException(e2, AdeoESDCException.INVALID_DATA_FORMAT, "expiresAt");
			}
		}
	}
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public String getExpiresAt() {
		return expiresAt;
	}
	
	public void setExpiresAt(String expiresAt) {
		this.expiresAt = expiresAt;
	}
	
}
