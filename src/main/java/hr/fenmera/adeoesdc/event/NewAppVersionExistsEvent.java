/*
 * Holds the file path given to fireNewAppVersionExistsEvent; the field is public and can be
 * reassigned.
 */
package hr.fenmera.adeoesdc.event;

public class NewAppVersionExistsEvent {
  public String updateFilePath;
  public NewAppVersionExistsEvent(String updateFilePath){
    this.updateFilePath = updateFilePath;
  }
}
