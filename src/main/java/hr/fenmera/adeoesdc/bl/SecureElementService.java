/*
 * Drives a smart-card secure element through ISmartCardDriver, building ISO 7816 APDUs for one
 * invoice-signing applet and one PKI applet. Each card operation holds a lock on the class object
 * while it checks the card, selects the applet, sends its commands and closes the card. Outside
 * the lock it splits the reply into data and a two-byte status word and accepts only 9000. The PIN
 * saved by a successful pinVerify is shared state that signInvoice and signPKIApplet resend within
 * their own card sessions. Further methods read the exported certificate, amount counters, a
 * public key and audit data, and update the invoice repository after signing.
 */
package hr.fenmera.adeoesdc.bl;

import android.util.Pair;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.event.EventFireHelper;
import hr.fenmera.adeoesdc.model.APDUCommand;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.model.CertificateSubject;
import hr.fenmera.adeoesdc.model.SignInvoiceRequest;
import hr.fenmera.adeoesdc.model.SignInvoiceResponse;
import hr.fenmera.adeoesdc.util.BytePrinter;
import hr.fenmera.adeoesdc.util.DBLogger;
import hr.fenmera.adeoesdc.util.LoggingUtil;
import hr.fenmera.adeoesdc.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Card access is serialized on SecureElementService.class rather than on the instance, so two
 * instances sharing a reader still cannot interleave sessions.
 */
public class SecureElementService {
    private static final String TAG = "SecureElementService";

    /**
     * Every card exchange goes through this driver; checkCard is called before each applet
     * selection and closeCard after the last command of a session.
     */
    private final ISmartCardDriver mDriver;
    private final DBService mDBService;
    /**
     * Null until pinVerify succeeds and cleared again at the start of every pinVerify call;
     * signInvoice and signPKIApplet refuse to run while it is null.
     */
    private String mPin;

    /**
     * The PIN starts unset, so isSecureElementReady is false until pinVerify succeeds.
     */
    public SecureElementService(ISmartCardDriver driver, DBService dbService){
        mDriver = driver;
        mDBService = dbService;
    }

    //region General

    public String getPIN() {
        // Returns the last PIN accepted by the card, or null if none has been accepted since the
        // last pinVerify attempt.
        return mPin;
    }

    /**
     * Reports true only if checkCard, the applet select and closeCard all complete without an
     * AdeoESDCException; any such failure is logged and turned into false rather than rethrown.
     */
    public boolean isSecureElementPresent()
    {
        // The same class-wide lock as every other card session, so the presence probe never runs
        // in the middle of a signing sequence.
        synchronized (SecureElementService.class){
            try {
                mDriver.checkCard();
                selectApplet();
                mDriver.closeCard();
            } catch (AdeoESDCException adeoESDCException) {
                LoggingUtil.e(TAG, adeoESDCException);
                return false;
            }

            return true;
        }
    }

    /**
     * Makes no card call; it only tells whether a PIN has been accepted.
     */
    public boolean isSecureElementReady() {
        return mPin != null;
    }

    /**
     * Sends SELECT by name (CLA 00, INS A4, P1 04) with a fixed identifier body; a failed select
     * closes the card here, so callers must not expect to close it themselves after this throws.
     */
    private void selectApplet() throws AdeoESDCException {
        APDUCommand commandSelectAID = new APDUCommand();
        commandSelectAID.getHeader().setCLA((byte)0x00);
        commandSelectAID.getHeader().setINS((byte)0xA4);
        commandSelectAID.getHeader().setP1((byte)0x04);
        commandSelectAID.setBody(StringUtils.hexStringToByteArray("10A000000748464A492D546178436F7265"));
        commandSelectAID.setLc(16);

        byte[] responseSelectAID = mDriver.transmitApdu(commandSelectAID);

        String responseStringSAID = StringUtils.byteArrayToHexString(responseSelectAID);

        // The whole raw response is compared, not a parsed status word, so a select reply carrying
        // any data bytes is treated as a mismatch.
        if (!"9000".equals(responseStringSAID)) {
            mDriver.closeCard();
            throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);
        }
    }


    /**
     * Forwards arbitrary bytes to the applet inside the extended-length frame also used for
     * signing, and discards the reply data, checking only the status word.
     */
    public void secureElementCommand(byte[] command) throws AdeoESDCException {
        // Initialize Apdu command
        synchronized (SecureElementService.class){
            mDriver.checkCard();
            selectApplet();
            APDUCommand apduCommand = new APDUCommand();
            apduCommand.getHeader().setCLA(((byte) 0x88));
            apduCommand.getHeader().setINS(((byte) 0x40));
            apduCommand.getHeader().setP1(((byte) 0x04));
            // Frame is 00, a two-byte big-endian length, the payload and two zero bytes; for a
            // 3-byte command c1 c2 c3 the body is 00 00 03 c1 c2 c3 00 00.
            BytePrinter writer = new BytePrinter();
            writer.print(((byte) 0x00));
            writer.print(((short) command.length), ByteOrder.BIG_ENDIAN);
            writer.print(command);
            writer.print(StringUtils.hexStringToByteArray("0000"));

            apduCommand.setBody(writer.toByteArray());
            // Lc is fixed at 0x200 (512) whatever the payload length.
            apduCommand.setLc(0x200);

            byte[] response = mDriver.transmitExtendedApdu(apduCommand);
            // The card is closed before the status is examined, so a rejected command still leaves
            // the session closed.
            mDriver.closeCard();

            Pair<byte[], byte[]> parsedResponse = parseApduResponse(response);
            String responseStringSEC = StringUtils.byteArrayToHexString(parsedResponse.second);
            if (!"9000".equals(responseStringSEC)) {
                throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);
            }
        }
    }

    /**
     * Only the card exchange holds the lock; certificate parsing runs after the card is closed.
     */
    public X509Certificate exportCertificate() throws AdeoESDCException {
        byte[] response;
        synchronized (SecureElementService.class){
            mDriver.checkCard();
            selectApplet();

            APDUCommand apduCommand = new APDUCommand();
            apduCommand.getHeader().setCLA(((byte) 0x88));
            apduCommand.getHeader().setINS(((byte) 0x04));
            apduCommand.getHeader().setP1(((byte) 0x04));
            apduCommand.setBody(StringUtils.hexStringToByteArray("000000"));
            apduCommand.setLc(0);

            response = mDriver.transmitExtendedApdu(apduCommand);
            mDriver.closeCard();
        }

        Pair<byte[], byte[]> parsedResponse = parseApduResponse(response);
        String responseString = StringUtils.byteArrayToHexString(parsedResponse.second);

        if (!"9000".equals(responseString)) {
            throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);
        }

        X509Certificate cert;
        try {
            // The reply data is read as a single X.509 certificate; a parse failure is reported as
            // SE_PROTOCOL_MISMATCH with the original exception attached.
            InputStream is = new ByteArrayInputStream(parsedResponse.first);
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate)cf.generateCertificate(is);
        } catch (CertificateException e) {
            throw new AdeoESDCException(e, AdeoESDCException.SE_PROTOCOL_MISMATCH);
        }

        return cert;
    }

    /**
     * Any failure, including an AdeoESDCException from exportCertificate, is rewrapped as
     * UNKNOWN_EXCEPTION, so callers lose the original code except through the cause.
     */
    public CertificateSubject getCertificateSubject() throws AdeoESDCException {
        try {
            X509Certificate cert = exportCertificate();
            return getCertificateSubject(cert);
        }catch (Exception e){
            throw new AdeoESDCException(e, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    /**
     * Splits the subject DN string on commas, then each piece on '=', trimming only the key; for
     * "CN=ABC, SERIALNUMBER=123" it sets common name "ABC" and serial number "123". Keys other
     * than the six matched here are ignored, and absent keys leave their fields untouched.
     */
    public CertificateSubject getCertificateSubject(X509Certificate certificate){
        String subject = certificate.getSubjectDN().toString();

        CertificateSubject certificateSubject = new CertificateSubject();

        String[] keyValues = subject.split(",");
        for (String keyValue : keyValues){
            String[] kv = keyValue.split("=");
            String k = kv[0].trim();
            switch (k){
                case "CN":
                    certificateSubject.setCommonName(StringUtils.stripQuotes(kv[1]));
                    break;
                case "SERIALNUMBER":
                    certificateSubject.setSerialNumber(StringUtils.stripQuotes(kv[1]));
                    break;
                case "O":
                    certificateSubject.setOrganizationName(StringUtils.stripQuotes(kv[1]));
                    break;
                case "OU":
                    certificateSubject.setOrganizationUnitName(StringUtils.stripQuotes(kv[1]));
                    break;
                case "L":
                    certificateSubject.setLocalityName(StringUtils.stripQuotes(kv[1]));
                    break;
                case "STREET":
                    certificateSubject.setStreetAddress(StringUtils.stripQuotes(kv[1]));
                    break;
            }
        }
        return certificateSubject;
    }


    /**
     * Reads the first extended key usage OID of a freshly exported certificate; no extended key
     * usage or too few components ends in UNKNOWN_EXCEPTION.
     */
    public String getEnvironmentID() throws AdeoESDCException {
        try {
            X509Certificate cert = exportCertificate();
            String oidIdValue = cert.getExtendedKeyUsage().get(0);
            oidIdValue = oidIdValue.substring(0, oidIdValue.lastIndexOf('.'));
            oidIdValue = oidIdValue.substring(0, oidIdValue.lastIndexOf('.'));
            // Keep the last two components of the truncated OID
            String prefix = oidIdValue.substring(0, oidIdValue.lastIndexOf('.'));
            oidIdValue = oidIdValue.substring(prefix.lastIndexOf('.') +1, oidIdValue.length());
            return oidIdValue;
        }catch (Exception e){
            throw new AdeoESDCException(e, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    /**
     * Builds an extension OID from the first extended key usage OID by dropping its last two
     * components and appending ".6", then reads that extension from the certificate.
     */
    public String getTaxpayerID() throws AdeoESDCException {
        try {
            X509Certificate cert = exportCertificate();
            String oidValue = cert.getExtendedKeyUsage().get(0);
            oidValue = oidValue.substring(0, oidValue.lastIndexOf('.'));
            oidValue = oidValue.substring(0, oidValue.lastIndexOf('.'));
            oidValue += ".6";
            // getExtensionValue returns the DER OCTET STRING wrapper, so the text starts with its
            // tag and length bytes; bytes 04 03 41 42 43 decode to a five-character string, and
            // substring(2) leaves "ABC". A missing extension gives null and ends in
            // UNKNOWN_EXCEPTION.
            byte[] value = cert.getExtensionValue(oidValue);
            return new String(value, StandardCharsets.UTF_8).substring(2);
        }catch (Exception e){
            throw new AdeoESDCException(e, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    /**
     * Exports the certificate from the card and delegates, so an error from the overload arrives
     * wrapped twice.
     */
    public String getRSUrl() throws AdeoESDCException {
        try {
            X509Certificate cert = exportCertificate();
            return getRSUrl(cert);
        }catch (Exception e){
            throw new AdeoESDCException(e, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    public String getRSUrl(X509Certificate certificate) throws AdeoESDCException {
        try {
            String oidValue = certificate.getExtendedKeyUsage().get(0);
            oidValue = oidValue.substring(0, oidValue.lastIndexOf('.'));
            oidValue = oidValue.substring(0, oidValue.lastIndexOf('.'));
            oidValue += ".5";
            byte[] value = certificate.getExtensionValue(oidValue);
            return new String(value, StandardCharsets.UTF_8).substring(2);
        }catch (Exception e){
            throw new AdeoESDCException(e, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }



    /**
     * Costs a full certificate export from the card on every call; the value comes from the
     * SERIALNUMBER entry of the subject.
     */
    public String getUID() throws AdeoESDCException {
        return getCertificateSubject().getSerialNumber();
    }

    private String truncateOIDAndAppend(String oidValue, String append)
    {
        oidValue = oidValue.substring(0, oidValue.lastIndexOf('.'));
        oidValue = oidValue.substring(0, oidValue.lastIndexOf('.'));
        oidValue += append;

        return oidValue;
    }

    /**
     * Uses the short transmit path, unlike the certificate and key exports, and returns the reply
     * data as a hex string after a 9000 status.
     */
    public String getSecureElementVersion() throws AdeoESDCException {
        byte[] response;
        synchronized (SecureElementService.class) {
            mDriver.checkCard();
            selectApplet();

            APDUCommand commandGetAppletVersion = new APDUCommand();
            commandGetAppletVersion.getHeader().setCLA((byte)0x88);
            commandGetAppletVersion.getHeader().setINS((byte)0x09);
            commandGetAppletVersion.getHeader().setP1((byte)0x04);
            commandGetAppletVersion.setBody(new byte[]{(byte)0x00});
            commandGetAppletVersion.setLc(0);

            response = mDriver.transmitApdu(commandGetAppletVersion);
            mDriver.closeCard();
        }

        Pair<byte[], byte[]> responseGetAppletVersion = parseApduResponse(response);

        String responseStringGAV = StringUtils.byteArrayToHexString(responseGetAppletVersion.second);

        if (!"9000".equals(responseStringGAV)) {
            throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);
        }
        return StringUtils.byteArrayToHexString(responseGetAppletVersion.first);
    }

    /**
     * Clearing the PIN first means any failure below, including the format check, leaves the
     * service not ready.
     */
    public String pinVerify(String pinCode) throws AdeoESDCException {
        mPin = null;

        byte[] response;

        // Exactly four characters are required; the body always holds a length byte and four PIN
        // bytes.
        if(pinCode == null || pinCode.length() != 4)
            throw new AdeoESDCException(AdeoESDCException.PIN_NOT_OK);

        synchronized (SecureElementService.class) {
            mDriver.checkCard();
            selectApplet();

            APDUCommand commandPinVerify = new APDUCommand();
            commandPinVerify.getHeader().setCLA((byte) 0x88);
            commandPinVerify.getHeader().setINS((byte) 0x11);
            commandPinVerify.getHeader().setP1((byte) 0x04);
            byte[] pinBody = new byte[5];
            pinBody[0] = 4;
            for(int i=0; i<pinCode.length(); i++)
            {
                // Subtracting 48 turns a digit character into its numeric value, so "1234" becomes
                // the body 04 01 02 03 04.
                pinBody[i+1] = (byte)(pinCode.charAt(i)-48);
            }

            commandPinVerify.setBody(pinBody);
            commandPinVerify.setLc(4);

            response = mDriver.transmitApdu(commandPinVerify);
            mDriver.closeCard();
        }

        // Checked against the raw response: 9000 stores the PIN and returns PIN_OK, 6302 or 6303
        // means PIN_NOT_OK, 6310 means CARD_LOCKED, and anything else is a protocol mismatch.
        String responseStringPV = StringUtils.byteArrayToHexString(response);

        if ("9000".equals(responseStringPV)) {
           mPin = pinCode;

           return AdeoESDCException.PIN_OK;
        }

        if ("6302".equals(responseStringPV) || "6303".equals(responseStringPV)) {
            throw new AdeoESDCException(AdeoESDCException.PIN_NOT_OK);
        }

        if ("6310".equals(responseStringPV)) {
            throw new AdeoESDCException(AdeoESDCException.CARD_LOCKED);
        }

        throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);
    }

    //endregion

    //region Business Logic

    public SignInvoiceResponse signInvoice(SignInvoiceRequest request) throws AdeoESDCException {
        // Logs the request, then, inside one card session, re-verifies the saved PIN and sends the
        // invoice bytes for signing. Status 6305 or 6307 becomes SE_LOCKED; on 9000 the signature
        // is written to the invoice repository before the response is built.
        DBLogger.LogI("SEService.SignInvoice.BEGIN", Global.getGson().toJson(request));
        // Signing takes the PIN from the last successful pinVerify.
        if(mPin == null)
            throw new AdeoESDCException(AdeoESDCException.PIN_CODE_REQUIRED);

        byte[] response;

        synchronized (SecureElementService.class){
            mDriver.checkCard();
            selectApplet();

            APDUCommand commandPinVerify = new APDUCommand();
            commandPinVerify.getHeader().setCLA(((byte) 0x88));
            commandPinVerify.getHeader().setINS(((byte) 0x11));
            commandPinVerify.getHeader().setP1(((byte) 0x04));
            byte[] pinBody = new byte[5];
            pinBody[0] = 4;
            // The PIN is verified again inside the same card session, right before the sign
            // command.
            for (int i = 0; i < mPin.length(); i++) {
                pinBody[i+1] = (byte)(mPin.charAt(i)-48);
            }
            commandPinVerify.setBody(pinBody);
            byte[] resp = mDriver.transmitApdu(commandPinVerify);
            // A rejected re-verification closes the card and surfaces as SE_PROTOCOL_MISMATCH, not
            // as PIN_NOT_OK, and mPin is left as it was.
            if (!"9000".equals(StringUtils.byteArrayToHexString(resp))) {
                mDriver.closeCard();
                throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);
            }

            APDUCommand commandSign = new APDUCommand();
            commandSign.getHeader().setCLA(((byte) 0x88));
            commandSign.getHeader().setINS(((byte) 0x13));
            commandSign.getHeader().setP1(((byte) 0x04));
            byte[] chunk = request.toByteArray();

            // Same frame as secureElementCommand: 00, two-byte big-endian length of
            // request.toByteArray(), the bytes, then 00 00; no Lc is set here.
            BytePrinter writer = new BytePrinter();
            writer.print(((byte) 0x00));
            writer.print(((short) chunk.length), ByteOrder.BIG_ENDIAN);
            writer.print(chunk);
            writer.print(StringUtils.hexStringToByteArray("0000"));
            commandSign.setBody(writer.toByteArray());
            DBLogger.LogD("SEService.SignInvoice.commandString", StringUtils.byteArrayToHexString(commandSign.toByteArray()));
            response = mDriver.transmitExtendedApdu(commandSign);
            mDriver.closeCard();

            DBLogger.LogD("SEService.SignInvoice.receive", StringUtils.byteArrayToHexString(response));
        }

        Pair<byte[], byte[]> parsedResponse = parseApduResponse(response);

        String responseStringSI = StringUtils.byteArrayToHexString(parsedResponse.second);

        if ("6305".equals(responseStringSI) || "6307".equals(responseStringSI)) {
            throw new AdeoESDCException(AdeoESDCException.SE_LOCKED);
        }

        if (!"9000".equals(responseStringSI)) {
            throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);
        }

        // The signature is stored as hex against the invoice id before the caller receives it; if
        // this update throws, no response is returned even though the card has already signed.
        mDBService.getInvoiceRepository().updateSignature(request.getInvoiceId(), StringUtils.byteArrayToHexString(parsedResponse.first));

        SignInvoiceResponse signInvoiceResponse = new SignInvoiceResponse(request, parsedResponse.first);

        DBLogger.LogI("SEService.SignInvoice.END", Global.getGson().toJson(parsedResponse));

        return signInvoiceResponse;
    }

    /**
     * Returns the consumed amount and the maximum amount as a pair, read from the first 14 bytes
     * of the reply data.
     */
    public Pair<Long, Long> amountStatus() throws AdeoESDCException {
        byte[] response;
        synchronized (SecureElementService.class) {
            mDriver.checkCard();
            selectApplet();

            APDUCommand commandAS = new APDUCommand();
            commandAS.getHeader().setCLA(((byte) 0x88));
            commandAS.getHeader().setINS(((byte) 0x14));
            commandAS.getHeader().setP1(((byte) 0x04));
            commandAS.setBody(new byte[]{(byte) 0x00});

            response = mDriver.transmitApdu(commandAS);
            mDriver.closeCard();
        }

        Pair<byte[], byte[]> parsedResponse = parseApduResponse(response);

        String responseStringAS = StringUtils.byteArrayToHexString(parsedResponse.second);

        if (!"9000".equals(responseStringAS)) {
            throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);
        }

        // Two 7-byte big-endian amounts, each padded to a long
        ByteBuffer bb = ByteBuffer.allocate(8);
        // The leading zero byte fills the top of the long, so 7 bytes 00 00 00 00 00 01 00 read as
        // 256; getLong(0) is an absolute read and ignores the buffer position.
        bb.put((byte)0x00);
        bb.put(Arrays.copyOfRange(parsedResponse.first, 0, 7));
        long amountConsumed = bb.getLong(0);
        ((Buffer) bb).clear();
        bb.put((byte)0x00);
        // Arrays.copyOfRange pads with zeros when the data ends before index 14.
        bb.put(Arrays.copyOfRange(parsedResponse.first, 7, 14));
        long amountMax = bb.getLong(0);

        return new Pair<>(amountConsumed, amountMax);
    }

    /**
     * Returns the fraction consumed over maximum, e.g. 250 and 1000 give 0.25; with a maximum of 0
     * the double division yields Infinity, or NaN when both are 0.
     */
    public double getAmountLimitPct() throws AdeoESDCException {
        Pair<Long, Long> consumedMax = amountStatus();

        return ((double)consumedMax.first / (double)consumedMax.second);
    }

    /**
     * Reads the counters from the card and publishes them as a sticky event, so late subscribers
     * still receive the latest values.
     */
    public void refreshAmountLimitUI() throws AdeoESDCException{
        Pair<Long, Long> consumedMax = amountStatus();

        EventFireHelper.postStickyStorageConsumptionChangedEvent(consumedMax.first, consumedMax.second);
    }

    /**
     * Builds an RSA public key from the reply data laid out as a 256-byte modulus (2048 bits)
     * followed by a 3-byte exponent.
     */
    public PublicKey exportTaxCorePublicKey() throws AdeoESDCException {
        byte[] response;

        synchronized (SecureElementService.class){
            mDriver.checkCard();
            selectApplet();

            APDUCommand commandExportTaxCorePublicKey = new APDUCommand();
            commandExportTaxCorePublicKey.getHeader().setCLA(((byte) 0x88));
            commandExportTaxCorePublicKey.getHeader().setINS(((byte) 0x07));
            commandExportTaxCorePublicKey.getHeader().setP1(((byte) 0x04));
            commandExportTaxCorePublicKey.setBody(StringUtils.hexStringToByteArray("000000"));

            response = mDriver.transmitExtendedApdu(commandExportTaxCorePublicKey);
            mDriver.closeCard();
        }

        Pair<byte[], byte[]> parsedResponse = parseApduResponse(response);

        String responseStringTC = StringUtils.byteArrayToHexString(parsedResponse.second);

        if (!"9000".equals(responseStringTC)) {
            throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);
        }

        byte[] modulus = Arrays.copyOfRange(parsedResponse.first, 0, 256);
        byte[] exponent = Arrays.copyOfRange(parsedResponse.first, 256, 259);

        // Parsing the hex text with radix 16 always gives a non-negative value, whereas the
        // BigInteger(byte[]) constructor would read a modulus with its top bit set as negative.
        BigInteger modulusBI = new BigInteger(StringUtils.byteArrayToHexString(modulus), 16);
        BigInteger exponentBI = new BigInteger(StringUtils.byteArrayToHexString(exponent), 16);

        try
        {
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulusBI, exponentBI);
            KeyFactory fact = KeyFactory.getInstance("RSA");
            return fact.generatePublic(keySpec);
        }
        catch (Exception ex)
        {
            throw new AdeoESDCException(ex, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    /**
     * Returns the raw reply data for the caller to process; the only check is a 9000 status.
     */
    public byte[] startAudit() throws AdeoESDCException {

        byte[] response;

        synchronized (SecureElementService.class) {
            mDriver.checkCard();
            selectApplet();

            APDUCommand commandSA = new APDUCommand();
            commandSA.getHeader().setCLA(((byte) 0x88));
            commandSA.getHeader().setINS(((byte) 0x21));
            commandSA.getHeader().setP1(((byte) 0x04));
            commandSA.setBody(StringUtils.hexStringToByteArray("000000"));

            response = mDriver.transmitExtendedApdu(commandSA);
            mDriver.closeCard();
        }

        Pair<byte[], byte[]> parsedResponse = parseApduResponse(response);

        String responseStringSA = StringUtils.byteArrayToHexString(parsedResponse.second);

        if (!"9000".equals(responseStringSA)) {
            throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);
        }

        return parsedResponse.first;
    }

    /**
     * Sends the challenge as 00, a two-byte big-endian length and the bytes, without the trailing
     * 00 00 used by the signing frame.
     */
    public boolean endAudit(byte[] pacChallenge) throws AdeoESDCException {

        byte[] response;

        synchronized (SecureElementService.class) {
            mDriver.checkCard();
            selectApplet();

            APDUCommand commandEA = new APDUCommand();
            commandEA.getHeader().setCLA(((byte) 0x88));
            commandEA.getHeader().setINS(((byte) 0x20));
            commandEA.getHeader().setP1(((byte) 0x04));
            BytePrinter writer = new BytePrinter();
            writer.print(((byte) 0x00));
            writer.print(((short) pacChallenge.length), ByteOrder.BIG_ENDIAN);
            writer.print(pacChallenge);
            commandEA.setBody(writer.toByteArray());

            response = mDriver.transmitExtendedApdu(commandEA);
            mDriver.closeCard();
        }

        // The raw response is compared whole: 6306 or 6A80 returns false, 9000 returns true, and
        // anything else, including a reply that carries data, throws.
        String responseStringEA = StringUtils.byteArrayToHexString(response);

        if ("6306".equals(responseStringEA) || "6A80".equals(responseStringEA)) {
            return false;
        }

        if (!"9000".equals(responseStringEA)) {
            throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);
        }

        return true;
    }


    public void exportInternalData(){
    }
    //endregion

    //region PKI Applet Functionality

    private void selectPKIApplet() throws AdeoESDCException {
        // Unlike selectApplet, the reply is split first, so the select may return data and only
        // its status word decides success.
        APDUCommand commandSelectAID = new APDUCommand();
        commandSelectAID.getHeader().setCLA((byte)0x00);
        commandSelectAID.getHeader().setINS((byte)0xA4);
        commandSelectAID.getHeader().setP1((byte)0x04);
        commandSelectAID.setBody(StringUtils.hexStringToByteArray("09A00000039742544659"));

        byte[] responseSelectAID = mDriver.transmitApdu(commandSelectAID);

        Pair<byte[], byte[]> parsedResponse = parseApduResponse(responseSelectAID);

        String responseStringSAID = StringUtils.byteArrayToHexString(parsedResponse.second);

        if (!"9000".equals(responseStringSAID)) {
            mDriver.closeCard();
            throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);
        }
    }

    /**
     * Reads a certificate from the PKI applet with a GET DATA command (INS CB), reassembling
     * chained replies, then strips a 9-byte header and inflates the rest before parsing it as
     * X.509.
     */
    public X509Certificate exportCertificatePKIApplet() throws AdeoESDCException {

        byte[] response = null;
        byte[] compressedCert;
        synchronized (SecureElementService.class){
            mDriver.checkCard();
            selectPKIApplet();


            APDUCommand apduCommand = new APDUCommand();
            apduCommand.getHeader().setCLA(((byte) 0x00));
            apduCommand.getHeader().setINS(((byte) 0xCB));
            apduCommand.getHeader().setP1(((byte) 0xA0));
            apduCommand.getHeader().setP2(((byte) 0x10));
            apduCommand.setBody(StringUtils.hexStringToByteArray("045C02DF24"));


            Pair<byte[], byte[]> reply = parseApduResponse(mDriver.transmitExtendedApdu(apduCommand));

            // Only the exact status 6100 starts the chained read; any other 61xx status falls
            // through to the mismatch branch.
            if("6100".equals(StringUtils.byteArrayToHexString(reply.second)))
            {
                BytePrinter writer = new BytePrinter();
                writer.print(reply.first);

                // Fetch the remaining data with GET RESPONSE until the card reports 9000
                APDUCommand commandGetResponse;
                while (!"9000".equals(StringUtils.byteArrayToHexString(reply.second))) {
                    commandGetResponse = new APDUCommand();
                    commandGetResponse.getHeader().setCLA(((byte) 0x00));
                    commandGetResponse.getHeader().setINS(((byte) 0xC0));
                    // The second status byte becomes the single-byte GET RESPONSE body, requesting
                    // as many bytes as the card announced; for 61 00 the body is 00.
                    commandGetResponse.setBody(Arrays.copyOfRange(reply.second, 1, 2));

                    reply = parseApduResponse(mDriver.transmitApdu(commandGetResponse));
                    // Replies with a status starting 61 or 90 are appended in order; any other
                    // status closes the card and aborts the read.
                    if(StringUtils.byteArrayToHexString(reply.second).startsWith("61") ||
                            StringUtils.byteArrayToHexString(reply.second).startsWith("90"))
                        writer.print(reply.first);
                    else {
                        mDriver.closeCard();
                        throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);
                    }
                }

                response = writer.toByteArray();
            }
            else if("9000".equals(StringUtils.byteArrayToHexString(reply.second)))
                response = reply.first;
            else {
                mDriver.closeCard();
                throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);
            }

            mDriver.closeCard();
        }

        // The first 9 bytes are skipped and the rest is handed to Inflater, which by default
        // expects a zlib header and trailer.
        compressedCert = Arrays.copyOfRange(response, 9, response.length);

        X509Certificate cert;

        try {
            Inflater decompresser = new Inflater();
            decompresser.setInput(compressedCert, 0, compressedCert.length);
            // Inflates into a fixed 2000-byte buffer, and the certificate factory parses from the
            // start of that buffer.
            byte[] decompressedCert = new byte[2000];
            decompresser.inflate(decompressedCert);
            decompresser.end();

            InputStream is = new ByteArrayInputStream(decompressedCert);
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate)cf.generateCertificate(is);
        } catch (CertificateException | DataFormatException e) {
            throw new AdeoESDCException(e, AdeoESDCException.SE_PROTOCOL_MISMATCH);
        }

        return cert;
    }

    /**
     * Runs PIN verification, security environment setup and signing in one card session on the PKI
     * applet, returning the reply data as the signature.
     */
    public byte[] signPKIApplet(byte[] dataToSign) throws AdeoESDCException {
        if(mPin == null)
            throw new AdeoESDCException(AdeoESDCException.PIN_CODE_REQUIRED);

        byte[] response;

        synchronized (SecureElementService.class){
            mDriver.checkCard();
            selectPKIApplet();

            APDUCommand commandPinVerify = new APDUCommand();
            commandPinVerify.getHeader().setCLA(((byte) 0x00));
            commandPinVerify.getHeader().setINS(((byte) 0x20));
            commandPinVerify.getHeader().setP2(((byte) 0x80));
            byte[] pinBody = new byte[5];
            pinBody[0] = 4;
            for (int i = 0; i < mPin.length(); i++) {
                // This applet gets the PIN as character codes rather than digit values, so "1234"
                // is sent as 04 31 32 33 34.
                pinBody[i+1] = (byte)(mPin.charAt(i));
            }
            commandPinVerify.setBody(pinBody);
            byte[] resp = mDriver.transmitApdu(commandPinVerify);
            if (!"9000".equals(StringUtils.byteArrayToHexString(resp))) {
                mDriver.closeCard();
                throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);
            }

            // INS 22 with P1 41 and P2 B6 is the ISO 7816-4 MANAGE SECURITY ENVIRONMENT SET for a
            // digital signature template; the body is sent as a fixed value.
            APDUCommand commandPSOSetDST = new APDUCommand();
            commandPSOSetDST.getHeader().setCLA(((byte) 0x00));
            commandPSOSetDST.getHeader().setINS(((byte) 0x22));
            commandPSOSetDST.getHeader().setP1(((byte) 0x41));
            commandPSOSetDST.getHeader().setP2(((byte) 0xB6));
            commandPSOSetDST.setBody(StringUtils.hexStringToByteArray("06800157840181"));
            resp = mDriver.transmitApdu(commandPSOSetDST);
            if (!"9000".equals(StringUtils.byteArrayToHexString(resp))) {
                mDriver.closeCard();
                throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);
            }

            // INS 2A with P1 9E and P2 9A is the ISO 7816-8 PERFORM SECURITY OPERATION that
            // computes a digital signature over the body.
            APDUCommand commandPSO = new APDUCommand();
            commandPSO.getHeader().setCLA(((byte) 0x00));
            commandPSO.getHeader().setINS(((byte) 0x2A));
            commandPSO.getHeader().setP1(((byte) 0x9E));
            commandPSO.getHeader().setP2(((byte) 0x9A));

            BytePrinter writer = new BytePrinter();
            // The data length is written as a single byte ahead of the data.
            writer.print(((byte) dataToSign.length));
            writer.print(dataToSign);
            commandPSO.setBody(writer.toByteArray());

            response = mDriver.transmitApdu(commandPSO);
            mDriver.closeCard();
        }

        Pair<byte[], byte[]> parsedResponse = parseApduResponse(response);

        String responseCode = StringUtils.byteArrayToHexString(parsedResponse.second);

        if (!"9000".equals(responseCode))
            throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);

        return parsedResponse.first;
    }

    //endregion

    //region Helpers

    private Pair<byte[], byte[]> parseApduResponse(byte[] response) throws AdeoESDCException {
        // A reply shorter than the two status bytes is treated as a protocol mismatch.
        if(response == null || response.length < 2)
            throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH);

        // Splits off the last two bytes as the status word: AA BB CC 90 00 gives data AA BB CC and
        // codes 90 00, and a bare 90 00 gives empty data.
        byte[] data = new byte[response.length - 2];
        System.arraycopy(response, 0, data, 0, response.length - 2);

        byte[] codes = new byte[2];
        System.arraycopy(response, response.length - 2, codes, 0, 2);

        return new Pair<>(data, codes);
    }

    //endregion
}
