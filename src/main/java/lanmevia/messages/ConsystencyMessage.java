/*
 * Declares a validity flag and a text message, for a consistency check result.
 */
package lanmevia.messages;

public interface ConsystencyMessage {

  public boolean isValid();
  
  public String getMessage();
  
}
