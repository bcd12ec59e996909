/*
 * Holds one invoice line and formats it for the journal. getLineItemLabel joins the name with its
 * tax labels, and getLineItemNumbers right-aligns unit price, quantity and total into fixed-width
 * columns. The remaining members are plain accessors.
 */
package hr.fenmera.adeoesdc.model;

import hr.fenmera.adeoesdc.util.NumberUtil;

import java.util.List;
import java.util.Locale;

/**
 * An invoice item. Its journal lines are the name with its tax labels, then unit price, quantity
 * and total in the columns of R.string.invoice_items_table_header.
 */
public class Item {

    private String gtin;
    private String name;
    private Double quantity;
    private Double discount;
    private List<String> labels;
    private Double unitPrice;
    private Double totalAmount;

    /**
     * E.g. "Bread (A,B)".
     */
    public String getLineItemLabel() {
        // String.join throws NullPointerException if labels is null. An empty list gives the name
        // followed by "()".
        return name + " (" + String.join(",", labels) + ")";
    }

    public String getLineItemNumbers() {
        // Widths 14, 12 and 14 give a 40-character line when no value overflows. A longer number
        // widens its own column instead of being cut, which shifts the columns after it. Quantity
        // is formatted with an explicit 3 as the formatter's second argument, while both amounts
        // use its one-argument form. Locale.ROOT only affects the padding, because the numbers
        // arrive already formatted as text.
        return String.format(Locale.ROOT, "%14s%12s%14s",
                NumberUtil.formatAsDecimalWithDotSeparator(unitPrice),
                NumberUtil.formatAsDecimalWithDotSeparator(quantity, 3),
                NumberUtil.formatAsDecimalWithDotSeparator(totalAmount));
    }

    public String getGtin() {
        return gtin;
    }

    public void setGtin(String gtin) {
        this.gtin = gtin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }
}
