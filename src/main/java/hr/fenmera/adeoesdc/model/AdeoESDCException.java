/*
 * Checked exception carrying a string error code taken from the constants below, plus an optional
 * message and optional extra detail. getUIErrorMessage turns the code into localized text through
 * Global.getString and appends the stored message when present. ErrorResponse builds its reply
 * from that text, the code and the extra detail. The constructors differ in which of cause,
 * message and detail they set; only the (code, message) form also hands the message to Exception.
 */
package hr.fenmera.adeoesdc.model;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.util.StringUtils;

public class AdeoESDCException extends Exception{

	/**
	 * getUIErrorMessage switches on this value, and a switch on a null String throws
	 * NullPointerException, so it must be set.
	 */
	private String errorCode;
	/**
	 * Kept apart from Exception's own message; only the (code, message) constructor sets both to
	 * the same text.
	 */
	private String errorMessage;

	/** ADDITIONAL INFO
	 * This private field has several different uses depending
	 * on what errorCode they are used with. One use is when
	 * validation errors occur in data objects, they will use this
	 * field for adding information on what property of the object
	 * is invalid.
	 */
	private String additionalInfo;
	
	/**
	 * Every code is a four-digit string; when no additional info is given, ErrorResponse labels
	 * codes beginning with "1" as warnings and all others as errors.
	 */
	public static final String UNKNOWN_EXCEPTION = "9000";
	public static final String FIELD_VALUE_TOO_LONG = "2801";
	public static final String FIELD_VALUE_TOO_SHORT = "2802";
	public static final String INVALID_FIELD_LENGTH = "2803";
	public static final String FIELD_OUT_OF_RANGE = "2804";
	public static final String INVALID_DATA_FORMAT = "2806";
	public static final String INVALID_FIELD_VALUE = "2805";
	public static final String LIST_TOO_LONG = "2808";
	public static final String LIST_TOO_SHORT = "2807";
	public static final String FIELD_REQUIRED = "2800";
	public static final String INTERNET_AVAILABLE = "0210";
	public static final String INTERNET_UNAVAILABLE = "0220";
	public static final String SMART_CARD_NOT_PRESENT = "1300";
	public static final String INVALID_TAX_LABELS = "2310";
	public static final String PIN_NOT_OK = "2100";
	public static final String PIN_CODE_REQUIRED = "1500";
	public static final String ALL_OK = "0000";
	public static final String PIN_OK = "0100";
	public static final String DATE_TIME_EXCEPTION = "4000";
	public static final String STORAGE_90_FULL = "1100";
	public static final String AUDIT_REQUIRED = "1400";
	public static final String CARD_LOCKED = "2110";
	public static final String SE_LOCKED = "2210";
	public static final String SE_COMMUNICATION_FAILED = "2220";
	public static final String SE_PROTOCOL_MISMATCH = "2230";
	public static final String CLOUD_ACTIVATION_EXCEPTION = "3000";
	public static final String CLOUD_ACTIVATION_CODE_NOT_FOUND = "3001";
	public static final String CLOUD_ACTIVATION_ALREADY_ACTIVATED = "3002";
	public static final String MAKE_CODE_NOT_DEFINED = "3003";
	public static final String ESDC_NOT_ACTIVE = "3004";
	public static final String NOT_CONFIGURED = "2400";
	public static final String UNDEFINED_WARNING = "1999";
	
	/**
	 * Calls no superclass constructor with a message, so getMessage() returns null and
	 * errorMessage stays null.
	 */
	public AdeoESDCException(String errorCode) {
		setErrorCode(errorCode);
	}
	
	public AdeoESDCException(String errorCode, String errorMessage) {
		super(errorMessage);
		setErrorCode(errorCode);
		setErrorMessage(errorMessage);
	}
	
	/**
	 * Exception(Throwable) makes getMessage() return the cause's toString() for a non-null cause,
	 * while errorMessage stays null, so getUIErrorMessage shows only the code's text.
	 */
	public AdeoESDCException(Throwable cause, String errorCode) {
		super(cause);
		setErrorCode(errorCode);
	}

	public AdeoESDCException(Throwable cause, String errorCode, String additionalInfo) {
		super(cause);
		setErrorCode(errorCode);
		setAdditionalInfo(additionalInfo);
	}
	
	/**
	 * The message is not passed to Exception, so getMessage() returns null while getErrorMessage()
	 * returns the text; Payment.validate uses this form with a null message and a field path as
	 * additional info.
	 */
	public AdeoESDCException(String errorCode, String errorMessage, String additionalInfo) {
		setErrorCode(errorCode);
		setErrorMessage(errorMessage);
		setAdditionalInfo(additionalInfo);
	}
	
	/**
	 * Codes without a case here, such as FIELD_VALUE_TOO_LONG or STORAGE_90_FULL, keep the generic
	 * unknown-error text. Example: PIN_NOT_OK with stored message "retry" yields the PIN text
	 * followed by " - retry".
	 */
	public String getUIErrorMessage() {
		
		// Default text, replaced only when the switch below matches the code.
		String errorMessage = Global.getString(R.string.error_unknown);
		
		switch (errorCode) {
			case AdeoESDCException.INTERNET_UNAVAILABLE:{
				errorMessage = Global.getString(R.string.error_internet_unavailable);
				break;
			}
			case AdeoESDCException.SMART_CARD_NOT_PRESENT:{
				errorMessage = Global.getString(R.string.error_smart_card_not_present);
				break;
			}
			case AdeoESDCException.PIN_NOT_OK:{
				errorMessage = Global.getString(R.string.error_pin_not_ok);
				break;
			}
			case AdeoESDCException.CARD_LOCKED:{
				errorMessage = Global.getString(R.string.error_card_locked);
				break;
			}
			case AdeoESDCException.PIN_CODE_REQUIRED:{
				errorMessage = Global.getString(R.string.error_pin_code_required);
				break;
			}
			case AdeoESDCException.FIELD_REQUIRED: {
				errorMessage = Global.getString(R.string.error_field_required);
				break;
			}
			case AdeoESDCException.INVALID_FIELD_VALUE:{
				errorMessage = Global.getString(R.string.error_invalid_field_value);
				break;
			}
			case AdeoESDCException.INVALID_TAX_LABELS:{
				errorMessage = Global.getString(R.string.error_invalid_tax_labels);
				break;
			}
			case AdeoESDCException.DATE_TIME_EXCEPTION:{
				errorMessage = Global.getString(R.string.error_date_time);
				break;
			}
			case AdeoESDCException.CLOUD_ACTIVATION_EXCEPTION:{
				errorMessage = Global.getString(R.string.error_cloud_activation);
				break;
			}
			case AdeoESDCException.CLOUD_ACTIVATION_CODE_NOT_FOUND:{
				errorMessage = Global.getString(R.string.error_cloud_activation_code_not_found);
				break;
			}
			case AdeoESDCException.CLOUD_ACTIVATION_ALREADY_ACTIVATED:{
				errorMessage = Global.getString(R.string.error_cloud_activation_already_activated);
				break;
			}
		}
		
		// Reads the field through this. because the local variable of the same name shadows it;
		// the suffix is added only when StringUtils.isNotEmpty accepts the stored message.
		if(StringUtils.isNotEmpty(this.errorMessage)) {
			errorMessage = errorMessage + " - " + this.errorMessage;
		}
		
		return errorMessage;
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public String getAdditionalInfo() {
		return additionalInfo;
	}
	
	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}
}
