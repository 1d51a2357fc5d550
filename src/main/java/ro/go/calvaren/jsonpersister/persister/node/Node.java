package ro.go.calvaren.jsonpersister.persister.node;

/**
 * One element of the graph being walked. It holds the declared type, the raw JSON value, the
 * deserialized DTO, the matching managed entity (null when there is none yet), the container
 * context, and the position inside a collection or map.
 */
public class Node {

	private Class<?> typeCls; // class for serialized data
	
	private Object rawNode; // JSON tree
	
	private Object dataObj; // deserialized object 
	
	private Object managedObj; // jpa persistent object
	
	private NodeContext nodeContext;
	
	private Object index; // a node can be inside a collection or a map (in this case contains collection or map index)
	
	// Constructors --------------------------------------------------------------------------------
	public Node(Class<?> typeCls, Object rawNode, Object dataObj, Object managedObj, NodeContext nodeContext, Object index) {
		this.typeCls = typeCls;
		this.rawNode = rawNode;
		this.dataObj = dataObj;
		this.managedObj = managedObj;
		this.nodeContext = nodeContext;
		this.index = index;
	}
	
	/**
	 * The index stays null here, so this node is not placed inside a collection or map.
	 */
	public Node(Class<?> typeCls, Object rawNode, Object dataObj, Object managedObj, NodeContext nodeContext) {
		this.typeCls = typeCls;
		this.rawNode = rawNode;
		this.dataObj = dataObj;
		this.managedObj = managedObj;
		this.nodeContext = nodeContext;
	}
	
	/**
	 * Can be used by entity callbacks to replace currently managed object with another one.
	 * @param managedObj
	 */
	public void setManagedObj(Object managedObj) {
		this.managedObj = managedObj;
	}
	
	// Getters -------------------------------------------------------------------------------------
	public Object getManagedObj() {
		return managedObj;
	}
	public Class<?> getTypeCls() {
		return typeCls;
	}

	public Object getRawNode() {
		return rawNode;
	}

	public Object getDataObj() {
		return dataObj;
	}
	
	public NodeContext getNodeContext() {
		return nodeContext;
	}

	public Object getIndex() {
		return index;
	}
	
	@Override
	public String toString() {
		return "Node [typeCls=" + typeCls + ", rawNode=" + rawNode
				+ ", dataObj=" + dataObj + ", managedObj=" + managedObj
				+ ", nodeContext=" + nodeContext + ", index=" + index + "]";
	}
}
