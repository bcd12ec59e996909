package hr.fenmera.adeoesdc.model;

/**
 * An invoice's audit data, AES-256 encrypted into payload; key and iv are RSA-encrypted with
 * TaxCore's public key. All three are Base64.
 */
public class AuditPackage {

    private String key;
    private String iv;
    private String payload;

    public void setKey(String key) {
        this.key = key;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
