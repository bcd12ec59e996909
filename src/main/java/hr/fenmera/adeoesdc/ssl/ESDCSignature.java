/*
 * A JCA signature engine for NONEwithRSA that delegates signing to the secure element service. The
 * multi-byte update keeps a reference to the array it receives, and engineSign passes that array
 * to Global.seService().signPKIApplet. Keys given at init are ignored, and verification always
 * returns false.
 */
package hr.fenmera.adeoesdc.ssl;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.util.LoggingUtil;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

public class ESDCSignature extends SignatureSpi {

    private static final String TAG = "ESDCSignature";
    /**
     * The array from the latest multi-byte update, replacing any earlier one; it is null until
     * such an update runs.
     */
    private byte[] bytes;

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {

    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {

    }

    @Override
    protected void engineUpdate(byte b) throws SignatureException {
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        this.bytes = b;
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        try {
            return Global.seService().signPKIApplet(bytes);
        } catch (AdeoESDCException e) {
            LoggingUtil.e(TAG, e);
            // Signing failures are logged and then surface as a SignatureException with the cause
            // attached.
            throw new SignatureException(e);
        }
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        return false;
    }

    @Override
    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {

    }

    @Override
    protected Object engineGetParameter(String param) throws InvalidParameterException {
        return null;
    }
}
