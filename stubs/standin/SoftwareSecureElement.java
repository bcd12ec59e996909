/*
 * Stand-in for the smart-card secure element (a device): a software card that answers the APDUs
 * that SecureElementService sends, with its own keys, certificate, counters and amounts, computing
 * each reply from the request and its state. The status word ends every reply.
 *   Fiscal applet (CLA 88): export certificate (04), applet version (09), PIN verify (11), sign
 *   invoice (13), amount status (14), export TaxCore public key (07), start audit (21), end audit
 *   (20), secure element command (40).
 *   PKI applet (CLA 00): certificate (CB, zlib after a 9-byte header, GET RESPONSE chaining), PIN
 *   verify (20), MSE set (22), PSO compute digital signature (2A).
 * It takes the PIN 1234 and locks after five wrong PINs in a row.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.zip.Deflater;

import javax.crypto.Cipher;

public class SoftwareSecureElement {

    public static final String PIN = "1234";
    private static final int PIN_TRIES = 5;
    private static final byte[] FISCAL_AID = hex("A000000748464A492D546178436F7265");
    private static final byte[] PKI_AID = hex("A00000039742544659");
    private static final byte[] VERSION = {3, 0, 1};
    /** Amounts are kept in ten-thousandths, as the sign command carries them. */
    private static final long AMOUNT_LIMIT = 10_000_000_000_000L;
    private static final int ECHO_LENGTH = 57;

    private final StandInKeys keys;
    private final SecureRandom random = new SecureRandom();
    private boolean pkiSelected;
    private boolean pinVerified;
    private int pinTriesLeft = PIN_TRIES;
    private byte[] pendingResponse = new byte[0];
    private long consumed;
    private long limit = AMOUNT_LIMIT;
    private int totalCounter;
    private final int[] transactionTypeCounters = new int[2];
    private final long[] transactionTypeTotals = new long[2];
    private byte[] auditChallenge;
    private long auditedAmount;

    public SoftwareSecureElement(StandInKeys keys) {
        this.keys = keys;
    }

    public synchronized byte[] transmit(byte[] apdu) {
        try {
            return process(apdu[0] & 0xFF, apdu[1] & 0xFF, Arrays.copyOfRange(apdu, 4, apdu.length));
        } catch (Exception e) {
            return sw(0x6F00);
        }
    }

    private byte[] process(int cla, int ins, byte[] body) throws Exception {
        byte[] data = data(body);
        if (cla == 0x00 && ins == 0xA4) {
            pkiSelected = Arrays.equals(data, PKI_AID);
            pinVerified = false;
            return pkiSelected || Arrays.equals(data, FISCAL_AID) ? sw(0x9000) : sw(0x6A82);
        }
        if (cla == 0x00 && ins == 0xC0) {
            return getResponse(body.length == 0 || body[0] == 0 ? 256 : body[0] & 0xFF);
        }
        if (cla != (pkiSelected ? 0x00 : 0x88)) {
            return sw(0x6E00);
        }
        if (pkiSelected) {
            switch (ins) {
                case 0xCB: return exportCompressedCertificate();
                case 0x20: return verifyPin(new String(data, "US-ASCII"));
                case 0x22: return sw(0x9000);
                case 0x2A: return pinVerified ? reply(rsa(Cipher.ENCRYPT_MODE, data)) : sw(0x6982);
                default: return sw(0x6D00);
            }
        }
        switch (ins) {
            case 0x04: return reply(keys.cardCert.getEncoded());
            case 0x09: return reply(VERSION);
            case 0x11: return verifyPin(digits(data));
            case 0x13: return pinVerified ? signInvoice(data) : sw(0x6982);
            case 0x14: return reply(concat(amount(consumed), amount(limit)));
            case 0x07: return reply(taxCorePublicKey());
            case 0x21: return startAudit();
            case 0x20: return endAudit(data);
            case 0x40: return secureElementCommand(data);
            default: return sw(0x6D00);
        }
    }

    /**
     * The command data of a short (Lc, data) or extended (00, Lc Lc, data) body; a body that is
     * only Le carries none.
     */
    private static byte[] data(byte[] body) {
        if (body.length <= 1) {
            return new byte[0];
        }
        if (body[0] == 0 && body.length >= 3) {
            int lc = ((body[1] & 0xFF) << 8) | (body[2] & 0xFF);
            return Arrays.copyOfRange(body, 3, 3 + lc);
        }
        return Arrays.copyOfRange(body, 1, 1 + (body[0] & 0xFF));
    }

    private byte[] verifyPin(String pin) {
        if (pinTriesLeft == 0) {
            return sw(0x6310);
        }
        if (pin == null) {
            return sw(0x6303);
        }
        if (!PIN.equals(pin)) {
            pinTriesLeft--;
            return sw(pinTriesLeft == 0 ? 0x6310 : 0x6302);
        }
        pinTriesLeft = PIN_TRIES;
        pinVerified = true;
        return sw(0x9000);
    }

    /** The fiscal applet takes the PIN as digit values: null when one is not a digit. */
    private static String digits(byte[] data) {
        StringBuilder pin = new StringBuilder();
        for (byte digit : data) {
            if (digit < 0 || digit > 9) {
                return null;
            }
            pin.append(digit);
        }
        return pin.toString();
    }

    /**
     * Signs SignInvoiceRequest's bytes: time 8, taxpayer ID 20, buyer ID 20, invoice type 1,
     * transaction type 1, amount 7, then the tax categories. The reply echoes the first 57 bytes,
     * then the transaction type counter and the total counter, the internal data encrypted for
     * TaxCore and the card's signature over all of that.
     */
    private byte[] signInvoice(byte[] request) throws Exception {
        int transactionType = request[49];
        long amount = new BigInteger(1, Arrays.copyOfRange(request, 50, ECHO_LENGTH)).longValue();
        if (transactionType < 0 || transactionType > 1) {
            return sw(0x6A80);
        }
        if (consumed >= limit) {
            return sw(0x6305);
        }
        if (consumed + amount > limit) {
            return sw(0x6307);
        }
        consumed += amount;
        totalCounter++;
        transactionTypeCounters[transactionType]++;
        transactionTypeTotals[transactionType] += amount;

        byte[] counters = ByteBuffer.allocate(8).putInt(transactionTypeCounters[transactionType]).putInt(totalCounter).array();
        byte[] internalData = rsaForTaxCore(concat(counters, amount(transactionTypeTotals[0]), amount(transactionTypeTotals[1])));
        byte[] signed = concat(Arrays.copyOf(request, ECHO_LENGTH), counters, internalData);
        return reply(concat(signed, sign(signed)));
    }

    /**
     * Starts an audit of the amount consumed so far: a fresh challenge, the amounts and the total
     * counter, encrypted for TaxCore, then the card's signature over them.
     */
    private byte[] startAudit() throws Exception {
        auditChallenge = new byte[32];
        random.nextBytes(auditChallenge);
        auditedAmount = consumed;
        byte[] request = rsaForTaxCore(concat(auditChallenge, amount(consumed), amount(limit), ByteBuffer.allocate(4).putInt(totalCounter).array()));
        return reply(concat(request, sign(request)));
    }

    /**
     * Ends the audit that startAudit began when TaxCore signed its challenge and audited amount:
     * the audited amount is taken off the consumed amount.
     */
    private byte[] endAudit(byte[] taxCoreSignature) throws Exception {
        if (auditChallenge == null || taxCoreSignature.length != 256) {
            return sw(0x6A80);
        }
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keys.taxCorePublicKey);
        verifier.update(concat(auditChallenge, amount(auditedAmount)));
        if (!verifier.verify(taxCoreSignature)) {
            return sw(0x6306);
        }
        consumed -= auditedAmount;
        auditChallenge = null;
        return sw(0x9000);
    }

    /**
     * A command for the card from TaxCore: 01 followed by a 7-byte amount sets the amount limit.
     */
    private byte[] secureElementCommand(byte[] command) {
        if (command.length != 8 || command[0] != 1) {
            return sw(0x6A80);
        }
        limit = new BigInteger(1, Arrays.copyOfRange(command, 1, 8)).longValue();
        return sw(0x9000);
    }

    private byte[] taxCorePublicKey() {
        RSAPublicKey key = (RSAPublicKey) keys.taxCorePublicKey;
        return concat(unsigned(key.getModulus(), 256), unsigned(key.getPublicExponent(), 3));
    }

    /**
     * The PKI certificate object: tag DF24, a 3-byte length, the 4-byte length of the certificate,
     * then the certificate compressed with zlib. It is sent in parts: the first reply carries what
     * leaves a whole number of 256-byte parts, each then fetched with GET RESPONSE.
     */
    private byte[] exportCompressedCertificate() throws Exception {
        byte[] certificate = keys.cardCert.getEncoded();
        Deflater deflater = new Deflater();
        deflater.setInput(certificate);
        deflater.finish();
        byte[] buffer = new byte[certificate.length + 64];
        byte[] compressed = Arrays.copyOf(buffer, deflater.deflate(buffer));
        deflater.end();
        int length = compressed.length + 4;
        byte[] object = concat(new byte[]{(byte) 0xDF, 0x24, (byte) 0x82, (byte) (length >> 8), (byte) length},
                ByteBuffer.allocate(4).putInt(certificate.length).array(), compressed);
        int first = object.length % 256 == 0 ? 256 : object.length % 256;
        if (object.length <= 256) {
            return reply(object);
        }
        pendingResponse = Arrays.copyOfRange(object, first, object.length);
        return concat(Arrays.copyOf(object, first), sw(0x6100));
    }

    private byte[] getResponse(int length) {
        int n = Math.min(length, pendingResponse.length);
        byte[] part = Arrays.copyOf(pendingResponse, n);
        pendingResponse = Arrays.copyOfRange(pendingResponse, n, pendingResponse.length);
        int left = pendingResponse.length;
        return concat(part, sw(left == 0 ? 0x9000 : 0x6100 | Math.min(left, 256) & 0xFF));
    }

    private byte[] sign(byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.cardKey);
        signature.update(data);
        return signature.sign();
    }

    /** RSA with PKCS#1 v1.5 padding and the card's private key: the PKI applet's signature. */
    private byte[] rsa(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, keys.cardKey);
        return cipher.doFinal(data);
    }

    private byte[] rsaForTaxCore(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.taxCorePublicKey);
        return cipher.doFinal(data);
    }

    /** An amount in ten-thousandths as 7 big-endian bytes. */
    static byte[] amount(long value) {
        return Arrays.copyOfRange(ByteBuffer.allocate(8).putLong(value).array(), 1, 8);
    }

    private static byte[] unsigned(BigInteger value, int length) {
        byte[] bytes = value.toByteArray();
        byte[] out = new byte[length];
        int n = Math.min(bytes.length, length);
        System.arraycopy(bytes, bytes.length - n, out, length - n, n);
        return out;
    }

    private static byte[] reply(byte[] data) {
        return concat(data, sw(0x9000));
    }

    private static byte[] sw(int statusWord) {
        return new byte[]{(byte) (statusWord >> 8), (byte) statusWord};
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static byte[] hex(String text) {
        return HexFormat.of().parseHex(text);
    }
}
