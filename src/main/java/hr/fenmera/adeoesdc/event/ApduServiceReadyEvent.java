/*
 * Empty marker event; EventFireHelper posts it sticky, so a subscriber that registers later can
 * still read it.
 */
package hr.fenmera.adeoesdc.event;

public class ApduServiceReadyEvent {
	
	public ApduServiceReadyEvent(){
	}
}
