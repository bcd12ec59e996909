/*
 * Collects the values to be signed for an invoice and serializes them in a fixed big-endian order
 * through BytePrinter. The constructor takes the date, taxpayer ID and tax items from an
 * InvoiceResult and the buyer, types and total from an InvoiceRequest. toByteArray needs
 * sdcDateTime, taxpayerId and invoiceAmount set, and every tax item to have a category order ID
 * and an amount.
 */
package hr.fenmera.adeoesdc.model;

import hr.fenmera.adeoesdc.util.BytePrinter;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Byte order is BIG ENDIAN
 */
public class SignInvoiceRequest {
    
    /**
     * ESDC invoice number.
     */
    private Long invoiceId;
    
    /**
     * Generated ESDC date and time.
     */
    private Date sdcDateTime;
    
    /**
     * Taxpayer ID.
     */
    private String taxpayerId;
    
    /**
     * Buyer ID.
     */
    private String buyerId;
    
    /**
     * Invoice type.
     */
    private byte invoiceType;
    
    /**
     * Transaction type.
     */
    private byte transactionType;
    
    /**
     * Total invoice amount.
     */
    private Double invoiceAmount;
    
    /**
     * List of tax categories.
     */
    private List<TaxItem> taxCategories = new ArrayList<>();

    public SignInvoiceRequest() {
        super();
    }

    public SignInvoiceRequest(InvoiceRequest invoiceRequest, InvoiceResult invoiceResult, Long invoiceId) throws AdeoESDCException {
        this();
        this.setInvoiceId(invoiceId);
        this.setSdcDateTime(invoiceResult.getSdcDateTime());
        this.setTaxpayerId(invoiceResult.getTin());
        this.setBuyerId(invoiceRequest.getBuyerId());
        this.setInvoiceType(invoiceRequest.getInvoiceTypeByte());
        this.setTransactionType(invoiceRequest.getTransactionTypeByte());
        this.setInvoiceAmount(invoiceRequest.getTotalAmount());
        // Stores the list from getTaxItems as given, in place of the empty list made by the field
        // initializer.
        this.setTaxCategories(invoiceResult.getTaxItems());
    }

    /** invoiceId is not written to the byte array. */
	public byte[] toByteArray() {
        
        BytePrinter printer = new BytePrinter();
        
        // Writes the millisecond value from Date.getTime().
        printer.print(this.sdcDateTime.getTime(), ByteOrder.BIG_ENDIAN);
        
        // Pad taxpayer id with 0 to length 20
        for(int i=0;i<(20 - this.taxpayerId.length());i++){
            // Padding counts characters and goes before the text, so "12345" gets 15 zero bytes;
            // an ID longer than 20 characters gets none and is written in full, making this field
            // longer than 20 bytes.
            printer.print((byte)0);
        }
        // getBytes with US_ASCII encodes each non-ASCII character as '?'.
        printer.print(this.taxpayerId.getBytes(StandardCharsets.US_ASCII));
        
        /** Pad buyer id with 0 to length 20
         *
         * If buyerId is null, pad with empty string
         */
        if (this.buyerId == null) {
            // Writes back to the field, so after serialization getBuyerId returns "" where it
            // returned null before.
            this.buyerId = "";
        }
        // An empty buyer ID yields 20 zero bytes.
        for(int i=0;i<(20 - this.buyerId.length());i++){
            printer.print((byte)0);
        }
        printer.print(this.buyerId.getBytes(StandardCharsets.US_ASCII));
        printer.print(this.invoiceType);
        printer.print(this.transactionType);
        // Scales to four decimals and rounds to the nearest whole number before writing 7 bytes,
        // so 12.345 becomes 123450; a null amount throws NullPointerException on unboxing.
        printer.print(Math.round(this.invoiceAmount * 10000), ByteOrder.BIG_ENDIAN, 7);
        // The cast keeps only the low 8 bits of the count, so 256 tax items would be written as 0.
        printer.print((byte)this.taxCategories.size());
        
        for(TaxItem ti : this.taxCategories){
            printer.print(ti.getCategoryOrderId().byteValue());
            // Same four-decimal scaling as the total: 1.5 becomes 15000.
            printer.print(Math.round(ti.getAmount() * 10000), ByteOrder.BIG_ENDIAN, 7);
        }
        
        return printer.toByteArray();
    }

    public Long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(Long invoiceId) {
        this.invoiceId = invoiceId;
    }
    
    public Date getSdcDateTime() {
        return sdcDateTime;
    }
    
    public void setSdcDateTime(Date sdcDateTime) {
        this.sdcDateTime = sdcDateTime;
    }

    public String getTaxpayerId() {
        return taxpayerId;
    }
    
    public void setTaxpayerId(String taxpayerId) {
        this.taxpayerId = taxpayerId;
    }

    public String getBuyerId() {
        return buyerId;
    }
    
    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public byte getInvoiceType() {
        return invoiceType;
    }
    
    public void setInvoiceType(byte invoiceType) {
        this.invoiceType = invoiceType;
    }

    public byte getTransactionType() {
        return transactionType;
    }
    
    public void setTransactionType(byte transactionType) {
        this.transactionType = transactionType;
    }

    public Double getInvoiceAmount() {
        return invoiceAmount;
    }
    
    public void setInvoiceAmount(Double invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public List<TaxItem> getTaxCategories() {
        return taxCategories;
    }

    public void setTaxCategories(List<TaxItem> taxCategories) {
        this.taxCategories = taxCategories;
    }
}
