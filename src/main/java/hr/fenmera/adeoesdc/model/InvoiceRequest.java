/*
 * Carries the invoice fields from the POS and derives from them what the secure element and the
 * journal need. A type name becomes a code through its index in INVOICE_TYPES or
 * TRANSACTION_TYPES, and the same index picks a letter from the matching letter string to build
 * the counter extension. getTotalAmount sums the items' totals, rounding to 4 decimals. The label
 * getters format the types and dates for printing, and getOption reads named flags from options.
 */
package hr.fenmera.adeoesdc.model;

import hr.fenmera.adeoesdc.util.DateTimeFormat;
import hr.fenmera.adeoesdc.util.DateTimeUtil;
import hr.fenmera.adeoesdc.util.NumberUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An invoice as the POS asked for it, after InvoiceRequestDT has validated and converted it.
 * Invoice and transaction types are the names below; their position is the code the secure element
 * and the verification URL carry.
 */
public class InvoiceRequest {

    /**
     * Order matters, because indexOf gives the byte code: Normal is 0 and Advance is 4. Reordering
     * or inserting a name changes every code after it and the letter each code picks from
     * INVOICE_TYPE_LETTERS.
     */
    public static final List<String> INVOICE_TYPES = Arrays.asList("Normal", "ProForma", "Copy", "Training", "Advance");
    public static final List<String> TRANSACTION_TYPES = Arrays.asList("Sale", "Refund");
    /**
     * Counter extension letters, by the same positions: e.g. Normal Sale gives "ПП", Copy Refund
     * "КР".
     */
    private static final String INVOICE_TYPE_LETTERS = "ПОКТА";
    /**
     * Must hold one letter for each TRANSACTION_TYPES entry, at the same position.
     */
    private static final String TRANSACTION_TYPE_LETTERS = "ПР";

    private Date dateAndTimeOfIssue;
    private String cashier;
    private String buyerId;
    private String buyerCostCenterId;
    private String invoiceType;
    private String transactionType;
    private List<Payment> payment;
    private String invoiceNumber;
    private String referentDocumentNumber;
    private Date referentDocumentDT;
    /**
     * May be null, and getOption then reports every flag as off.
     */
    private Map<String, String> options;
    private List<Item> items;

    /**
     * Options are named flags; "1" turns one on, e.g. "OmitQRCodeGen": "1".
     */
    public boolean getOption(String name) {
        // Only the exact string "1" counts. "true", "01" or a missing key all give false, and a
        // null map gives false without any lookup.
        return options != null && "1".equals(options.get(name));
    }

    public byte getInvoiceTypeByte() {
        // "Copy" gives 2. A null name, or one not in the list, gives -1, because indexOf finds
        // nothing and the cast keeps -1.
        return (byte) INVOICE_TYPES.indexOf(invoiceType);
    }

    public byte getTransactionTypeByte() {
        return (byte) TRANSACTION_TYPES.indexOf(transactionType);
    }

    public String getInvoiceCounterExtension() {
        // The leading "" makes + join the two chars as text instead of adding their numeric codes.
        // Traced: Training Refund gives bytes 3 and 1, so charAt picks "Т" and "Р", giving "ТР". A
        // byte of -1 would make charAt throw StringIndexOutOfBoundsException.
        return "" + INVOICE_TYPE_LETTERS.charAt(getInvoiceTypeByte()) + TRANSACTION_TYPE_LETTERS.charAt(getTransactionTypeByte());
    }

    /**
     * The sum of the items' total amounts, to the 4 decimals that the secure element keeps.
     */
    public Double getTotalAmount() {
        double total = 0;
        for (Item item : items) {
            // Unboxing a null item total throws NullPointerException, and a null items list fails
            // at the loop. An empty list gives 0.0.
            total += item.getTotalAmount();
        }
        // Summing doubles leaves binary noise: 0.1 + 0.2 is 0.30000000000000004. Rounding to 4
        // decimals trims this to 0.3.
        return NumberUtil.round4(total);
    }

    public String getInvoiceAndTransactionTypeLabel() {
        // Locale.ROOT keeps upper-casing independent of the device language. "Normal Sale" gives
        // "NORMAL SALE" even under a Turkish locale, where i would otherwise become İ.
        return (invoiceType + " " + transactionType).toUpperCase(Locale.ROOT);
    }

    public String getDateAndTimeOfIssueLabel() {
        return DateTimeUtil.getDate(dateAndTimeOfIssue, DateTimeFormat.ESDC_HUMAN_DATE_TIME);
    }

    public String getReferentDocumentDTLabel() {
        return DateTimeUtil.getDate(referentDocumentDT, DateTimeFormat.ESDC_HUMAN_DATE_TIME);
    }

    public Date getDateAndTimeOfIssue() {
        return dateAndTimeOfIssue;
    }

    public void setDateAndTimeOfIssue(Date dateAndTimeOfIssue) {
        this.dateAndTimeOfIssue = dateAndTimeOfIssue;
    }

    public String getCashier() {
        return cashier;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    public String getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public String getBuyerCostCenterId() {
        return buyerCostCenterId;
    }

    public void setBuyerCostCenterId(String buyerCostCenterId) {
        this.buyerCostCenterId = buyerCostCenterId;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public List<Payment> getPayment() {
        return payment;
    }

    public void setPayment(List<Payment> payment) {
        this.payment = payment;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getReferentDocumentNumber() {
        return referentDocumentNumber;
    }

    public void setReferentDocumentNumber(String referentDocumentNumber) {
        this.referentDocumentNumber = referentDocumentNumber;
    }

    public Date getReferentDocumentDT() {
        return referentDocumentDT;
    }

    public void setReferentDocumentDT(Date referentDocumentDT) {
        this.referentDocumentDT = referentDocumentDT;
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public void setOptions(Map<String, String> options) {
        this.options = options;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
