/*
 * Payment line with an amount and a payment type. validate first rewrites the numeric type codes
 * "0" to "6" into their names and then checks both fields, throwing AdeoESDCException with the
 * field path as additional info. getPaymentTypeLabel maps a type name to localized text through
 * Global.getString.
 */
package hr.fenmera.adeoesdc.model;

import com.google.gson.annotations.SerializedName;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.util.StringUtils;

public class Payment {
    
    /**
     * Gson accepts either "amount" or "Amount" as the JSON key for this field when reading.
     */
    @SerializedName(value = "amount", alternate = "Amount")
    private Double amount;
    
    private String paymentType;
    
    public static final String PAYMENT_TYPE_OTHER = "Other";
    public static final String PAYMENT_TYPE_CASH = "Cash";
    public static final String PAYMENT_TYPE_CARD = "Card";
    public static final String PAYMENT_TYPE_CHECK = "Check";
    public static final String PAYMENT_TYPE_WIRE_TRANSFER = "WireTransfer";
    public static final String PAYMENT_TYPE_VOUCHER = "Voucher";
    public static final String PAYMENT_TYPE_MOBILE_MONEY = "MobileMoney";
    
    /**
     * Changes the object: a numeric code is replaced by its name before any check runs, so even a
     * payment that then fails on a null amount has had its type rewritten.
     */
    public void validate() throws AdeoESDCException {
	    
	    // Example: "2" becomes "Card"; any other code, such as "7", is left unchanged and then
	    // fails the name check below.
	    if("0".equals(getPaymentType())) {
		    setPaymentType(PAYMENT_TYPE_OTHER);
	    } else if("1".equals(getPaymentType())) {
		    setPaymentType(PAYMENT_TYPE_CASH);
	    } else if("2".equals(getPaymentType())) {
		    setPaymentType(PAYMENT_TYPE_CARD);
	    } else if("3".equals(getPaymentType())) {
		    setPaymentType(PAYMENT_TYPE_CHECK);
	    } else if("4".equals(getPaymentType())) {
		    setPaymentType(PAYMENT_TYPE_WIRE_TRANSFER);
	    } else if("5".equals(getPaymentType())) {
		    setPaymentType(PAYMENT_TYPE_VOUCHER);
	    } else if("6".equals(getPaymentType())) {
		    setPaymentType(PAYMENT_TYPE_MOBILE_MONEY);
	    }
	
	    // Only null is rejected; zero and negative amounts pass, because no range is checked here.
	    if(getAmount() == null) {
		    throw new AdeoESDCException(AdeoESDCException.FIELD_REQUIRED, null, "payment.amount");
	    }
	    
	    // The name comparison ignores case, so "cash" or "CARD" pass but are not rewritten to the
	    // constants' casing.
	    if(StringUtils.isNullOrEmpty(getPaymentType())) {
			throw new AdeoESDCException(AdeoESDCException.FIELD_REQUIRED, null, "payment.paymentType");
	    } else if(
	        !(
		        PAYMENT_TYPE_OTHER.equalsIgnoreCase(getPaymentType()) ||
			    PAYMENT_TYPE_CASH.equalsIgnoreCase(getPaymentType()) ||
			    PAYMENT_TYPE_CARD.equalsIgnoreCase(getPaymentType()) ||
			    PAYMENT_TYPE_CHECK.equalsIgnoreCase(getPaymentType()) ||
			    PAYMENT_TYPE_WIRE_TRANSFER.equalsIgnoreCase(getPaymentType()) ||
			    PAYMENT_TYPE_VOUCHER.equalsIgnoreCase(getPaymentType()) ||
			    PAYMENT_TYPE_MOBILE_MONEY.equalsIgnoreCase(getPaymentType())
	        )
	    ) {
		    throw new AdeoESDCException(AdeoESDCException.INVALID_FIELD_VALUE, null, "payment.paymentType");
	    }
    }
    
    /**
     * This switch is case-sensitive, so a type that passed validate in other casing, like "cash",
     * or any unknown value yields the empty string; a null type throws NullPointerException from
     * the switch.
     */
    public String getPaymentTypeLabel() {
	
	    String paymentTypeLabel = "";
	    switch (getPaymentType()) {
		    case PAYMENT_TYPE_CARD: paymentTypeLabel = Global.getString(R.string.invoice_payment_type_card);
		        break;
		    case PAYMENT_TYPE_CASH: paymentTypeLabel = Global.getString(R.string.invoice_payment_type_cash);
			    break;
		    case PAYMENT_TYPE_CHECK: paymentTypeLabel = Global.getString(R.string.invoice_payment_type_check);
			    break;
		    case PAYMENT_TYPE_MOBILE_MONEY: paymentTypeLabel = Global.getString(R.string.invoice_payment_type_mobile_money);
			    break;
		    case PAYMENT_TYPE_OTHER: paymentTypeLabel = Global.getString(R.string.invoice_payment_type_other);
			    break;
		    case PAYMENT_TYPE_VOUCHER: paymentTypeLabel = Global.getString(R.string.invoice_payment_type_voucher);
			    break;
		    case PAYMENT_TYPE_WIRE_TRANSFER: paymentTypeLabel = Global.getString(R.string.invoice_payment_type_wire_transfer);
			    break;
	    }
	
	    return paymentTypeLabel;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }
}
