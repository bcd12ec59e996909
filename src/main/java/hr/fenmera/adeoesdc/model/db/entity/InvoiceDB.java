/*
 * Plain holder for one invoice row, with getters and setters only; InvoiceDBDao maps each field to
 * a column, and auditStatus takes one of the four constants.
 */
package hr.fenmera.adeoesdc.model.db.entity;

import java.util.Date;

/**
 * A fiscalized invoice: the request and result as JSON, the card's signature data as hex and the
 * audit package as JSON. auditStatus moves from not ready (stored before signing) to pending
 * (signed, package built) to performed (accepted by TaxCore), or to error.
 */
public class InvoiceDB {

    /**
     * Stored in AUDIT_STATUS as plain ints. A new InvoiceDB starts at 0, this status, because an
     * int field defaults to 0.
     */
    public static final int AUDIT_STATUS_INVOICE_NOT_READY = 0;
    public static final int AUDIT_STATUS_PENDING = 1;
    public static final int AUDIT_STATUS_PERFORMED = 2;
    public static final int AUDIT_STATUS_ERROR = 3;

    /**
     * Null until InvoiceDBDao inserts the row and sets the generated row id.
     */
    private Long id;
    private String requestId;
    private String posId;
    private String environmentId;
    private String request;
    private String result;
    private String auditPackage;
    private String signature;
    /**
     * May be null; stored as epoch milliseconds, or as NULL.
     */
    private Date received;
    /**
     * A primitive, so it is never null, which matches its NOT NULL column.
     */
    private int auditStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getEnvironmentId() {
        return environmentId;
    }

    public void setEnvironmentId(String environmentId) {
        this.environmentId = environmentId;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getAuditPackage() {
        return auditPackage;
    }

    public void setAuditPackage(String auditPackage) {
        this.auditPackage = auditPackage;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Date getReceived() {
        return received;
    }

    public void setReceived(Date received) {
        this.received = received;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }
}
