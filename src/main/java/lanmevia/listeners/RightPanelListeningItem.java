/*
 * A right-panel item that hands itself to an Updator through update.
 */
package lanmevia.listeners;

import lanmevia.autoupdating.Updator;

import main.structures.RightPanelItem;

public interface RightPanelListeningItem<T> extends RightPanelItem {

  public void update(Updator<T> updator);
  
}
