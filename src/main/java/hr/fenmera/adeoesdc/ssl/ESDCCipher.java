/*
 * A JCA cipher engine that turns one-shot encryption into a call to the secure element's PKI
 * signing. Only the single-array engineDoFinal does work: it hands its input to
 * Global.seService().signPKIApplet and returns the result. The init methods ignore the key and
 * mode, so nothing set up before doFinal changes the output. The remaining methods return zero, an
 * empty array or null. ESDCProvider maps the RSA/ECB/PKCS1Padding transformation to this class.
 */
package hr.fenmera.adeoesdc.ssl;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.util.LoggingUtil;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class ESDCCipher extends CipherSpi {

    private static final String TAG = "ESDCCipher";

    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {

    }

    @Override
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {

    }

    @Override
    protected int engineGetBlockSize() {
        return 0;
    }

    @Override
    protected int engineGetOutputSize(int inputLen) {
        return 0;
    }

    @Override
    protected byte[] engineGetIV() {
        return new byte[0];
    }

    @Override
    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    @Override
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {

    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException, InvalidKeyException {

    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidAlgorithmParameterException, InvalidKeyException {

    }

    @Override
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        return new byte[0];
    }

    @Override
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
        return 0;
    }

    @Override
    protected byte[] engineDoFinal(byte[] input, int offset, int len) throws BadPaddingException, IllegalBlockSizeException {
        try {
            // The whole input array is passed on and offset and len are not applied, so callers
            // must supply an array that holds exactly the data to sign.
            return Global.seService().signPKIApplet(input);
        } catch (AdeoESDCException e){
            LoggingUtil.e(TAG, e);
        }
        // Reached only after a failed signing call; the AdeoESDCException is logged and reported
        // to the caller as a BadPaddingException, one of the types this method may throw.
        throw new BadPaddingException();
    }

    @Override
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        return 0;
    }
}
