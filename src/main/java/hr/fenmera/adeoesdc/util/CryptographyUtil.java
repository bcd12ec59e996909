/*
 * Static cryptography helpers built on the platform JCA: AES-256 key and IV creation, AES-CBC
 * encryption of text, RSA encryption of raw key bytes with a certificate's public key, MD5 hex
 * digests of strings and files, and default trust managers. These can be combined so that a fresh
 * AES key and IV encrypt the data and encryptRSA wraps the key's encoded bytes. The key,
 * encryption and certificate helpers rethrow failures as AdeoESDCException with UNKNOWN_EXCEPTION,
 * while the MD5 helpers log them instead.
 */
package hr.fenmera.adeoesdc.util;

import hr.fenmera.adeoesdc.model.AdeoESDCException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class CryptographyUtil {

    public static final String TAG = "CryptographyUtil";

    /**
     * Creates AES256 initialization vector.
     *
     * @return random 16-byte initialization vector
     */
    public static byte[] createAES256iv() {
        SecureRandom randomSecureRandom = new SecureRandom();
        // 16 bytes is the AES block size, which is the IV length CBC requires.
        byte[] iv = new byte[16];
        randomSecureRandom.nextBytes(iv);
        return iv;
    }

    /**
     * Creates AES256 symmetric key.
     *
     * @return AES256 symmetric key.
     */
    public static SecretKey createAES256SymmetricKey() throws AdeoESDCException {
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            // Creates 256-bit keys; if the platform does not support this key size, the failure is
            // wrapped in AdeoESDCException.
            keyGen.init(256);
            return keyGen.generateKey();
        } catch (Exception e) {
            throw new AdeoESDCException(e, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    /**
     * Encrypt plain text using AES256.
     *
     * @return base64 encoded encrypted text
     */
    public static String encryptAES256(String plainText, SecretKey symKey, byte[] iv) throws AdeoESDCException {
        try {
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, symKey, ivspec);
            // PKCS5 padding always adds 1 to 16 bytes, so a 5-byte text yields 16 bytes of
            // ciphertext, or 24 Base64 characters. The IV is not part of the output, so the
            // decrypting side needs it separately.
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return StringUtils.encodeBase64FromBinary(cipherText);
        } catch (Exception e) {
            throw new AdeoESDCException(e, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    /**
     * Gets RSA public key.
     *
     * @return RSA public key
     */
    public static PublicKey getRSAPublicKey(byte[] certBytes) throws AdeoESDCException {
        try {
            InputStream inputStream = new ByteArrayInputStream(certBytes);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // CertificateFactory reads either DER or PEM-encoded X.509 data.
            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);

            return certificate.getPublicKey();
        } catch (Exception e) {
            throw new AdeoESDCException(e, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    /**
     * Encrypt symmetric AES256 key.
     *
     * @return encrypted symmetric AES256 key.
     */
    public static String encryptRSA(byte[] secretKey, PublicKey publicKey) throws AdeoESDCException {
        try {
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 output is the size of the modulus: a 2048-bit key gives 256 bytes, or
            // 344 Base64 characters. The input must be at least 11 bytes shorter than the modulus.
            byte[] cipherText = cipher.doFinal(secretKey);
            return StringUtils.encodeBase64FromBinary(cipherText);
        } catch (Exception e) {
            throw new AdeoESDCException(e, AdeoESDCException.UNKNOWN_EXCEPTION);
        }

    }

    /**
     * Encode string to MD5.
     *
     * @return encoded string
     */
    public static String md5Encode(String convertme) {
        byte[] md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5").digest(convertme.getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
            LoggingUtil.e(TAG, "Error encoding string", e);
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : md5) {
            // %02x keeps the leading zero, so byte 0x0a becomes "0a" and the result is 32
            // lowercase hex characters.
            stringBuilder.append(String.format("%02x", b & 0xff));
        }
        return stringBuilder.toString();
    }

    /**
     * Computes the MD5 hash of a file as a hex string.
     *
     * @return hex encoded hash, or "md5bad" on error
     */
    public static String md5Hex(String filePath) {
        byte[] buffer = new byte[8192];
        int count;

        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(filePath));

            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads the file in 8192-byte chunks, so a large file is hashed without being loaded
            // whole.
            while ((count = bis.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            bis.close();

            byte[] hash = digest.digest();
            StringBuilder hexString = new StringBuilder();
            // OR-ing with 0x100 forces three hex digits, and substring(1, 3) drops the first: 0x0a
            // becomes "10a", then "0a".
            for (int i = 0; i < hash.length; i++)
                hexString.append(Integer.toHexString((hash[i] & 0xff) | 0x100).substring(1, 3));

            return hexString.toString();
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
        }

        // Any failure, including a missing file, gives this fixed marker instead of an exception.
        return "md5bad";
    }

    /**
     * Create trust managers backed by the platform's default trust store.
     *
     * @return TrustManager array
     */
    public static TrustManager[] getDefaultTrustManagers() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates;
            // checked failures become an unchecked IllegalStateException.
            trustManagerFactory.init((KeyStore) null);
            return trustManagerFactory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
