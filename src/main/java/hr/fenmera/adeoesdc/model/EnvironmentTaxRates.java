/*
 * Pairs one tax rate group with a list of all groups. The list starts empty rather than null, but
 * setAllTaxRates can replace it with any list, null included, and the getter returns the held list
 * itself.
 */
package hr.fenmera.adeoesdc.model;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentTaxRates {
	private TaxRateGroup currentTaxRates;
	private List<TaxRateGroup> allTaxRates = new ArrayList<>();

	public TaxRateGroup getCurrentTaxRates() {
		return currentTaxRates;
	}

	public void setCurrentTaxRates(TaxRateGroup currentTaxRates) {
		this.currentTaxRates = currentTaxRates;
	}

	public List<TaxRateGroup> getAllTaxRates() {
		return allTaxRates;
	}

	public void setAllTaxRates(List<TaxRateGroup> allTaxRates) {
		this.allTaxRates = allTaxRates;
	}
}
