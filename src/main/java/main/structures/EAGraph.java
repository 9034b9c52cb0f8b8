package main.structures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A graph kept as lists of nodes and edges plus id-keyed maps. Edges point to their node objects,
 * so the fork rewrites below change those links in place.
 */
public class EAGraph {

	private String name;

	private EANode root;
	List<EANode> nodes;
	List<EAEdge> edges;

	Map<String, EANode> mapOfNodes;
	Map<String, EAEdge> mapOfEdges;

	private int collapsedIndex = 0;

	public EAGraph(String name) {
		this.name = name;

		nodes = new ArrayList<>();
		edges = new ArrayList<>();

		mapOfNodes = new HashMap<>();
		mapOfEdges = new HashMap<>();
	}

	/**
	 * A node added with an id that already exists replaces the older one in the map, but both stay
	 * in the list.
	 */
	public void addNode(EANode node) {
		nodes.add(node);
		mapOfNodes.put(node.getId(), node);
	}

	public void addEdge(EAEdge edge) {
		edges.add(edge);
		mapOfEdges.put(edge.getId(), edge);
	}

	public String getName() {
		return name;
	}

	public List<EAEdge> getEdges() {
		return edges;
	}

	/**
	 * This must run after all edges are added, because each node resolves its edges from the id
	 * map at the time of the call.
	 */
	public void connectNodesWithEdges() {
		for (EANode node : nodes) {
			node.setEdges(mapOfEdges);
		}
	}

	/**
	 * Deletes final nodes from tree.
	 *
	 */
	public void deleteFinalNodes() {
		List<EANode> nodesToDelete = new ArrayList<>();

		for (EANode node : nodes) {
			if (node.isFinalNode()) {
				nodesToDelete.add(node);
			}
		}

		// Removal happens in a second pass because removing from nodes while looping over it would
		// throw a ConcurrentModificationException.
		for (EANode node : nodesToDelete) {
			node.delete();
			nodes.remove(node);
		}
	}

	/**
	 *
	 * @param collapse If <code>true</code> forks will be collapsed. Otherwise -
	 * serialized.
	 */
	public void collapseOrSerializeForks(boolean collapse) {
		// Final nodes are gathered first because collapsing or serialising changes the nodes list.
		List<EANode> finalNodes = new ArrayList<>();

		// add final nodes
		for (EANode node : nodes) {
			if (node.isFinalNode()) {
				finalNodes.add(node);
			}
		}

		// collapse/serialize forks
		for (EANode node : finalNodes) {
			collapseOrSerializeForksFromFinalNode(node, collapse);
		}
	}

	/**
	 *
	 * @param finalNode Final node which to start search for forks.
	 * @param collapse If <code>true</code> forks will be collapsed. Otherwise -
	 * serialized.
	 */
	private void collapseOrSerializeForksFromFinalNode(EANode finalNode, boolean collapse) {
		// BFS

		Set<EANode> visitedNodes = new HashSet<>();
		LinkedList<EANode> queue = new LinkedList<>();
		EANode actualNode;

		// add final node
		queue.add(finalNode);
		// The search runs backwards along incoming edges. An end fork is a fork node with one
		// outgoing edge.
		while (!queue.isEmpty()) {
			// go deep into queue
			actualNode = queue.poll();

			// Every rewrite restarts the search from the final node. This repeats until no end
			// fork can be reached, so the work grows with the number of forks.
			if (actualNode.isForkNode() && actualNode.getOutgoing().size() == 1) {
				// collapse or serialize fork node
				if (collapse) {
					collapseForkNode(actualNode);
				} else {
					serializeForkNode(actualNode);

				}

				// the graph was changed, so visited nodes are no longer valid
				visitedNodes.clear();

				// restart the Queue from final node
				queue.clear();
				queue.add(finalNode);
				continue;
			}
			visitedNodes.add(actualNode);

			// add all not visited source nodes to queue as potential forks
			for (EAEdge edge : actualNode.getIncomingEdges()) {
				if (!visitedNodes.contains(edge.getSourceNode())) {
					// FIFO
					queue.addLast(edge.getSourceNode());
				}
			}
		}
	}

	/**
	 *
	 * @param endForkNode Fork node from which to start to search its end
	 * counterpart.
	 */
	private void collapseForkNode(EANode endForkNode) {
		// BFS

		List<EANode> nodesToCollapse = new ArrayList<>();
		LinkedList<EANode> queue = new LinkedList<>();
		EANode actualNode;
		EANode startForkNode = null;
		// This counts nested end forks met on the way back. A start fork, which has one incoming
		// edge, only closes the outer fork when the count is zero; otherwise it closes one inner
		// fork.
		int innerForks = 0;

		// add fork node (source in reversed graph)
		queue.add(endForkNode);
		while (!queue.isEmpty()) {
			// go deep in queue
			actualNode = queue.poll();

			if (actualNode.isForkNode()) {
				if (actualNode.getIncoming().size() == 1) {
					// leaf node of fork found.
					if (innerForks == 0) {
						// The start fork is gathered too, so that it goes with the collapsed region.
						startForkNode = actualNode;
						nodesToCollapse.add(actualNode);
						continue;
					} else {
						// close one found inner fork
						innerForks--;
					}
				} else if (actualNode != endForkNode) {
					// found a new inner fork. Increase counter.
					innerForks++;
				}
			}

			// aggregate visited nodes
			nodesToCollapse.add(actualNode);

			// add all not visited source nodes to queue as potential forks
			for (EAEdge edge : actualNode.getIncomingEdges()) {
				// The contains check here is linear, so each step costs time in proportion to the
				// nodes gathered so far.
				if (!nodesToCollapse.contains(edge.getSourceNode())) {
					// FIFO
					queue.addLast(edge.getSourceNode());
				}
			}
		}

		// take edges going out from nodes for collapsing
		List<EAEdge> edgesToPreserve = new ArrayList<>();

		handleEdgesInCollapse(nodesToCollapse, edgesToPreserve);
		// If no matching start fork was found, startForkNode stays null and this call throws a
		// NullPointerException.
		createCollapsedNode(startForkNode, edgesToPreserve);
	}

	private void createCollapsedNode(EANode startForkNode, List<EAEdge> edgesToPreserve) {
		// create new node
		EANode newNode = new EANode();
		newNode.setName("collapsed fork node " + collapsedIndex++);
		// Edges name the new node by its name, so it is its id too.
		newNode.setId(newNode.getName());
		addNode(newNode);

		// integrate incoming edges to new node
		for (EAEdge edge : startForkNode.getIncomingEdges()) {
			// The start fork's incoming edges are moved to the new node, and the edges leaving the
			// region become its outgoing edges.
			edge.setTarget(newNode.getName());
			edge.setTargetNode(newNode);
			newNode.getIncomingEdges().add(edge);
		}

		// create outgoing edges to new node
		for (EAEdge edge : edgesToPreserve) {
			edge.setSource(newNode.getName());
			edge.setSourceNode(newNode);
			newNode.getOutgoingEdges().add(edge);
		}
	}

	private void handleEdgesInCollapse(List<EANode> nodesToCollapse, List<EAEdge> edgesToPreserve) {
		// remove nodes and edges
		for (EANode node : nodesToCollapse) {
			for (EAEdge edge : node.getOutgoingEdges()) {
				// preserve edge if it is outside collapsing fork
				if (!nodesToCollapse.contains(edge.getTargetNode())) {
					edgesToPreserve.add(edge);
					continue;
				}
				// remove edge if it is within collapsing fork
				edges.remove(edge);
			}

			// remove node from graph
			nodes.remove(node);
		}
	}

	/**
	 * Serializes given end fork node.
	 *
	 * @param endForkNode
	 */
	public void serializeForkNode(EANode endForkNode) {
		// BFS

		List<EANode> visitedNodes = new ArrayList<>();
		LinkedList<EANode> queue = new LinkedList<>();
		EANode actualNode;
		EANode startForkNode = null;
		EANode firstEndNode = null;
		EANode lastNode = null;

		// add fork node (source in reversed graph)
		queue.add(endForkNode);
		while (!queue.isEmpty()) {
			// go deep in queue
			actualNode = queue.poll();

			// Inner end forks are serialised first, by recursion, before the walk goes on past
			// them.
			if (actualNode.isForkNode()) {
				if (actualNode.getIncoming().size() == 1) {
					// leaf node of fork found.
					startForkNode = actualNode;
					// The first start fork found ends the walk. The queue is used LIFO, so it
					// follows one branch to the bottom first.
					break;
				} else if (actualNode != endForkNode) {
					// first serialize all inner forks
					serializeForkNode(actualNode);
				}
			}

			// aggregate visited nodes
			visitedNodes.add(actualNode);

			// add all not visited source nodes to queue as potential forks
			for (EAEdge edge : actualNode.getIncomingEdges()) {
				if (!visitedNodes.contains(edge.getSourceNode())) {
					// LIFO
					queue.addFirst(edge.getSourceNode());
				}

				// remember source node for first node
				lastNode = edge.getSourceNode();
			}

			// remember the first end node
			if (firstEndNode == null) {
				firstEndNode = lastNode;
			}

			// the last visited node is the current one
			lastNode = actualNode;
		}

		// take edges from fork
		List<EANode> startNodes = new ArrayList<>();
		List<EANode> endNodes = new ArrayList<>();

		// startNodes holds the first node of each branch except the one ending in lastNode.
		// endNodes holds the last node of each branch except firstEndNode.
		handleEdgesSerialization(endForkNode, startForkNode, firstEndNode, lastNode,
				startNodes, endNodes);

		// connect everything
		connectStreams(endForkNode, startForkNode, firstEndNode, lastNode, startNodes, endNodes);
	}

	/**
	 * The parallel branches are joined into one chain: the start fork's predecessor leads to
	 * lastNode's branch, each branch end leads to the next branch start, and the last of endNodes
	 * leads to the end fork's successor. Each node is assumed to have at least one incoming and one
	 * outgoing edge.
	 */
	private void connectStreams(EANode endForkNode, EANode startForkNode, EANode firstEndNode, EANode lastNode, List<EANode> startNodes, List<EANode> endNodes) {
		// adopt incoming nodes to old flow
		startForkNode.getIncomingEdges().get(0).setTargetNode(lastNode);
		lastNode.getIncomingEdges().get(0).setSourceNode(startForkNode.getIncomingEdges().get(0).getSourceNode());

		// adopt out going nodes to old flow
		endForkNode.getOutgoingEdges().get(0).setSourceNode(endNodes.get(endNodes.size() - 1));
		endNodes.get(endNodes.size() - 1).getOutgoingEdges().set(0, endForkNode.getOutgoingEdges().get(0));

		// connect nodes
		firstEndNode.getOutgoingEdges().get(0).setTargetNode(startNodes.get(0));
		startNodes.get(0).getIncomingEdges().get(0).setSourceNode(firstEndNode);
		for (int i = 1; i < startNodes.size(); i++) {
			startNodes.get(i).getIncomingEdges().get(0).setSourceNode(endNodes.get(i - 1));
			endNodes.get(i - 1).getOutgoingEdges().get(0).setTargetNode(startNodes.get(i));
		}

		// remove fork nodes
		nodes.remove(startForkNode);
		nodes.remove(endForkNode);
	}

	private void handleEdgesSerialization(EANode endForkNode, EANode startForkNode,
			EANode firstEndNode, EANode lastNode,
			List<EANode> startNodes, List<EANode> endNodes) {
		for (EAEdge edge : startForkNode.getOutgoingEdges()) {
			if (edge.getTargetNode() != lastNode) {
				startNodes.add(edge.getTargetNode());
			}

			// remove edge from start fork
			edges.remove(edge);
		}

		for (EAEdge edge : endForkNode.getIncomingEdges()) {
			if (edge.getSourceNode() != firstEndNode) {
				endNodes.add(edge.getSourceNode());
			}

			// remove edge from end fork
			edges.remove(edge);
		}
	}

	public EANode getRoot() {
		return root;
	}

	public void setRoot(EANode root) {
		this.root = root;
	}

	@Override
	public String toString() {
		// Strings are joined with += inside the loops, so the time grows quadratically with graph
		// size.
		String result = "Graph [" + name + "]" + "\n";
		result += "------------------\n";

		for (EANode node : nodes) {
			result += "Node [" + node.getName() + " - " + node.getId() + "]" + "\n";

			for (String incoming : node.getIncoming()) {
				result += "   incoming - " + incoming + "\n";
			}

			for (String outgoing : node.getOutgoing()) {
				result += "   outgoing - " + outgoing + "\n";
			}
		}

		result += "------------------\n";
		for (EAEdge edge : edges) {
			result += "Edge [" + edge.getId() + "]- source: " + edge.getSource() + ", target: " + edge.getTarget() + "\n";
		}

		return result;
	}

}
