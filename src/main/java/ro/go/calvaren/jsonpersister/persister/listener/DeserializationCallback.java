package ro.go.calvaren.jsonpersister.persister.listener;

/**
 * Callback interface invoked after an object has been deserialized before it
 * is merged the persistence context. This can be used to update or change deserialized
 * objects
 * 
 */
public interface DeserializationCallback<T> {
	/**
	 * Update deserialized object.
	 * 
	 * @param o deserialized object
	 * @return true to allow entity merge (do cascade), false to avoid
	 * entity persist. The later can be useful to skip an entity while 
	 * automatically remove all references to it in other entities 
	 */
	public boolean afterDeserialization(T o);
}
