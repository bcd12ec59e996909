/*
 * Registers two JCA services, NONEwithRSA signatures and RSA/ECB/PKCS1Padding ciphers, mapped by
 * class name to ESDCSignature and ESDCCipher.
 */
package hr.fenmera.adeoesdc.ssl;

import java.security.Provider;

public class ESDCProvider extends Provider {
    public ESDCProvider() {
        super("ESDCProvider", 1.0, "ESDC provider");

        put("Signature.NONEwithRSA", "hr.fenmera.adeoesdc.ssl.ESDCSignature");
        put("Cipher.RSA/ECB/PKCS1Padding", "hr.fenmera.adeoesdc.ssl.ESDCCipher");

    }
}
