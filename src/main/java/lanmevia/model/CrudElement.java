/*
 * Common base of the model elements, each tied to the Crud model returned by getCrud.
 */
package lanmevia.model;

public interface CrudElement {

  public Crud getCrud();
  
  @Override
  public boolean equals(Object o);

  @Override
  public String toString();

}
