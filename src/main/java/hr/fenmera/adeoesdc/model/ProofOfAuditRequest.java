/*
 * Carries an audit request payload string with two long values, sum and limit, both zero until
 * set; nothing here checks or relates them.
 */
package hr.fenmera.adeoesdc.model;

public class ProofOfAuditRequest {
    
    private String auditRequestPayload;
    private long sum;
    private long limit;
    
    public ProofOfAuditRequest() {
        super();
    }

    public String getAuditRequestPayload() {
        return auditRequestPayload;
    }

    public void setAuditRequestPayload(String auditRequestPayload) {
        this.auditRequestPayload = auditRequestPayload;
    }

    public long getSum() {
        return sum;
    }

    public void setSum(long sum) {
        this.sum = sum;
    }

    public long getLimit() {
        return limit;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }
}
