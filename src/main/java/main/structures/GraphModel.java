/*
 * Declares model calls for batched updates, cell membership checks and reattaching one end of an
 * edge.
 */
package main.structures;

public interface GraphModel {
	public void beginUpdate();
	public void endUpdate();
	public boolean contains(Object cell);
	public Object setTerminal(Object edge, Object terminal, boolean isSource);
}
