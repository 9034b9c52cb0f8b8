/*
 * Callback told that a CrudEntity was removed; ActionCell uses it to drop that entity.
 */
package lanmevia.listeners;

import lanmevia.model.CrudEntity;

public interface EntityListener {

  public void entityRemoved(CrudEntity entity);
  
}
