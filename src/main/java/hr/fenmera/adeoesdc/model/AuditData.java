/*
 * Holds an invoice request DT together with an invoice result DT as one unit; no constructor sets
 * them, so both are null until their setters run.
 */
package hr.fenmera.adeoesdc.model;

import hr.fenmera.adeoesdc.model.dt.InvoiceRequestDT;
import hr.fenmera.adeoesdc.model.dt.InvoiceResultDT;

public class AuditData {

	private InvoiceRequestDT request;
	private InvoiceResultDT result;
	
	public InvoiceRequestDT getRequest() {
		return request;
	}
	
	public void setRequest(InvoiceRequestDT request) {
		this.request = request;
	}
	
	public InvoiceResultDT getResult() {
		return result;
	}
	
	public void setResult(InvoiceResultDT result) {
		this.result = result;
	}
	
}
