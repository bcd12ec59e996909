/*
 * A plain holder for the subject fields of the certificate. Each field is filled through a setter
 * and, except commonName, read back through a getter; commonName can only be written here. No
 * setter checks or normalizes its value.
 */
package hr.fenmera.adeoesdc.model;

/**
 * Fields of the secure element certificate's subject. The serial number is the device's UID.
 */
public class CertificateSubject {

    private String commonName;
    private String serialNumber;
    /**
     * Organization, unit, locality and street address each have one getter and one setter with no
     * checks. A field that is never set stays null, and its getter returns null.
     */
    private String organizationName;
    private String organizationUnitName;
    private String localityName;
    private String streetAddress;

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getOrganizationUnitName() {
        return organizationUnitName;
    }

    public void setOrganizationUnitName(String organizationUnitName) {
        this.organizationUnitName = organizationUnitName;
    }

    public String getLocalityName() {
        return localityName;
    }

    public void setLocalityName(String localityName) {
        this.localityName = localityName;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }
}
