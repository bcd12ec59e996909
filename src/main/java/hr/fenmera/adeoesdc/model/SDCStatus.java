/*
 * Holds status data: identity and version strings, a date and time, the last invoice number, PIN
 * and audit flags, make and model, tax rate groups and three string lists. Every member is a plain
 * getter and setter pair with no checks, and the getters return the held objects themselves, so a
 * caller that changes the returned Date or a returned list changes this status.
 */
package hr.fenmera.adeoesdc.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SDCStatus {
	
    private String uid;
    private String deviceSerialNumber;
    private String hardwareVersion;
    private String softwareVersion;
    private String secureElementVersion;
    private String protocolVersion;
    
    /**
     * The setter stores the Date it is given, so later changes to that same Date object show
     * through this status.
     */
    private Date sdcDateTime;
    private String lastInvoiceNumber;
    private String taxCoreApi;
    
    /**
     * Boxed Boolean, so an unset flag is null, and unboxing it into a boolean throws
     * NullPointerException; the getter isPinRequired() returns this field as it is.
     */
    private Boolean isPinRequired;
    /**
     * Same rule as the PIN flag: unset means null, not false.
     */
    private Boolean auditRequired;
    
    private String make;
    private String model;
    
    /**
     * Unlike the three string lists below, allTaxRates has no initial value and stays null until
     * setAllTaxRates is called.
     */
    private TaxRateGroup currentTaxRates;
    private List<TaxRateGroup> allTaxRates;

	/**
	 * This and the next two lists start empty so reads before any setter see no entries, though
	 * their setters may still replace them with null.
	 */
	private List<String> mssc = new ArrayList<>();

	private List<String> gsc = new ArrayList<>();

	private List<String> supportedLanguages = new ArrayList<>();
    
    public Boolean isPinRequired() {
    	return isPinRequired;
    }
    
    public void setPinRequired(Boolean pinRequired) {
    	isPinRequired = pinRequired;
    }
    
    public Boolean isAuditRequired() {
    	return auditRequired;
    }
    
    public void setAuditRequired(Boolean auditRequired) {
    	this.auditRequired = auditRequired;
    }
    
    public Date getSdcDateTime() {
        return this.sdcDateTime;
    }
    
    public void setSdcDateTime(Date sdcDateTime) {
        this.sdcDateTime = sdcDateTime;
    }

    public String getLastInvoiceNumber() {
        return this.lastInvoiceNumber;
    }
    
    public void setLastInvoiceNumber(String lastInvoiceNumber) {
        this.lastInvoiceNumber = lastInvoiceNumber;
    }

    public String getProtocolVersion() {
        return this.protocolVersion;
    }
    
    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getSecureElementVersion() {
        return this.secureElementVersion;
    }
    
    public void setSecureElementVersion(String secureElementVersion) {
        this.secureElementVersion = secureElementVersion;
    }

    public String getHardwareVersion() {
        return this.hardwareVersion;
    }
    
    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSoftwareVersion() {
        return this.softwareVersion;
    }
    
    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getDeviceSerialNumber() {
        return this.deviceSerialNumber;
    }
    
    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public String getMake() {
        return this.make;
    }
    
    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return this.model;
    }
    
    public void setModel(String model) {
        this.model = model;
    }

	public List<String> getMssc() {
		return mssc;
	}

	public void setMssc(List<String> mssc) {
		this.mssc = mssc;
	}

	public List<String> getGsc() {
		return gsc;
	}

	public void setGsc(List<String> gsc) {
		this.gsc = gsc;
	}

	public List<String> getSupportedLanguages() {
		return supportedLanguages;
	}

	public void setSupportedLanguages(List<String> supportedLanguages) {
		this.supportedLanguages = supportedLanguages;
	}

    public String getUid() {
        return uid;
    }
    
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTaxCoreApi() {
        return taxCoreApi;
    }

    public void setTaxCoreApi(String taxCoreApi) {
        this.taxCoreApi = taxCoreApi;
    }

    public TaxRateGroup getCurrentTaxRates() {
		return currentTaxRates;
	}
    
    public void setCurrentTaxRates(TaxRateGroup currentTaxRates) {
		this.currentTaxRates = currentTaxRates;
	}
    
    public List<TaxRateGroup> getAllTaxRates() {
		return allTaxRates;
	}
    
    public void setAllTaxRates(List<TaxRateGroup> allTaxRates) {
		this.allTaxRates = allTaxRates;
	}
	
}
