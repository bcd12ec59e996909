/*
 * Holds one DaoSession and builds the five repositories on it once, in the constructor. Every
 * service sharing this DBService therefore works through the same repository instances and
 * session. The getters only return those fields and create nothing.
 */
package hr.fenmera.adeoesdc.bl;

import hr.fenmera.adeoesdc.model.db.entity.DaoSession;
import hr.fenmera.adeoesdc.model.db.repository.CommandRepository;
import hr.fenmera.adeoesdc.model.db.repository.ConfigRepository;
import hr.fenmera.adeoesdc.model.db.repository.InvoiceRepository;
import hr.fenmera.adeoesdc.model.db.repository.LogRepository;
import hr.fenmera.adeoesdc.model.db.repository.TaxRateGroupRepository;

public class DBService {

    private final DaoSession daoSession;

    private final ConfigRepository configRepository;
    private final LogRepository logRepository;
    private final CommandRepository commandRepository;
    private final InvoiceRepository invoiceRepository;
    private final TaxRateGroupRepository taxRateGroupRepository;

    /**
     * All repositories are built from the session passed here, and because the fields are final
     * neither the session nor the repositories can be replaced later.
     */
    public DBService(DaoSession daoSession) {
        this.daoSession = daoSession;

        this.configRepository = new ConfigRepository(this.daoSession);
        this.logRepository = new LogRepository(this.daoSession);
        this.commandRepository = new CommandRepository(this.daoSession);
        this.invoiceRepository = new InvoiceRepository(this.daoSession);
        this.taxRateGroupRepository = new TaxRateGroupRepository(this.daoSession);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public ConfigRepository getConfigRepository() {
        return configRepository;
    }

    public LogRepository getLogRepository() {
        return logRepository;
    }

    public CommandRepository getCommandRepository() {
        return commandRepository;
    }

    public InvoiceRepository getInvoiceRepository() {
        return invoiceRepository;
    }

    public TaxRateGroupRepository getTaxRateGroupRepository() {
        return taxRateGroupRepository;
    }
}
