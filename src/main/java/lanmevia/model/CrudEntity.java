/*
 * A named, described entity of a Crud model. It keeps two listener sets, one for actions that
 * influence it and one for actions with it in their IMNS list. ActionCell joins these sets through
 * setInfluented and setInfluentedIMNS. The only EntityListener callback is entityRemoved.
 */
package lanmevia.model;

import lanmevia.listeners.EntityListener;

public interface CrudEntity extends CrudElement {

  public void setDescription(String description);
  
  public String getDescription();
  
  public void setName(String name);
  
  public String getName();
  
  public void registerListenerForInfluences(EntityListener el);
  
  public void unregisterListenerForInfluences(EntityListener el);

  public void registerListenerForInfluencesIMNS(EntityListener el);
  
  public void unregisterListenerForInfluencesIMNS(EntityListener el);
  
  public void notifyListeners();
  
}
