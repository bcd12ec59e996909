/*
 * Stores and loads tax rate groups through the tax rate group repository, converting between
 * TaxRateGroupDB rows and TaxRateGroup models. Inserts keep the tax categories as one JSON string,
 * and reads rebuild the model from each row.
 */
package hr.fenmera.adeoesdc.bl;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.model.TaxRateGroup;
import hr.fenmera.adeoesdc.model.db.entity.TaxRateGroupDB;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaxRateService {
    private final DBService mDBService;

    public TaxRateService(DBService dbService){

        mDBService = dbService;
    }

    public void insertTaxRateGroup(TaxRateGroup taxRateGroup){

        TaxRateGroupDB taxRateGroupDB = new TaxRateGroupDB();
        taxRateGroupDB.setValidFrom(taxRateGroup.getValidFrom());
        taxRateGroupDB.setGroupId(taxRateGroup.getGroupId());
        // The categories go into a single JSON text column rather than separate rows.
        taxRateGroupDB.setTaxCategories(Global.getGson().toJson(taxRateGroup.getTaxCategories()));
        mDBService.getTaxRateGroupRepository().insert(taxRateGroupDB);
    }

    public TaxRateGroup getValidTaxRateGroup(Date date){

            TaxRateGroupDB taxRateGroupDB = mDBService.getTaxRateGroupRepository().findByDate(date);
            // When no group is valid on that date, this returns null rather than throwing.
            if (taxRateGroupDB == null) return null;
            return new TaxRateGroup(taxRateGroupDB);
    }

    public List<TaxRateGroup> getAllTaxRateGroups(){

        List<TaxRateGroupDB> taxRateGroupDB = mDBService.getTaxRateGroupRepository().loadAll();
        List<TaxRateGroup> taxRateGroups = new ArrayList<>();
        // An empty table gives an empty list.
        for(TaxRateGroupDB t: taxRateGroupDB)
            taxRateGroups.add(new TaxRateGroup(t));
        return taxRateGroups;
    }
}
