package hr.fenmera.adeoesdc.bl.drivers;

/**
 * Header of a Payten ECR message: length and SHA-512 hash (hex) of the message body, and the
 * protocol version.
 */
public class PaytenAposHeader {

    private int length;
    private String hash;
    private String version;

    public void setLength(int length) {
        this.length = length;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
