package hr.fenmera.adeoesdc.model;

import com.google.gson.reflect.TypeToken;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.model.db.entity.TaxRateGroupDB;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A revision of the tax rates, valid from validFrom on, as TaxCore sends it: tax categories, each
 * with a type (0 tax on the net amount, 1 tax within the amount, 2 fixed tax per unit) and its
 * labelled rates.
 */
public class TaxRateGroup {

    private Integer groupId;
    private Date validFrom;
    private List<TaxCategory> taxCategories;

    public TaxRateGroup(TaxRateGroupDB taxRateGroupDB) {
        groupId = taxRateGroupDB.getGroupId();
        validFrom = taxRateGroupDB.getValidFrom();
        taxCategories = Global.getGson().fromJson(taxRateGroupDB.getTaxCategories(),
                new TypeToken<List<TaxCategory>>() {}.getType());
    }

    public Integer getGroupId() {
        return groupId;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public List<TaxCategory> getTaxCategories() {
        return taxCategories;
    }

    /**
     * Every rate of the group by its label, upper-cased with Locale.ROOT.
     */
    public HashMap<String, TaxRateProperties> getTaxRates() {
        HashMap<String, TaxRateProperties> taxRates = new HashMap<>();
        for (TaxCategory category : taxCategories) {
            for (TaxRate taxRate : category.taxRates) {
                taxRates.put(taxRate.label.toUpperCase(Locale.ROOT),
                        new TaxRateProperties(taxRate.rate, category.orderId, category.categoryType, category.name));
            }
        }
        return taxRates;
    }

    /**
     * The rates of the given labels whose category has categoryType, by upper-cased label.
     */
    public HashMap<String, Double> getAppliedTaxRatesOfCategoryType(HashMap<String, TaxRateProperties> taxRates, int categoryType, List<String> labels) {
        HashMap<String, Double> appliedTaxRates = new HashMap<>();
        for (String label : labels) {
            String key = label.toUpperCase(Locale.ROOT);
            TaxRateProperties properties = taxRates.get(key);
            if (properties != null && properties.getCategoryType() == categoryType) {
                appliedTaxRates.put(key, properties.getRate());
            }
        }
        return appliedTaxRates;
    }

    public static class TaxCategory {
        private String name;
        private Integer categoryType;
        private List<TaxRate> taxRates;
        private Integer orderId;
    }

    public static class TaxRate {
        private Double rate;
        private String label;
    }
}
