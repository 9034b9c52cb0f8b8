package main.structures;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity node whose edges are first kept only as id strings; setEdges then resolves them into
 * EAEdge objects and links each edge back to this node.
 */
public class EANode {

	// id elementa
	private String id;
	// ime cvora
	private String name;

	// lista id-eva/naziva grana koje vode ka ovom cvoru
	private List<String> incoming;
	// lista id-eva/naziva grana koje vode iz ovog cvora
	private List<String> outgoing;

	/**
	 * Filled only by setEdges, so these stay empty until it has run.
	 */
	private List<EAEdge> incomingEdges;
	private List<EAEdge> outgoingEdges;

	private boolean forkNode = false;
	private boolean finalNode = false;

	public EANode() {
		incoming = new ArrayList<String>();
		outgoing = new ArrayList<String>();
		incomingEdges = new ArrayList<EAEdge>();
		outgoingEdges = new ArrayList<EAEdge>();
	}

	// geteri
	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public List<String> getIncoming() {
		return incoming;
	}

	public List<String> getOutgoing() {
		return outgoing;
	}

	// seteri
	public void setName(String name) {
		this.name = name;
	}

	// seteri
	public void setId(String id) {
		this.id = id;
	}

	public void addIncoming(String in) {
		incoming.add(in);
	}

	public void addOutgoing(String out) {
		outgoing.add(out);
	}

	public List<EAEdge> getIncomingEdges() {
		return incomingEdges;
	}

	public List<EAEdge> getOutgoingEdges() {
		return outgoingEdges;
	}

	public boolean isFinalNode() {
		return finalNode;
	}

	public void setFinalNode(boolean b) {
		finalNode = b;
	}

	public boolean isForkNode() {
		return forkNode;
	}

	public void setForkNode(boolean b) {
		forkNode = b;
	}

	// podesavamo incoming i outgoing edges
	public void setEdges(Map<String, EAEdge> edgesMap) {
		// grane su u cvoru zapamcene samo preko id-eva,
		// pa ih iz mape kopiramo u cvor
		for (String e : incoming) {
			// e je id neke grane
			// preko id-a, iz mape, mozemo da vidimo koja je grana u pitanju
			EAEdge edge = edgesMap.get(e);
			// u cvoru samo id stoji, ali nama je potrebno sve
			// dodajemo tacno tu granu u listu
			incomingEdges.add(edge);
			// ovaj cvor je target grane
			edge.setTargetNode(this);
		}

		// analogno za outgoing
		for (String e : outgoing) {
			// A missing id gives null here, and the next call then throws NullPointerException;
			// every outgoing id must be a key of the map.
			EAEdge edge = edgesMap.get(e);
			outgoingEdges.add(edge);
			edge.setSourceNode(this);
		}
	}

	/**
	 * Calls delete on incoming edges only; outgoing edges are left as they are.
	 */
	public void delete() {
		for (EAEdge incoming : incomingEdges) {
			incoming.delete();
		}
	}

	/**
	 * Touches only the resolved outgoing list, not the outgoing id list or incoming edges.
	 */
	public void removeEdge(EAEdge e) {
		outgoingEdges.remove(e);
	}

}
