/*
 * Copies an InvoiceResult into a flat object for the wire, one field at a time, and turns the two
 * binary fields (encrypted internal data and signature) into Base64 text. The fields are private
 * and are written only by fromBLObject, so an instance is filled once, when it is created. The
 * forPos flag decides whether the QR code and the messages are copied.
 */
package hr.fenmera.adeoesdc.model.dt;

import hr.fenmera.adeoesdc.model.InvoiceResult;
import hr.fenmera.adeoesdc.model.TaxItem;
import hr.fenmera.adeoesdc.util.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * Wire form of an invoice result: the internal data and signature travel as Base64.
 */
public class InvoiceResultDT {
    private String requestedBy;
    private String signedBy;
    private Date sdcDateTime;
    private String invoiceCounter;
    private String invoiceCounterExtension;
    private String invoiceNumber;
    private List<TaxItem> taxItems;
    private String verificationUrl;
    private String verificationQRCode;
    private String journal;
    private String messages;
    /**
     * Base64 text of the result's encrypted internal data bytes, or null when the result has none.
     */
    private String encryptedInternalData;
    /**
     * Base64 text of the result's signature bytes, or null when the result has none.
     */
    private String signature;
    private Integer totalCounter;
    private Integer transactionTypeCounter;
    private Double totalAmount;
    private Integer taxGroupRevision;
    private String businessName;
    private String tin;
    private String locationName;
    private String address;
    private String district;
    private String mrc;

    /**
     * The POS gets the QR code and the messages too; the audit package leaves them out, so a
     * package rebuilt from the stored result is the same as the first one.
     */
    public static InvoiceResultDT fromBLObject(InvoiceResult result, boolean forPos) {
        InvoiceResultDT dt = new InvoiceResultDT();
        dt.requestedBy = result.getRequestedBy();
        dt.signedBy = result.getSignedBy();
        dt.sdcDateTime = result.getSdcDateTime();
        dt.invoiceCounter = result.getInvoiceCounter();
        dt.invoiceCounterExtension = result.getInvoiceCounterExtension();
        dt.invoiceNumber = result.getInvoiceNumber();
        // The list that getTaxItems returns is kept as it is, not copied here.
        dt.taxItems = result.getTaxItems();
        dt.verificationUrl = result.getVerificationUrl();
        dt.journal = result.getJournal();
        // When forPos is false, verificationQRCode and messages are never assigned and stay null.
        if (forPos) {
            dt.verificationQRCode = result.getVerificationQRCode();
            dt.messages = result.getMessages();
        }
        // The null check keeps a missing binary value null instead of passing it to the encoder.
        if (result.getEncryptedInternalData() != null) {
            dt.encryptedInternalData = StringUtils.encodeBase64FromBinary(result.getEncryptedInternalData());
        }
        if (result.getSignature() != null) {
            dt.signature = StringUtils.encodeBase64FromBinary(result.getSignature());
        }
        dt.totalCounter = result.getTotalCounter();
        dt.transactionTypeCounter = result.getTransactionTypeCounter();
        dt.totalAmount = result.getTotalAmount();
        dt.taxGroupRevision = result.getTaxGroupRevision();
        dt.businessName = result.getBusinessName();
        dt.tin = result.getTin();
        dt.locationName = result.getLocationName();
        dt.address = result.getAddress();
        dt.district = result.getDistrict();
        dt.mrc = result.getMrc();
        return dt;
    }
}
