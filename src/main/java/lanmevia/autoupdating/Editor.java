package lanmevia.autoupdating;

/**
 * Fills an editor with the state of the given item.
 */
public interface Editor<T> {

  public void prepareEditor(T item);

}
