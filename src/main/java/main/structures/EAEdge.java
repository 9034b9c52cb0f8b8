package main.structures;

/**
 * Control flow of an activity diagram: the ids of its source and target nodes and, once
 * EANode.setEdges has run, the nodes themselves.
 */
public class EAEdge {

	private String id;
	private String source;
	private String target;

	private EANode sourceNode;
	private EANode targetNode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public EANode getSourceNode() {
		return sourceNode;
	}

	public void setSourceNode(EANode sourceNode) {
		this.sourceNode = sourceNode;
	}

	public EANode getTargetNode() {
		return targetNode;
	}

	public void setTargetNode(EANode targetNode) {
		this.targetNode = targetNode;
	}

	/**
	 * The edge leaves its source node.
	 */
	public void delete() {
		if (sourceNode != null) {
			sourceNode.removeEdge(this);
		}
	}

}
