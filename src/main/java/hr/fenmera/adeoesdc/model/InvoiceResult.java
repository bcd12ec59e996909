/*
 * Collects what is known about an invoice once it is signed: who requested and signed it, the
 * time, the counters, the encrypted internal data and signature, the taxes per label and the
 * taxpayer's business and location details. createInvoiceCounter and createInvoiceNumber build the
 * printed counter and number from fields that are already stored, so the counters, the extension
 * and requestedBy and signedBy must be set before calling them. Their results can be stored in
 * invoiceCounter and invoiceNumber. getTotalTax sums the tax items on each call; the remaining
 * members are plain accessors.
 */
package hr.fenmera.adeoesdc.model;

import hr.fenmera.adeoesdc.util.DateTimeFormat;
import hr.fenmera.adeoesdc.util.DateTimeUtil;
import hr.fenmera.adeoesdc.util.NumberUtil;

import java.util.Date;
import java.util.List;

/**
 * The fiscalized invoice: who signed it and when, the card's counters, internal data and
 * signature, the taxes, and the journal, verification URL and QR code built from them.
 */
public class InvoiceResult {

    private String requestedBy;
    private String signedBy;
    private Date sdcDateTime;
    /**
     * Holds the counter as text, in the form createInvoiceCounter returns. Setting the counter
     * fields does not update it.
     */
    private String invoiceCounter;
    private String invoiceCounterExtension;
    /**
     * Holds the invoice number as text, in the form createInvoiceNumber returns. It is only
     * changed through setInvoiceNumber and is never derived on read.
     */
    private String invoiceNumber;
    private List<TaxItem> taxItems;
    private String verificationUrl;
    private String verificationQRCode;
    private String journal;
    private String messages;
    /**
     * Both byte arrays are stored and returned as the same instance, so a caller that changes the
     * returned bytes changes this object's data too.
     */
    private byte[] encryptedInternalData;
    private byte[] signature;
    /**
     * Boxed Integers stay null until set, and both create methods would then print the text "null"
     * in their place.
     */
    private Integer totalCounter;
    private Integer transactionTypeCounter;
    /**
     * Set from outside. getTotalTax, by contrast, is recomputed from taxItems on each call.
     */
    private Double totalAmount;
    private Integer taxGroupRevision;
    private String businessName;
    private String tin;
    private String locationName;
    private String address;
    private String district;
    private String mrc;

    /**
     * E.g. "12/34ПП": the transaction type counter, the total counter and the extension.
     */
    public String createInvoiceCounter() {
        // Traced with transactionTypeCounter 5, totalCounter 120 and extension "КР": the result is
        // "5/120КР". No separator goes between the total counter and the extension.
        return transactionTypeCounter + "/" + totalCounter + invoiceCounterExtension;
    }

    /**
     * E.g. "AB12CD34-AB12CD34-34": requested by, signed by and the total counter.
     */
    public String createInvoiceNumber() {
        // Traced with requestedBy "X1", signedBy "Y2" and totalCounter 7: the result is "X1-Y2-7".
        // The last part is the same number that createInvoiceCounter puts after the slash.
        return requestedBy + "-" + signedBy + "-" + totalCounter;
    }

    public Double getTotalTax() {
        double totalTax = 0;
        // A null taxItems list, or a null amount inside it, throws NullPointerException. An empty
        // list gives 0.0.
        for (TaxItem taxItem : taxItems) {
            totalTax += taxItem.getAmount();
        }
        // Rounded to 4 decimals, like InvoiceRequest.getTotalAmount, so the tax total and the
        // invoice total have the same precision.
        return NumberUtil.round4(totalTax);
    }

    public String getSdcDateTimeLabel() {
        return DateTimeUtil.getDate(sdcDateTime, DateTimeFormat.ESDC_HUMAN_DATE_TIME);
    }

    public String getRequestedBy() {
        return requestedBy;
    }

    public void setRequestedBy(String requestedBy) {
        this.requestedBy = requestedBy;
    }

    public String getSignedBy() {
        return signedBy;
    }

    public void setSignedBy(String signedBy) {
        this.signedBy = signedBy;
    }

    public Date getSdcDateTime() {
        return sdcDateTime;
    }

    public void setSdcDateTime(Date sdcDateTime) {
        this.sdcDateTime = sdcDateTime;
    }

    public String getInvoiceCounter() {
        return invoiceCounter;
    }

    public void setInvoiceCounter(String invoiceCounter) {
        this.invoiceCounter = invoiceCounter;
    }

    public String getInvoiceCounterExtension() {
        return invoiceCounterExtension;
    }

    public void setInvoiceCounterExtension(String invoiceCounterExtension) {
        this.invoiceCounterExtension = invoiceCounterExtension;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public List<TaxItem> getTaxItems() {
        return taxItems;
    }

    public void setTaxItems(List<TaxItem> taxItems) {
        this.taxItems = taxItems;
    }

    public String getVerificationUrl() {
        return verificationUrl;
    }

    public void setVerificationUrl(String verificationUrl) {
        this.verificationUrl = verificationUrl;
    }

    public String getVerificationQRCode() {
        return verificationQRCode;
    }

    public void setVerificationQRCode(String verificationQRCode) {
        this.verificationQRCode = verificationQRCode;
    }

    public String getJournal() {
        return journal;
    }

    public void setJournal(String journal) {
        this.journal = journal;
    }

    public String getMessages() {
        return messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public byte[] getEncryptedInternalData() {
        return encryptedInternalData;
    }

    public void setEncryptedInternalData(byte[] encryptedInternalData) {
        this.encryptedInternalData = encryptedInternalData;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public Integer getTotalCounter() {
        return totalCounter;
    }

    public void setTotalCounter(Integer totalCounter) {
        this.totalCounter = totalCounter;
    }

    public Integer getTransactionTypeCounter() {
        return transactionTypeCounter;
    }

    public void setTransactionTypeCounter(Integer transactionTypeCounter) {
        this.transactionTypeCounter = transactionTypeCounter;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Integer getTaxGroupRevision() {
        return taxGroupRevision;
    }

    public void setTaxGroupRevision(Integer taxGroupRevision) {
        this.taxGroupRevision = taxGroupRevision;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getTin() {
        return tin;
    }

    public void setTin(String tin) {
        this.tin = tin;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getMrc() {
        return mrc;
    }

    public void setMrc(String mrc) {
        this.mrc = mrc;
    }
}
