/*
 * A model cell with no state of its own, whose label is always "Function/Entity".
 */
package lanmevia.model.impl;

import lanmevia.model.AbstractCell;
import lanmevia.model.Crud;

public class BasicCell extends AbstractCell {

  public BasicCell(Crud crud) {
    super(crud);
  }

  @Override
  public String toString() {
    return "Function/Entity";
  }
  
}
