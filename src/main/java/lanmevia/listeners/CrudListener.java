/*
 * Callback that a Crud model can call, passing itself, when its content changes.
 */
package lanmevia.listeners;

import lanmevia.model.Crud;

public interface CrudListener {

  public void modelChanged(Crud crud);
  
}
