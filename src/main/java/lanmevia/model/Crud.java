/*
 * Contract of a CRUD model. Functions and entities form its two axes, getAction returns the action
 * for one function and entity pair, and actions can also be listed by function or by entity.
 * Listeners added with addListener are informed through notifyListeners, which ActionCell calls
 * after each of its setters.
 */
package lanmevia.model;

import lanmevia.listeners.CrudListener;

import java.util.List;

public interface Crud {

  public List<CrudEntity> getEntities();
  
  public List<CrudFunction> getFunctions();
  
  public List<CrudAction> getActionsOfFunction(CrudFunction function);
  
  public List<CrudAction> getActionsOfEntity(CrudEntity entity);
  
  public CrudFunction addFunction();
  
  public CrudEntity addEntity();
  
  public void removeFunction(CrudFunction function);
  
  public void removeEntity(CrudEntity entity);
  
  public CrudAction getAction(CrudFunction function, CrudEntity entity);
  
  public CrudEntity getEntityOfAction(CrudAction action);
  
  public CrudFunction getFunctionOfAction(CrudAction action);
  
  public void addListener(CrudListener listener);
  
  public void removeListener(CrudListener listener);
  
  public void notifyListeners();
  
  public CrudServices getServices();
  
  public String getDescription();
  
  public void setDescription(String description);
  
  public String getLinkage();
  
  public void setLinkage(String linkage);
  
  public String getVersion();
  
  public void setVersion(String version);
  
  /**
   * Derived queries over one action. They give the entities it influences, and the IMNS list whose
   * members ActionCell.toString shows in red among those influences.
   */
  public interface CrudServices {

    public List<CrudEntity> getInfluencesForAction(CrudAction action);
    
    public List<CrudEntity> getInfluencesIMNSForAction(CrudAction action);
    
    public List<CrudEntity> getEntitiesExceptOne(CrudAction action);
    
  }
  
}
