/*
 * Base for model cells; stores the owning Crud once at construction and returns it from getCrud.
 */
package lanmevia.model;

public abstract class AbstractCell implements CrudElement {

  private Crud crud;
  
  protected AbstractCell(Crud crud) {
    this.crud = crud;    
  }
  
  @Override
  public abstract String toString();

  @Override
  public Crud getCrud() {
    return crud;
  }
  
}
