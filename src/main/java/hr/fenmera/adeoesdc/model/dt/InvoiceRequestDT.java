/*
 * Carries an invoice request between the POS's wire form and the InvoiceRequest business object.
 * On the way in, validate() normalizes invoice and transaction type to the listed names and checks
 * payment and items; then toBLObject() parses the date strings and converts each ItemDT by its
 * index. On the way out, fromBLObject formats dates with the same ESDC_MACHINE_DATE_TIME format,
 * so the strings parse back. validate must run before toBLObject, since only validate rewrites
 * type codes into names.
 */
package hr.fenmera.adeoesdc.model.dt;

import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.model.InvoiceRequest;
import hr.fenmera.adeoesdc.model.Item;
import hr.fenmera.adeoesdc.model.Payment;
import hr.fenmera.adeoesdc.util.DateTimeFormat;
import hr.fenmera.adeoesdc.util.DateTimeUtil;
import hr.fenmera.adeoesdc.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Wire form of an invoice request, as the POS sends it. Dates travel as strings so that a format
 * error is reported with its field; invoice and transaction types may be given by name or by code.
 */
public class InvoiceRequestDT {
    private String dateAndTimeOfIssue;
    private String cashier;
    private String buyerId;
    private String buyerCostCenterId;
    private String invoiceType;
    private String transactionType;
    /**
     * Starts empty; validate treats null and empty alike and reports either as a missing field.
     */
    private List<Payment> payment = new ArrayList<>();
    private String invoiceNumber;
    private String referentDocumentNumber;
    private String referentDocumentDT;
    private Map<String, String> options;
    private List<ItemDT> items = new ArrayList<>();

    public static InvoiceRequestDT fromBLObject(InvoiceRequest request) {
        InvoiceRequestDT dt = new InvoiceRequestDT();
        // A null date becomes a null string, so the wire form leaves the field unset.
        dt.dateAndTimeOfIssue = formatDate(request.getDateAndTimeOfIssue());
        dt.cashier = request.getCashier();
        dt.buyerId = request.getBuyerId();
        dt.buyerCostCenterId = request.getBuyerCostCenterId();
        dt.invoiceType = request.getInvoiceType();
        dt.transactionType = request.getTransactionType();
        dt.payment = request.getPayment();
        dt.invoiceNumber = request.getInvoiceNumber();
        dt.referentDocumentNumber = request.getReferentDocumentNumber();
        dt.referentDocumentDT = formatDate(request.getReferentDocumentDT());
        dt.options = request.getOptions();
        // Each Item is converted with ItemDT.fromBLObject; request.getItems() must not be null
        // here.
        for (Item item : request.getItems()) {
            dt.items.add(ItemDT.fromBLObject(item));
        }
        return dt;
    }

    /**
     * Checks presence and the type names; turns type codes into names first, e.g. invoice type
     * "1" becomes "ProForma". Payments and items check themselves.
     */
    public void validate() throws AdeoESDCException {
        // Rewritten in place, so after validate these fields hold the canonical names. invoiceType
        // is checked first, so its error is the one reported when both are bad.
        invoiceType = typeName(invoiceType, InvoiceRequest.INVOICE_TYPES, "invoiceType");
        transactionType = typeName(transactionType, InvoiceRequest.TRANSACTION_TYPES, "transactionType");

        if (payment == null || payment.isEmpty()) {
            throw new AdeoESDCException(AdeoESDCException.FIELD_REQUIRED, null, "payment");
        }
        for (Payment p : payment) {
            p.validate();
        }

        if (items == null || items.isEmpty()) {
            throw new AdeoESDCException(AdeoESDCException.FIELD_REQUIRED, null, "items");
        }
        // Passes each item its zero-based position for the check.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).validate(i);
        }
    }

    public InvoiceRequest toBLObject() throws AdeoESDCException {
        InvoiceRequest request = new InvoiceRequest();
        // An empty or missing date becomes null here without an error; a malformed one throws
        // INVALID_DATA_FORMAT naming the field.
        request.setDateAndTimeOfIssue(parseDate(dateAndTimeOfIssue, "dateAndTimeOfIssue"));
        request.setCashier(cashier);
        request.setBuyerId(buyerId);
        request.setBuyerCostCenterId(buyerCostCenterId);
        request.setInvoiceType(invoiceType);
        request.setTransactionType(transactionType);
        request.setPayment(payment);
        request.setInvoiceNumber(invoiceNumber);
        request.setReferentDocumentNumber(referentDocumentNumber);
        request.setReferentDocumentDT(parseDate(referentDocumentDT, "referentDocumentDT"));
        request.setOptions(options);
        List<Item> blItems = new ArrayList<>();
        // Each item converts with its index, the same positions that validate used.
        for (int i = 0; i < items.size(); i++) {
            blItems.add(items.get(i).toBLObject(i));
        }
        request.setItems(blItems);
        return request;
    }

    /**
     * Returns the type's name as listed, matching names without regard to case.
     */
    private static String typeName(String value, List<String> names, String field) throws AdeoESDCException {
        if (StringUtils.isNullOrEmpty(value)) {
            throw new AdeoESDCException(AdeoESDCException.FIELD_REQUIRED, null, field);
        }
        for (int i = 0; i < names.size(); i++) {
            // Also accepts the decimal index: with names at 0..n-1, "2" returns names.get(2),
            // while "02" or " 2" match nothing. The first matching index wins.
            if (value.equals(String.valueOf(i)) || value.equalsIgnoreCase(names.get(i))) {
                return names.get(i);
            }
        }
        // Reached when neither an index nor a name matched, for example "7" with fewer than eight
        // names.
        throw new AdeoESDCException(AdeoESDCException.INVALID_FIELD_VALUE, null, field);
    }

    private static String formatDate(Date date) {
        return date == null ? null : DateTimeUtil.getDate(date, DateTimeFormat.ESDC_MACHINE_DATE_TIME);
    }

    private static Date parseDate(String value, String field) throws AdeoESDCException {
        // Dates are optional at this layer: null and empty both give null.
        if (StringUtils.isNullOrEmpty(value)) {
            return null;
        }
        try {
            return DateTimeUtil.parseDateTime(value, DateTimeFormat.ESDC_MACHINE_DATE_TIME);
        } catch (ParseException e) {
            // The ParseException is kept as the cause, and the field name tells the caller which
            // string was bad.
            throw new AdeoESDCException(e, AdeoESDCException.INVALID_DATA_FORMAT, field);
        }
    }
}
