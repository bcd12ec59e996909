package hr.fenmera.adeoesdc.model.db.entity;

/**
 * One setting: a numeric key (ConfigurationService's constants) and its value as text.
 */
public class ConfigDB {

    private Long id;
    private long key;
    private String value;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
