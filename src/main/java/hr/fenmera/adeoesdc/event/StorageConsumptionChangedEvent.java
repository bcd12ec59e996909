/*
 * Final used/max pair, posted sticky; HomeFragment turns it into a colored progress bar and a
 * text.
 */
package hr.fenmera.adeoesdc.event;

public class StorageConsumptionChangedEvent {

  public final long used, max;

  public StorageConsumptionChangedEvent(long used, long max) {
    this.used=used;
    this.max=max;
  }
}
