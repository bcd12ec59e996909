package hr.fenmera.adeoesdc.bl;

import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.model.InvoiceRequest;
import hr.fenmera.adeoesdc.model.Item;
import hr.fenmera.adeoesdc.model.TaxItem;
import hr.fenmera.adeoesdc.model.TaxRateGroup;
import hr.fenmera.adeoesdc.model.TaxRateProperties;
import hr.fenmera.adeoesdc.util.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TaxService {
    private final TaxRateService mTaxRateService;
    private final TimeService mTimeService;

    public TaxService(TaxRateService taxRateService, TimeService timeService) {
        this.mTaxRateService = taxRateService;
        this.mTimeService = timeService;

    }

    public TaxRateGroup getTaxRateGroup(InvoiceRequest invoiceRequest) {
        Date date;
        //If a referent document with a date is given, its date is used, else the current date is used
        Date currentDate = mTimeService.getCurrentDateTime();
        // The referent date is used only when both the number is non-empty and the date is set; a
        // date without a number is ignored.
        if (StringUtils.isNotEmpty(invoiceRequest.getReferentDocumentNumber()) && invoiceRequest.getReferentDocumentDT() != null)
            date = invoiceRequest.getReferentDocumentDT();
        else
            date = currentDate;
        return mTaxRateService.getValidTaxRateGroup(date);
    }

    public void insertTaxRateGroup(TaxRateGroup taxRateGroup) {
        mTaxRateService.insertTaxRateGroup(taxRateGroup);
    }

    public void insertTaxRateGroups(List<TaxRateGroup> taxRateGroups) {
        // Groups are inserted one at a time in list order.
        for (TaxRateGroup taxRateGroup : taxRateGroups) {
            insertTaxRateGroup(taxRateGroup);
        }
    }

    /**
     * For each item, all labels are validated first, then per-unit taxes (type 2) are taken off
     * the total, then inner-amount taxes (type 1), then tax-base taxes (type 0) on what remains.
     * Amounts for the same label add up across items.
     */
    public List<TaxItem> calculateTaxes(InvoiceRequest invoiceRequest, TaxRateGroup taxRateGroup) throws AdeoESDCException {
        HashMap<String, TaxRateProperties> taxRateDB = taxRateGroup.getTaxRates();
        HashMap<String, TaxItem> calculatedTaxes = new HashMap<>();

        //Items check
        for (int i = 0; i < invoiceRequest.getItems().size(); i++) {
            Item item = invoiceRequest.getItems().get(i);
            for (int labelIndex = 0; labelIndex < item.getLabels().size(); labelIndex++) {
                // Labels are upper-cased with Locale.ROOT so matching does not depend on the
                // device locale. The first unknown label aborts the whole calculation with 2310
                // and its path.
                if (!taxRateDB.containsKey(item.getLabels().get(labelIndex).toUpperCase(Locale.ROOT))) {
                    throw new AdeoESDCException(AdeoESDCException.INVALID_TAX_LABELS, null, String.format("items[%d].labels[%d]", i, labelIndex));
                }
            }

            // Processing specific (imposed taxes), category type 2: tax amount per unit of quantity.
            HashMap<String, Double> appliedTaxRates = taxRateGroup.getAppliedTaxRatesOfCategoryType(taxRateDB, 2, item.getLabels());
            Double sumOfTaxes = 0.0;
            for (String key : appliedTaxRates.keySet()) {
                // E.g. quantity 3 with a per-unit tax of 5.0 gives 15.0.
                Double calculatedTax = Round(item.getQuantity() * appliedTaxRates.get(key), 4);
                addTaxRateToCalculatedTaxes(key, calculatedTax, taxRateDB.get(key), calculatedTaxes);
                sumOfTaxes = Round(sumOfTaxes + calculatedTax, 4);

            }

            // Finally get our net amount after removing imposed taxes.
            Double netAmount = Round(item.getTotalAmount() - sumOfTaxes, 4);

            // Processing InnerAmount, category type 1.
            // We need to get applied tax rates of given category type. Applied tax rates are the tax rates which correspond
            // to labels the user has given to the item.
            appliedTaxRates = taxRateGroup.getAppliedTaxRatesOfCategoryType(taxRateDB, 1, item.getLabels());
            if (appliedTaxRates.size() != 0) {
                //Calculate taxes in inner amount
                //InnerAmount = NetAmount / (1 + sum of tax rates / 100)

                // The sum of the applied tax rates in this category.
                double sumOfAppliedTaxRates = 0.0;
                for (String key : appliedTaxRates.keySet()) {
                    sumOfAppliedTaxRates += appliedTaxRates.get(key);
                }
                // Tax for each rate is the inner amount multiplied by the rate, divided by 100.
                // For example (10/(10/100 + 1)) * 10/100, rounded.
                for (String key : appliedTaxRates.keySet()) {
                    // E.g. net 110 at rate 10: inner amount 110 / 1.1 = 100, tax 10.0.
                    addTaxRateToCalculatedTaxes(key, Round((netAmount / (sumOfAppliedTaxRates / 100.0 + 1.0)) * appliedTaxRates.get(key) / 100.0, 4), taxRateDB.get(key), calculatedTaxes);
                }
                //Calculate InnerAmount
                netAmount = Round(netAmount / (sumOfAppliedTaxRates / 100.0 + 1.0), 4);
            }

            // Processing taxBase, category type 0.
            // We need to get applied tax rates of given category type. Applied tax rates are the tax rates which correspond
            // to labels the user has given to the item.
            appliedTaxRates = taxRateGroup.getAppliedTaxRatesOfCategoryType(taxRateDB, 0, item.getLabels());
            if (appliedTaxRates.size() != 0) {
                //Calculate taxes with taxbase
                //Tax = NetAmount * rate / (sum of tax rates + 100)

                // The sum of the applied tax rates in this category.
                double sumOfAppliedTaxRates = 0.0;
                for (String key : appliedTaxRates.keySet()) {
                    sumOfAppliedTaxRates += appliedTaxRates.get(key);
                }
                // For example 10 * 10 / (10 + 100), rounded.
                for (String key : appliedTaxRates.keySet()) {
                    // E.g. base 110 at rate 10: 110 * 10 / 110 = 10.0.
                    addTaxRateToCalculatedTaxes(key, Round((netAmount * appliedTaxRates.get(key) / (sumOfAppliedTaxRates + 100.0)), 4), taxRateDB.get(key), calculatedTaxes);
                }
            }
        }

        //sort on labels
        ArrayList<TaxItem> resultTaxes = new ArrayList<>(calculatedTaxes.values());
        // Sorts by plain String order of labels, since HashMap iteration order is unspecified.
        Collections.sort(resultTaxes, new Comparator<TaxItem>() {
            @Override
            public int compare(TaxItem a1, TaxItem a2) {
                return a1.getLabel().compareTo(a2.getLabel());
            }
        });

        return resultTaxes;
    }

    /**
     * The TaxItem is created with amount 0 on first use of a label; later calls only add to it.
     */
    private void addTaxRateToCalculatedTaxes(String key, Double calculatedTax, TaxRateProperties taxRateProperties, HashMap<String, TaxItem> calculatedTaxes) {
        if (!calculatedTaxes.containsKey(key)) {
            TaxItem taxItem = new TaxItem();
            taxItem.setCategoryType(taxRateProperties.getCategoryType());
            taxItem.setLabel(key);
            taxItem.setAmount(0.0);
            taxItem.setRate(taxRateProperties.getRate());
            taxItem.setCategoryName(taxRateProperties.getCategoryName());
            taxItem.setCategoryOrderId(taxRateProperties.getCategoryOrderId());
            calculatedTaxes.put(key, taxItem);
        }
        TaxItem taxItem = calculatedTaxes.get(key);
        taxItem.setAmount(Round(taxItem.getAmount() + calculatedTax, 4));
    }

    private Double Round(Double value, Integer rounding) {
        // Rounds the decimal text of the double rather than its exact binary value, so 0.00005
        // (printed "5.0E-5") rounds half up to 0.0001.
        return new BigDecimal(Double.toString(value)).setScale(rounding, RoundingMode.HALF_UP).doubleValue();
    }

}
