/*
 * Tracks the current position in a JSON tree as a stack of path elements, pushed by next and
 * popped by back in matching pairs, and renders it as a dotted path.
 */
package ro.go.calvaren.jsonpersister.persister.path;

import java.util.Iterator;
import java.util.LinkedList;

public final class JsonPath {
	
	private LinkedList<PathElement> pathElements;
	
	public JsonPath() {
		pathElements = new LinkedList<PathElement>();
	}
	
	/**
	 * A non-null index only marks the last element and ignores the label, so an element must
	 * already be on the stack.
	 */
	public void next(String label, Object index) {
		if (index != null) {
			pathElements.getLast().setIndex(index.toString());
		} else {
			pathElements.addLast(new PathElement(label));
		}
	}
	
	/**
	 * Undoes one next: an index set by next is cleared first, leaving its element in place.
	 */
	public void back() {
		PathElement lastPathElement = pathElements.peekLast();
		if (lastPathElement.getIndex() != null) {
			lastPathElement.setIndex(null);
		} else {
			pathElements.removeLast();
		}
	}
	
	/**
	 * Skips leading unlabelled elements and drops indexes; toString keeps them, e.g. items[2].name
	 * here gives items.name.
	 */
	public String toSimpleString() {
		StringBuffer buffer = new StringBuffer();
		Iterator<PathElement> itr = pathElements.iterator();
		while (itr.hasNext()) {
			PathElement pathElement = itr.next();
			if (pathElement.getLabel() != null) {
				buffer.append(pathElement.getLabel());
				break;
			}
		}
		while (itr.hasNext()) {
			buffer.append(".").append(itr.next().getLabel());
		}
		return buffer.toString();
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		Iterator<PathElement> itr = pathElements.iterator();
		while (itr.hasNext()) {
			PathElement pathElement = itr.next();
			if (!pathElement.isEmpty()) {
				buffer.append(pathElement);
				break;
			}			
		}
		while (itr.hasNext()) {
			buffer.append(".").append(itr.next());
		}
		return buffer.toString();
	}
}
