/*
 * Carries one invoice item as strings between the external format and the Item model. fromBLObject
 * turns an Item's numbers into their toString text and leaves absent values null, and toBLObject
 * parses them back to doubles and checks ranges and precision. validate checks only presence and
 * lengths. Every error names the failing field as an items[index].field path.
 */
package hr.fenmera.adeoesdc.model.dt;

import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.model.Item;
import hr.fenmera.adeoesdc.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ItemDT {
    private String gtin;
    private String name;
    private String quantity;
    private String discount;
    /**
     * Starts as an empty list so that validate's size check works for an item whose labels were
     * never set. A null passed to setLabels would make that check throw NullPointerException.
     */
    private List<String> labels = new ArrayList<>();
    private String unitPrice;
    private String totalAmount;

    /**
     * Gtin, name and labels are passed through unchanged, and each numeric field becomes a string
     * only when it is non-null.
     */
    public static ItemDT fromBLObject(Item item) {
        ItemDT itemDT = new ItemDT();

        itemDT.setGtin(item.getGtin());
        itemDT.setName(item.getName());
        if (item.getQuantity() != null)
            itemDT.setQuantity(item.getQuantity().toString());
        if (item.getDiscount() != null)
            itemDT.setDiscount(item.getDiscount().toString());
        itemDT.setLabels(item.getLabels());
        if (item.getUnitPrice() != null)
            itemDT.setUnitPrice(item.getUnitPrice().toString());
        if (item.getTotalAmount() != null)
            itemDT.setTotalAmount(item.getTotalAmount().toString());

        return itemDT;
    }

    /**
     * index is used only to name the item in error paths such as items[2].quantity. Discount and
     * totalAmount are parsed but not range-checked, and any parse failure is rethrown as
     * INVALID_FIELD_VALUE with the parse error as its cause.
     */
    public Item toBLObject(int index) throws AdeoESDCException {
        Item item = new Item();

        item.setGtin(this.getGtin());
        item.setName(this.getName());
        if (this.getQuantity() != null) {
            try {
                item.setQuantity(Double.parseDouble(this.getQuantity()));
            } catch (NumberFormatException ex) {
                throw new AdeoESDCException(ex, AdeoESDCException.INVALID_FIELD_VALUE, String.format("items[%d].quantity", index));
            }

            // Accepts quantities from 0.001 to 99999999999.999 inclusive. For example, 0.0005 is
            // rejected, while 1e-3 parses to 0.001 and passes. Zero and negative values already
            // fall below the lower bound.
            if (item.getQuantity() == 0 || item.getQuantity() < 0.001 || item.getQuantity() > 99999999999.999d) {
                throw new AdeoESDCException(AdeoESDCException.INVALID_FIELD_VALUE, null, String.format("items[%d].quantity", index));
            }
        }

        if (this.getDiscount() != null) {
            try {
                item.setDiscount(Double.parseDouble(this.getDiscount()));
            } catch (NumberFormatException ex) {
                throw new AdeoESDCException(ex, AdeoESDCException.INVALID_FIELD_VALUE, String.format("items[%d].discount", index));
            }
        }
        item.setLabels(this.getLabels());
        if (this.getUnitPrice() != null) {
            try {
                item.setUnitPrice(Double.parseDouble(this.getUnitPrice()));
            } catch (NumberFormatException ex) {
                throw new AdeoESDCException(ex, AdeoESDCException.INVALID_FIELD_VALUE, String.format("items[%d].unitPrice", index));
            }

            // Only an upper bound is checked here.
            if (item.getUnitPrice() > 999999999999.99d) {
                throw new AdeoESDCException(AdeoESDCException.INVALID_FIELD_VALUE, null, String.format("items[%d].unitPrice", index));
            }

            // At most two decimal places are allowed
            if (BigDecimal.valueOf(item.getUnitPrice()).scale() > 2) {
                throw new AdeoESDCException(AdeoESDCException.INVALID_FIELD_VALUE, null, String.format("items[%d].unitPrice", index));
            }
        }

        if (this.getTotalAmount() != null) {
            try {
                item.setTotalAmount(Double.parseDouble(this.getTotalAmount()));
            } catch (NumberFormatException ex) {
                throw new AdeoESDCException(ex, AdeoESDCException.INVALID_FIELD_VALUE, String.format("items[%d].totalAmount", index));
            }
        }

        return item;
    }

    /**
     * Checks run in a fixed order and only the first failure is thrown, so a caller sees one field
     * error at a time. Discount is not checked here.
     */
    public void validate(int index) throws AdeoESDCException {
        // A GTIN is optional, but when present it must be 8 to 14 characters long. An empty string
        // is reported as an invalid value rather than as an invalid length.
        if (this.getGtin() != null) {
            if (this.getGtin().length() == 0) {
                throw new AdeoESDCException(AdeoESDCException.INVALID_FIELD_VALUE, null, String.format("items[%d].gtin", index));
            }

            if (this.getGtin().length() < 8) {
                throw new AdeoESDCException(AdeoESDCException.INVALID_FIELD_LENGTH, null, String.format("items[%d].gtin", index));
            }


            if (this.getGtin().length() > 14) {
                throw new AdeoESDCException(AdeoESDCException.INVALID_FIELD_LENGTH, null, String.format("items[%d].gtin", index));
            }
        }

        if (StringUtils.isNullOrEmpty(this.getName())) {
            throw new AdeoESDCException(AdeoESDCException.FIELD_REQUIRED, null, String.format("items[%d].name", index));
        }

        if (this.getName().length() > 2048) {
            throw new AdeoESDCException(AdeoESDCException.INVALID_FIELD_LENGTH, null, String.format("items[%d].name", index));
        }

        if (StringUtils.isNullOrEmpty(this.getQuantity())) {
            throw new AdeoESDCException(AdeoESDCException.FIELD_REQUIRED, null, String.format("items[%d].quantity", index));
        }

        if (StringUtils.isNullOrEmpty(this.getUnitPrice())) {
            throw new AdeoESDCException(AdeoESDCException.FIELD_REQUIRED, null, String.format("items[%d].unitPrice", index));
        }

        // At least one label is required, and the label values themselves are not inspected.
        if (this.getLabels().size() == 0) {
            throw new AdeoESDCException(AdeoESDCException.FIELD_REQUIRED, null, String.format("items[%d].labels", index));
        }

        if (StringUtils.isNullOrEmpty(this.getTotalAmount())) {
            throw new AdeoESDCException(AdeoESDCException.FIELD_REQUIRED, null, String.format("items[%d].totalAmount", index));
        }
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

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
