/*
 * Declares a validity flag and a text message, for an XML validity check result.
 */
package lanmevia.messages;

public interface CrudXmlValidityMessage {

  public boolean isValid();
  public String getMessage();
  
}
