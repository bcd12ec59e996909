/*
 * An immutable bundle of one label's rate with its category's order id, type and name, set by the
 * constructor and read through getters. TaxRateGroup.getTaxRates builds one for each label.
 */
package hr.fenmera.adeoesdc.model;

/**
 * The rate of one tax label, with the category it belongs to.
 */
public class TaxRateProperties {

    private final Double rate;
    private final Integer categoryOrderId;
    /**
     * getAppliedTaxRatesOfCategoryType compares this value with the category type it is asked for,
     * to keep only the rates of that kind.
     */
    private final Integer categoryType;
    private final String categoryName;

    public TaxRateProperties(Double rate, Integer categoryOrderId, Integer categoryType, String categoryName) {
        this.rate = rate;
        this.categoryOrderId = categoryOrderId;
        this.categoryType = categoryType;
        this.categoryName = categoryName;
    }

    public Double getRate() {
        return rate;
    }

    public Integer getCategoryOrderId() {
        return categoryOrderId;
    }

    public Integer getCategoryType() {
        return categoryType;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
