/*
 * Contract for a panel that holds items under string ids, shows one by id, and exposes its base
 * view of type E.
 */
package main.gui;

public interface SwitchablePanel<E> {

    public void put(SwitchablePanelItem<E> item);

    public void show(String id);

    public E getBaseView();

    public interface SwitchablePanelItem<E> {

        public String getId();

        public void setId(String id);

        public E getItem();
    }
}
