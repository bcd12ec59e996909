/*
 * Plain holder for one tax rate group row; every field may be null, and TaxRateGroupDBDao stores a
 * null as NULL.
 */
package hr.fenmera.adeoesdc.model.db.entity;

import java.util.Date;

/**
 * A tax rate group valid from validFrom on, with its tax categories as JSON.
 */
public class TaxRateGroupDB {

    private Long id;
    /**
     * A boxed Integer, so an unset group id is stored as NULL rather than 0.
     */
    private Integer groupId;
    /**
     * Stored as epoch milliseconds.
     */
    private Date validFrom;
    private String taxCategories;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public String getTaxCategories() {
        return taxCategories;
    }

    public void setTaxCategories(String taxCategories) {
        this.taxCategories = taxCategories;
    }
}
