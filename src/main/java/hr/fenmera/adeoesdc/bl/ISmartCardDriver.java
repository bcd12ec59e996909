/*
 * Abstracts a smart card link that checks and closes the card and sends APDU commands, in standard
 * or extended form, returning response bytes.
 */
package hr.fenmera.adeoesdc.bl;

import hr.fenmera.adeoesdc.model.APDUCommand;
import hr.fenmera.adeoesdc.model.AdeoESDCException;

public interface ISmartCardDriver {

    void checkCard() throws AdeoESDCException;

    byte[] transmitApdu(APDUCommand apduCommand) throws AdeoESDCException;

    byte[] transmitExtendedApdu(APDUCommand apduCommand) throws AdeoESDCException;

    void closeCard() throws AdeoESDCException;
}
