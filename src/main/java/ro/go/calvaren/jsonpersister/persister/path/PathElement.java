/*
 * One step of a JsonPath: a fixed label plus an index that is set and cleared while collection or
 * map items are visited.
 */
package ro.go.calvaren.jsonpersister.persister.path;

public class PathElement {
	private final String label;
	private String index;
	
	public PathElement(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getIndex() {
		return index;
	}

	public boolean isEmpty() {
		return label == null && index == null;
	}
	
	/**
	 * A missing label prints as empty, e.g. index 0 alone gives [0].
	 */
	@Override
	public String toString() {
		String strLabel = label != null ? label : "";
		if (index != null) {
			return strLabel + "[" + index + "]";
		}
		return strLabel;
	}
}
