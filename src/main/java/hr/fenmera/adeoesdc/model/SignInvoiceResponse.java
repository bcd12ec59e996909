package hr.fenmera.adeoesdc.model;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The secure element's answer to a sign invoice command. The card echoes the fixed fields of the
 * SignInvoiceRequest it signed (time 8, taxpayer id 20, buyer id 20, invoice type 1, transaction
 * type 1, amount 7 bytes), then follow the transaction type counter and the total counter (4 bytes
 * each, big-endian), the encrypted internal data and, last, the 256-byte digital signature.
 */
public class SignInvoiceResponse {

    private static final int COUNTERS_OFFSET = 57;
    private static final int SIGNATURE_LENGTH = 256;

    private final Integer transactionTypeCounter;
    private final Integer totalCounter;
    private final byte[] encryptedInternalData;
    private final byte[] digitalSignature;

    public SignInvoiceResponse(SignInvoiceRequest request, byte[] cardResponseData) {
        ByteBuffer buffer = ByteBuffer.wrap(cardResponseData);
        transactionTypeCounter = buffer.getInt(COUNTERS_OFFSET);
        totalCounter = buffer.getInt(COUNTERS_OFFSET + 4);
        int signatureOffset = cardResponseData.length - SIGNATURE_LENGTH;
        encryptedInternalData = Arrays.copyOfRange(cardResponseData, COUNTERS_OFFSET + 8, signatureOffset);
        digitalSignature = Arrays.copyOfRange(cardResponseData, signatureOffset, cardResponseData.length);
    }

    public Integer getTransactionTypeCounter() {
        return transactionTypeCounter;
    }

    public Integer getTotalCounter() {
        return totalCounter;
    }

    public byte[] getEncryptedInternalData() {
        return encryptedInternalData;
    }

    public byte[] getDigitalSignature() {
        return digitalSignature;
    }
}
