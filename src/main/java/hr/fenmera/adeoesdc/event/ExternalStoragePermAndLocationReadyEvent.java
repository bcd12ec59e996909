/*
 * Holds the int storage action code given to fireExternalStoragePermAndLocationReadyEvent, which
 * posts it non-sticky.
 */
package hr.fenmera.adeoesdc.event;

public class ExternalStoragePermAndLocationReadyEvent {
  public int extStorageAction;

  public ExternalStoragePermAndLocationReadyEvent(int extStorageAction) {
    this.extStorageAction = extStorageAction;
  }
}
