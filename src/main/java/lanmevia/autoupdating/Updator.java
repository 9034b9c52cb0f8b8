package lanmevia.autoupdating;

/**
 * Writes the state of an editor into the given item.
 */
public interface Updator<T> {

  public void update(T item);

}
