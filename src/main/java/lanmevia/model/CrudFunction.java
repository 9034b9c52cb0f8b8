/*
 * A named, described function of a Crud model, one axis of its action lookup.
 */
package lanmevia.model;

public interface CrudFunction extends CrudElement {

  public void setDescription(String description);
  
  public String getDescription();
  
  public void setName(String name);
  
  public String getName();
  
}
