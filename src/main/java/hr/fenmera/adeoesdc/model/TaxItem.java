/*
 * Holds one tax label's amount, rate and category for an invoice and formats them into a single
 * journal line. Only label, amount and categoryOrderId can be read back; the other fields can only
 * be set.
 */
package hr.fenmera.adeoesdc.model;

import hr.fenmera.adeoesdc.util.NumberUtil;

import java.util.Locale;

/**
 * The tax of one label on an invoice. Its journal line follows the columns of
 * R.string.invoice_tax_items_table_header.
 */
public class TaxItem {

    private Integer categoryType;
    private String label;
    private Double amount;
    private Double rate;
    private String categoryName;
    private Integer categoryOrderId;

    public String getTaxItemNumbers() {
        // Label and category name are left-aligned in 8 and 12 characters, and rate and amount are
        // right-aligned in 8 and 12, giving a 40-character line when nothing overflows. The
        // percent sign is added before padding, so it counts toward the rate's width of 8. A null
        // label or name prints as "null".
        return String.format(Locale.ROOT, "%-8s%-12s%8s%12s", label, categoryName,
                NumberUtil.formatAsDecimalWithDotSeparator(rate) + "%",
                NumberUtil.formatAsDecimalWithDotSeparator(amount));
    }

    public void setCategoryType(Integer categoryType) {
        this.categoryType = categoryType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Integer getCategoryOrderId() {
        return categoryOrderId;
    }

    public void setCategoryOrderId(Integer categoryOrderId) {
        this.categoryOrderId = categoryOrderId;
    }
}
