/*
 * Holds a validity flag and a message given at construction, read back through the
 * ConsystencyMessage getters.
 */
package lanmevia.messages.impl;

import lanmevia.messages.ConsystencyMessage;

public class ValidationMessageImpl implements ConsystencyMessage {

  private boolean valid;
  private String message;

  public ValidationMessageImpl(boolean valid, String message) {
    this.valid = valid;
    this.message = message;
  }

  @Override
  public boolean isValid() {
    return valid;
  }

  @Override
  public String getMessage() {
    return message;
  }

}
