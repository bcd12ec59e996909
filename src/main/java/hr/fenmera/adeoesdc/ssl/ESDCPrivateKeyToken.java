package hr.fenmera.adeoesdc.ssl;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Stands for the private key of the PKI applet's certificate, which never leaves the smart card.
 * It has no encoding (format and encoding are null), so TLS hands signing to the providers that
 * accept such keys: ESDCProvider's ESDCSignature and ESDCCipher, which ask the card to sign.
 */
public class ESDCPrivateKeyToken implements RSAPrivateKey {

    private final BigInteger modulus;

    public ESDCPrivateKeyToken(X509Certificate certificate) {
        this.modulus = ((RSAPublicKey) certificate.getPublicKey()).getModulus();
    }

    @Override
    public BigInteger getModulus() {
        return modulus;
    }

    /**
     * The exponent stays on the card.
     */
    @Override
    public BigInteger getPrivateExponent() {
        return null;
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
