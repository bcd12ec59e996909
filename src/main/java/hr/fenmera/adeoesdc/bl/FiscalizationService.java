/*
 * Turns an invoice request into a signed fiscal invoice and keeps its database row in step with
 * each stage. createInvoice builds a result from the card's certificate subject, the configuration
 * and the tax calculation, saves it as a not-ready row, and has the secure element sign it using
 * that row's id. It then adds the journal text, verification URL, encrypted audit package and
 * optional QR code before marking the row pending. completeFiscalizationOfExistingInvoice repeats
 * those post-signing steps from a stored row and signature, and recreateAuditPackage rebuilds only
 * the audit package.
 */
package hr.fenmera.adeoesdc.bl;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.model.AuditData;
import hr.fenmera.adeoesdc.model.AuditPackage;
import hr.fenmera.adeoesdc.model.CertificateSubject;
import hr.fenmera.adeoesdc.model.InvoiceRequest;
import hr.fenmera.adeoesdc.model.InvoiceResult;
import hr.fenmera.adeoesdc.model.Item;
import hr.fenmera.adeoesdc.model.Payment;
import hr.fenmera.adeoesdc.model.SignInvoiceRequest;
import hr.fenmera.adeoesdc.model.SignInvoiceResponse;
import hr.fenmera.adeoesdc.model.TaxItem;
import hr.fenmera.adeoesdc.model.TaxRateGroup;
import hr.fenmera.adeoesdc.model.db.entity.InvoiceDB;
import hr.fenmera.adeoesdc.model.dt.InvoiceRequestDT;
import hr.fenmera.adeoesdc.model.dt.InvoiceResultDT;
import hr.fenmera.adeoesdc.util.BytePrinter;
import hr.fenmera.adeoesdc.util.CryptographyUtil;
import hr.fenmera.adeoesdc.util.QRCodeGenerator;
import hr.fenmera.adeoesdc.util.StringUtils;
import hr.fenmera.adeoesdc.util.TextPrinter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Date;

import javax.crypto.SecretKey;

public class FiscalizationService {

    private final DBService mDBService;
    private final SecureElementService mSecureElementService;
    private final ConfigurationService mConfigurationService;
    private final RSService mRsService;
    private final TimeService mTimeService;
    private final TaxService mTaxService;

    public FiscalizationService(DBService dbService,
                                SecureElementService seService,
                                ConfigurationService cfgService,
                                RSService rsService,
                                TimeService timeService,
                                TaxService taxService) {
        this.mDBService = dbService;
        this.mSecureElementService = seService;
        this.mConfigurationService = cfgService;
        this.mRsService = rsService;
        this.mTimeService = timeService;
        this.mTaxService = taxService;
    }


    /**
     * Creates a fiscal invoice
     *
     * @param request   invoice request
     * @param requestId request id
     * @param posId     pos id
     * @return invoice result
     * @throws AdeoESDCException is thrown in case of exception
     */
    public InvoiceResult createInvoice(InvoiceRequest request, String requestId, String posId)
            throws AdeoESDCException {

        InvoiceResult result = new InvoiceResult();
        // The card's certificate subject supplies the requester and signer serial numbers as well
        // as the business, location, address and district fields printed on the invoice.
        CertificateSubject cs = this.mSecureElementService.getCertificateSubject();

        result.setRequestedBy(cs.getSerialNumber());
        // SDC time is truncated to whole seconds
        result.setSdcDateTime(new Date((mTimeService.getCurrentDateTime().getTime() / 1000L) * 1000L));

        // This check runs before anything is stored, so a clock that went back throws
        // DATE_TIME_EXCEPTION and leaves no row behind. The time being checked is already cut to
        // whole seconds, for example 12345 ms becomes 12000 ms.
        checkDateWithLastInvoice(result.getSdcDateTime());

        result.setSignedBy(cs.getSerialNumber());
        result.setTotalAmount(request.getTotalAmount());
        result.setBusinessName(cs.getOrganizationName());
        result.setTin(this.mSecureElementService.getTaxpayerID());
        result.setLocationName(cs.getOrganizationUnitName());
        result.setAddress(cs.getStreetAddress());
        result.setDistrict(cs.getLocalityName());
        result.setMrc(this.mConfigurationService.getMrc());

        // Calculate taxes
        TaxRateGroup taxRateGroup = mTaxService.getTaxRateGroup(request);
        // The group id is stored as the tax revision, so the result records which rate group
        // produced the tax items calculated on the next line.
        result.setTaxGroupRevision(taxRateGroup.getGroupId());
        result.setTaxItems(mTaxService.calculateTaxes(request, taxRateGroup));

        // before sign save to database
        InvoiceDB invoiceDB = insertInvoice(request, requestId, posId, result, null,
                mSecureElementService.getEnvironmentID());

        // The row is inserted first because its generated id goes into the sign request. If
        // signing throws, that row keeps AUDIT_STATUS_INVOICE_NOT_READY and the unsigned result.
        InvoiceResult signedResult = fillResultWithSignResponse(request,
                result, signInvoice(request, result, invoiceDB.getId()));
        // The journal text is built only when getOption reports false for this flag. It is built
        // after signing because it prints the invoice number and counter produced by signing.
        if (!request.getOption("OmitTextualRepresentation")) {
            // Printing invoice after it is signed
            signedResult.setJournal(getTextualRepresentationOfInvoice(request, signedResult));
        }
        // Generate verification url for qr-code
        signedResult.setVerificationUrl(getVerificationUrl(request, signedResult));

        // KREIRAJ AUDIT paket
        // CARD OPERATION
        AuditPackage auditPackage = createAuditPackage(request, signedResult);

        // Generate verification qr code for external printing
        if (!request.getOption("OmitQRCodeGen")) {
            // The QR code encodes the verification URL set just above, so it must come after
            // getVerificationUrl.
            signedResult.setVerificationQRCode(getVerificationQRCode(request, signedResult));
        }

        // Completing fiscalization make invoice ready
        updateInvoice(invoiceDB.getId(), signedResult, auditPackage);

        // Only this fresh-invoice path sets a success message. The resume path returns the audit
        // package instead of a result.
        signedResult.setMessages(Global.getString(R.string.invoice_successfully_created));
        return signedResult;
    }


    /**
     * Checks date with last invoice stored in db
     *
     * @param date date to compare
     * @throws AdeoESDCException is thrown when date is less than last invoice
     */
    public void checkDateWithLastInvoice(Date date) throws AdeoESDCException {
        // Compares against the SDC time inside the result JSON stored on the last signed invoice
        // row.
        InvoiceDB last = this.mDBService.getInvoiceRepository().getLastSignedInvoice();
        // With no signed invoice yet, any date is accepted.
        if (last == null) return;
        InvoiceResult invoiceResult = Global.getGson().fromJson(last.getResult(), InvoiceResult.class);
        // before() is strict, so a date equal to the last SDC time passes and only an earlier one
        // throws.
        if (date.before(invoiceResult.getSdcDateTime())) throw new AdeoESDCException(AdeoESDCException.DATE_TIME_EXCEPTION);
    }


    /**
     * Retrieves existing invoice
     *
     * @param requestId invoice request id
     * @return retrieved invoice result or null
     */
    public InvoiceResult getInvoice(String requestId) {
        // Looks up the row by the caller's request id and deserializes whatever result JSON it
        // holds. A missing row gives null.
        InvoiceDB last = this.mDBService.getInvoiceRepository().findByRequestId(requestId);
        if (last == null) return null;
        return Global.getGson().fromJson(last.getResult(), InvoiceResult.class);
    }


    // CARD OPERATIONS
    private SignInvoiceResponse signInvoice(InvoiceRequest request, InvoiceResult result, Long invoiceId)
            throws AdeoESDCException {
        // invoiceId is the database row id from insertInvoice.
        SignInvoiceRequest signInvoiceRequest = new SignInvoiceRequest(request, result, invoiceId);
        // The response carries the counters, encrypted internal data and signature that
        // fillResultWithSignResponse copies into the result.
        return this.mSecureElementService.signInvoice(signInvoiceRequest);
    }


    /**
     * Mutates and returns the same result object. createInvoiceCounter and createInvoiceNumber run
     * last, so they see the counters and counter extension already set on it.
     */
    private InvoiceResult fillResultWithSignResponse(InvoiceRequest request, InvoiceResult result,
                                                     SignInvoiceResponse response) {
        result.setTransactionTypeCounter(response.getTransactionTypeCounter());
        result.setTotalCounter(response.getTotalCounter());
        result.setEncryptedInternalData(response.getEncryptedInternalData());
        result.setSignature(response.getDigitalSignature());
        result.setInvoiceCounterExtension(request.getInvoiceCounterExtension());
        result.setInvoiceCounter(result.createInvoiceCounter());
        result.setInvoiceNumber(result.createInvoiceNumber());
        return result;
    }


    /**
     * Builds the printed journal line by line through TextPrinter. Types Normal and Advance get
     * the fiscal title. Every other type gets the not-fiscal title at the top, again under the
     * payments, and as the closing line. Only Normal ends with the footer, so Advance also closes
     * with the not-fiscal title.
     */
    private String getTextualRepresentationOfInvoice(InvoiceRequest request, InvoiceResult result) {

        TextPrinter p = new TextPrinter();

        if ("Normal".equalsIgnoreCase(request.getInvoiceType())
                || "Advance".equalsIgnoreCase(request.getInvoiceType())) {
            p.printCenterLine(getString(R.string.invoice_title), '=');
        } else {
            p.printCenterLine(getString(R.string.invoice_title_not_fiscal), '=');
        }

        p.printCenterLine(result.getTin(), ' ');
        p.printCenterLine(result.getBusinessName(), ' ');
        p.printCenterLine(result.getLocationName(), ' ');
        p.printCenterLine(result.getAddress(), ' ');
        p.printCenterLine(result.getDistrict(), ' ');
        p.printJustifiedLine(getString(R.string.invoice_cashier_tin),
                request.getCashier());

        // The cost centre line is nested here, so it is printed only when a buyer id is present
        // too.
        if (StringUtils.isNotEmpty(request.getBuyerId())) {
            p.printJustifiedLine(getString(R.string.invoice_buyer_tin),
                    request.getBuyerId());
            if (StringUtils.isNotEmpty(request.getBuyerCostCenterId())) {
                p.printJustifiedLine(getString(R.string.invoice_buyer_cost_centre),
                        request.getBuyerCostCenterId());
            }
        }

        p.printJustifiedLine(getString(R.string.invoice_pos_number),
                request.getInvoiceNumber());
        p.printJustifiedLine(getString(R.string.invoice_pos_time),
                request.getDateAndTimeOfIssueLabel());

        if (StringUtils.isNotEmpty(request.getReferentDocumentNumber())) {
            p.printJustifiedLine(getString(R.string.invoice_ref_no),
                    request.getReferentDocumentNumber());
            p.printJustifiedLine(getString(R.string.invoice_ref_dt),
                    request.getReferentDocumentDTLabel());
        }

        p.printCenterLine(request.getInvoiceAndTransactionTypeLabel(), '-');


        p.printCenterLine(getString(R.string.invoice_items), ' ');
        p.printCenterLine("", '=');
        p.printLine(getString(R.string.invoice_items_table_header));
        for (Item item : request.getItems()) {
            p.printLine(item.getLineItemLabel());
            p.printLine(item.getLineItemNumbers());
        }
        p.printCenterLine("", '-');
        // %16.2f right-aligns the amount in 16 characters with two decimals, so 12.5 becomes 11
        // spaces followed by 12.50. The decimal mark follows the default locale.
        p.printJustifiedLine(getString(R.string.invoice_total_purchase),
                String.format("%16.2f", result.getTotalAmount()));

        for (Payment payment : request.getPayment()) {
            p.printJustifiedLine(payment.getPaymentTypeLabel(),
                    String.format("%16.2f", payment.getAmount()));
        }

        // print not fiscal flag under payments.
        if (!"Normal".equalsIgnoreCase(request.getInvoiceType())
                && !"Advance".equalsIgnoreCase(request.getInvoiceType())) {
            p.printCenterLine("", '=');
            p.printCenterLine(getString(R.string.invoice_title_not_fiscal), '=');
        }


        p.printCenterLine("", '=');
        p.printLine(getString(R.string.invoice_tax_items_table_header));
        // Tax lines come from the result computed by TaxService, not from the request.
        for (TaxItem taxItem : result.getTaxItems()) {
            p.printLine(taxItem.getTaxItemNumbers());
        }
        p.printCenterLine("", '-');

        p.printJustifiedLine(getString(R.string.invoice_total_tax),
                String.format("%16.2f", result.getTotalTax()));
        p.printJustifiedLine(getString(R.string.invoice_sdc_time),
                result.getSdcDateTimeLabel());
        p.printJustifiedLine(getString(R.string.invoice_sdc_invoice_no),
                result.getInvoiceNumber());
        p.printJustifiedLine(getString(R.string.invoice_invoice_counter),
                result.getInvoiceCounter());

        if ("Normal".equalsIgnoreCase(request.getInvoiceType())) {
            p.printCenterLine(getString(R.string.invoice_footer), '=');
        } else {
            p.printCenterLine(getString(R.string.invoice_title_not_fiscal), '=');
        }

        return p.toString();
    }

    private String getString(int resourceId) {
        return Global.getString(resourceId);
    }

    /**
     * Packs the invoice into a binary record, appends an MD5 hash, then Base64-encodes and
     * URL-encodes it onto the configured base URL. Field order and byte order are fixed: both
     * counters and the total are little-endian, while the SDC time in milliseconds is big-endian.
     */
    private String getVerificationUrl(InvoiceRequest request, InvoiceResult result) throws AdeoESDCException {
        BytePrinter p = new BytePrinter();

        // Version
        p.print((byte) 0x03);

        // ICD
        p.print(result.getRequestedBy().getBytes(StandardCharsets.US_ASCII));

        // IKS
        p.print(result.getSignedBy().getBytes(StandardCharsets.US_ASCII));

        // rb (little-endian)
        p.print(result.getTotalCounter().intValue(), ByteOrder.LITTLE_ENDIAN);

        // ru (little-endian)
        p.print(result.getTransactionTypeCounter().intValue(), ByteOrder.LITTLE_ENDIAN);

        // total (little-endian), amount x 10000
        long total = Math.round(result.getTotalAmount().doubleValue() * 10000.0D);
        // For example, an amount of 12.5 is rounded to 125000 and written as a little-endian long.
        p.print(total, ByteOrder.LITTLE_ENDIAN);

        // DTS (big-endian)
        p.print(result.getSdcDateTime().getTime(), ByteOrder.BIG_ENDIAN);

        // TT
        p.print(request.getInvoiceTypeByte());

        // NT
        p.print(request.getTransactionTypeByte());

        // OIB Kupca
        if (StringUtils.isNotEmpty(request.getBuyerId())) {
            // The buyer id is length-prefixed with one byte, so an 11-character id writes 11
            // followed by its ASCII bytes. An absent or empty id writes a single zero byte
            // instead.
            p.print((byte) request.getBuyerId().length());
            p.print(request.getBuyerId().getBytes(StandardCharsets.US_ASCII));
        } else {
            p.print((byte) 0x00);
        }

        // IKIDS
        p.print(result.getEncryptedInternalData());

        // Digitalni potpis
        p.print(result.getSignature());

        // getMD5Hash is evaluated before print runs, so the appended hash covers the bytes written
        // from the version up to the signature.
        p.print(p.getMD5Hash()); // MD5 over

        try {
            String base64 = StringUtils.encodeBase64FromBinary(p.toByteArray());
            // URL-encoding turns the Base64 characters '+', '/' and '=' into percent escapes so
            // the text can be appended to the URL.
            base64 = URLEncoder.encode(base64, StandardCharsets.US_ASCII.toString());

            return this.mConfigurationService.getVerificationUrl() + base64;
        } catch (UnsupportedEncodingException ex) {
            // URLEncoder.encode with a charset name declares UnsupportedEncodingException, so it
            // is wrapped here as UNKNOWN_EXCEPTION.
            throw new AdeoESDCException(ex, AdeoESDCException.UNKNOWN_EXCEPTION);
        }

    }


    // CARD OPERATIONS
    private AuditPackage createAuditPackage(InvoiceRequest request, InvoiceResult result)
            throws AdeoESDCException {

        // 1. Make AuditData wrapper
        AuditData wrapper = new AuditData();
        wrapper.setRequest(InvoiceRequestDT.fromBLObject(request));
        wrapper.setResult(InvoiceResultDT.fromBLObject(result, false));

        // 2. Serialize data into string
        String data = Global.getGsonNoEscape().toJson(wrapper);

        // 3. Make key and generate IV
        SecretKey key = CryptographyUtil.createAES256SymmetricKey();
        // A new AES key and IV are created on each call, so building the package twice for one
        // invoice gives a different payload, key and IV each time.
        byte[] iv = CryptographyUtil.createAES256iv();

        // 4. Encrypt data
        String payload = CryptographyUtil.encryptAES256(data, key, iv);
        // 5. Retrieve public key
        PublicKey publicKey = this.mSecureElementService.exportTaxCorePublicKey();
        // 6. Encrypt AES 256 key and iv using RSA
        String rsaKey = CryptographyUtil.encryptRSA(key.getEncoded(), publicKey);
        // The AES key and the IV are RSA-encrypted separately with the public key exported from
        // the secure element.
        String rsaIV = CryptographyUtil.encryptRSA(iv, publicKey);


        // 7. Create result
        AuditPackage auditPackage = new AuditPackage();
        auditPackage.setPayload(payload);
        auditPackage.setKey(rsaKey);
        auditPackage.setIv(rsaIV);

        return auditPackage;
    }

    // CARD OPERATIONS
    public AuditPackage recreateAuditPackage(InvoiceDB db)
            throws AdeoESDCException {
        // Rebuilds the package from the request and result JSON stored on the row, with a fresh
        // random key, and overwrites only the row's audit package and status.
        AuditPackage ap = createAuditPackage(
                Global.getGson().fromJson(db.getRequest(), InvoiceRequest.class),
                Global.getGson().fromJson(db.getResult(), InvoiceResult.class));
        updateInvoice(db.getId(), ap);
        return ap;
    }

    /**
     * The generated QR image bytes are returned as a Base64 string and stored on the result.
     */
    private String getVerificationQRCode(InvoiceRequest request, InvoiceResult result) {
        return StringUtils.encodeBase64FromBinary(
                QRCodeGenerator.generateQrCode(result.getVerificationUrl(),
                        388, 388, ErrorCorrectionLevel.L));
    }

    // CARD OPERATIONS
    // Used for resume fiscalization
    public AuditPackage completeFiscalizationOfExistingInvoice(InvoiceDB invoiceDB)
            throws AdeoESDCException {
        // Resumes a row whose signature is already stored. The hex signature is paired with the
        // rebuilt sign request to form the response, and signInvoice is not called. It then runs
        // the same post-signing steps as createInvoice, without the date check or success message,
        // and returns the audit package.
        InvoiceRequest request = Global.getGson()
                .fromJson(invoiceDB.getRequest(), InvoiceRequest.class);
        InvoiceResult result = Global.getGson().fromJson(invoiceDB.getResult(), InvoiceResult.class);
        byte[] signature = StringUtils.hexStringToByteArray(invoiceDB.getSignature());

        SignInvoiceRequest signInvoiceRequest = new SignInvoiceRequest(request, result, invoiceDB.getId());
        SignInvoiceResponse response = new SignInvoiceResponse(signInvoiceRequest, signature);

        InvoiceResult signedResult = fillResultWithSignResponse(request, result, response);
        if (!request.getOption("OmitTextualRepresentation"))
            // Printing invoice after it is signed
            signedResult.setJournal(getTextualRepresentationOfInvoice(request, signedResult));
        // Generate verification url for qr-code
        signedResult.setVerificationUrl(getVerificationUrl(request, signedResult));
        // KREIRAJ AUDIT paket
        AuditPackage auditPackage = createAuditPackage(request, signedResult);
        // Generate verification qr code for external printing
        if (!request.getOption("OmitQRCodeGen"))
            signedResult.setVerificationQRCode(getVerificationQRCode(request, signedResult));

        // Completing fiscalization make invoice ready
        updateInvoice(invoiceDB.getId(), signedResult, auditPackage);

        return auditPackage;
    }

    // DATABASE INTEGRATION
    private InvoiceDB insertInvoice(InvoiceRequest request, String requestId, String posId,
                                    InvoiceResult result, AuditPackage ap, String environmentId) {
        // Stores the unsigned result and the given audit package, which createInvoice passes as
        // null, and marks the row not ready. Later updates find the row by the id that insert
        // returns.
        InvoiceDB dbObject = new InvoiceDB();
        dbObject.setRequest(Global.getGson().toJson(request));
        dbObject.setResult(Global.getGson().toJson(result));
        dbObject.setAuditPackage(Global.getGson().toJson(ap));
        dbObject.setEnvironmentId(environmentId);
        dbObject.setRequestId(requestId);
        dbObject.setPosId(posId);
        // The received time is the SDC time, already truncated to whole seconds.
        dbObject.setReceived(result.getSdcDateTime());
        dbObject.setAuditStatus(InvoiceDB.AUDIT_STATUS_INVOICE_NOT_READY);
        return mDBService.getInvoiceRepository().insert(dbObject);
    }

    // DATABASE INTEGRATION
    private void updateInvoice(Long invoiceId, InvoiceResult result, AuditPackage ap) {
        // invoiceId is the row id returned by insert, not the request id.
        InvoiceDB obj = mDBService.getInvoiceRepository().findByInvoiceId(invoiceId);
        // Replaces the stored unsigned result with the signed one and stores the audit package
        // before setting the status to pending.
        obj.setResult(Global.getGson().toJson(result));
        obj.setAuditPackage(Global.getGson().toJson(ap));
        obj.setAuditStatus(InvoiceDB.AUDIT_STATUS_PENDING);
        mDBService.getInvoiceRepository().update(obj);
    }

    // DATABASE INTEGRATION
    private void updateInvoice(Long invoiceId, AuditPackage ap) {
        InvoiceDB obj = mDBService.getInvoiceRepository().findByInvoiceId(invoiceId);
        // Only audit package is recalculated
        obj.setAuditPackage(Global.getGson().toJson(ap));
        // The status is reset to pending whatever it was before.
        obj.setAuditStatus(InvoiceDB.AUDIT_STATUS_PENDING);
        mDBService.getInvoiceRepository().update(obj);
    }


}
