package ro.go.calvaren.jsonpersister.bean;

import flexjson.BeanAnalyzer;
import flexjson.BeanProperty;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import ro.go.calvaren.jsonpersister.bean.jpa.JpaRelationship;
import ro.go.calvaren.jsonpersister.exception.IntrospectionException;
import ro.go.calvaren.jsonpersister.exception.InvocationTargetExceptionWrapper;

/**
 * A wrapper class for BeanAnalyzer that can use cache and can search annotated
 * features. Should be preferred to BeanAnalyzer
 * 
 * @see flexjson.BeanAnalyzer
 */
@SuppressWarnings("unchecked")
public class BeanIntrospector {

	/**
	 * One map per thread, so lookups and inserts need no locking, but each thread analyzes a class
	 * once for itself. Entries stay until clearCache runs on that same thread.
	 */
	private static final ThreadLocal<Map<Class<?>, BeanIntrospector>> _CACHE = new ThreadLocal<Map<Class<?>, BeanIntrospector>>();

	private BeanAnalyzer beanAnalyzer;
	private Map<String, BeanProperty> properties;

	private BeanIntrospector(Class<?> clazz) {
		// The whole property set is built once here; later lookups only read this map.
		beanAnalyzer = BeanAnalyzer.analyze(clazz);
		properties = new HashMap<String, BeanProperty>();
		for (BeanProperty property : beanAnalyzer.getProperties()) {
			properties.put(property.getName(), property);
		}
		// remove the "class" property
		properties.remove("class");
	}

	/**
	 * Find the analyzed bean clazz. This method searches first in the cache. If
	 * the clazz is not found in the cache, it will be analyzed and stored in
	 * cache.
	 * 
	 * @param clazz
	 *            to analyze
	 * @return the analyzed bean properties
	 */
	public static final BeanIntrospector introspect(Class<?> clazz) {
		Map<Class<?>, BeanIntrospector> cacheMap = _CACHE.get();
		if (cacheMap == null) {
			cacheMap = new HashMap<Class<?>, BeanIntrospector>();
			_CACHE.set(cacheMap);
		}
		// containsKey is used rather than a null check on get, though the constructor never stores
		// null.
		if (cacheMap.containsKey(clazz)) {
			return cacheMap.get(clazz);
		}
		BeanIntrospector beanWrapper = new BeanIntrospector(clazz);
		cacheMap.put(clazz, beanWrapper);
		return beanWrapper;
	}

	/**
	 * 
	 * @return the bean properties, keyed by name
	 */
	public Map<String, BeanProperty> getProperties() {
		// Returns the cached map itself, so changes made by a caller are seen by every later
		// introspect of this class on the thread.
		return properties;
	}

	/**
	 * Get property for the given name.
	 * 
	 * @param name
	 *            of the property to find
	 * @return the bean property
	 */
	public BeanProperty findProperty(String name) {
		return properties.get(name);
	}

	/**
	 * 
	 * @param annotationClass
	 * @return a map of properties that have the given annotation
	 */
	@SuppressWarnings("rawtypes")
	public <T extends Annotation> Map<String, BeanProperty> findAllAnnotatedProperty(Class<T> annotationClass) {
		Map<String, BeanProperty> annotatedProperties = new HashMap<String, BeanProperty>();
		for (BeanProperty property : properties.values()) {
			if ((hasAnnotation(property, annotationClass))) {
				annotatedProperties.put(property.getName(), property);
			}
		}
		return annotatedProperties;
	}

	/**
	 * 
	 * @param annotations
	 * @return the first property found with at lest one of the given
	 *         annotations
	 */
	@SuppressWarnings("rawtypes")
	public BeanProperty findAnyAnnotatedProperty(Class<? extends Annotation>... annotations) {
		for (BeanProperty property : properties.values()) {
			if (findAnyAnnotation(property, annotations) != null) {
				return property;
			}
		}
		return null;
	}

	/**
	 * 
	 * @param annotationClass
	 * @param mappedBy
	 * @return the property with the given annotation and attribute mappedBy
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	public <T extends Annotation> BeanProperty findAnnotatedProperty(Class<T> annotationClass, String mappedBy) {
		for (BeanProperty property : properties.values()) {
			Annotation annotation = findAnnotation(property, annotationClass);
			if (annotation != null) {
				// Read reflectively because the annotation type is only known at runtime.
				// ManyToOne declares no mappedBy, so for that type the lookup yields null and the
				// property is skipped.
				Method mappedByMethod = BeanIntrospector.getMethod(annotation.annotationType(), "mappedBy");
				// Comparison runs on the annotation's value, so a null mappedBy argument never
				// matches; an empty default matches only an empty argument.
				if (mappedByMethod != null && (invokeMethod(annotation, mappedByMethod).equals(mappedBy))) {
					return property;
				}
			}
		}
		return null;
	};

	/**
	 * 
	 * @param property
	 * @param annotationClass
	 * @return the annotation of the given class on the property
	 */
	@SuppressWarnings("rawtypes")
	public static <T extends Annotation> T findAnnotation(BeanProperty property, Class<T> annotationClass) {
		// An annotation on the getter, if there is one, wins over one on the field.
		Method getter = property.getReadMethod();
		if (getter != null && getter.isAnnotationPresent(annotationClass)) {
			return (T) getter.getAnnotation(annotationClass);
		}
		Field field = property.getProperty();
		// The backing field may be absent, e.g. for a getter with no field of the same name.
		return field != null ? (T) field.getAnnotation(annotationClass) : null;
	}

	/**
	 * 
	 * @param property
	 * @param annotationClasses
	 * @return the first annotation of the given classes found on the bean
	 *         property
	 */
	@SuppressWarnings("rawtypes")
	public static Annotation findAnyAnnotation(BeanProperty property, Class<? extends Annotation>[] annotationClasses) {
		Method getter = property.getReadMethod();
		// All getter annotations are tried before any field annotation. Within each, the array
		// order sets priority: the first class present is returned.
		for (Class<? extends Annotation> annotationClass : annotationClasses) {
			if (getter != null && getter.isAnnotationPresent(annotationClass)) {
				return getter.getAnnotation(annotationClass);
			}
		}
		Field field = property.getProperty();
		if (field != null) {
			for (Class<? extends Annotation> annotationClass : annotationClasses) {
				Annotation annotation = field.getAnnotation(annotationClass);
				if (annotation != null) {
					return annotation;
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * @param property
	 * @param annotationClass
	 * @return true if the given annotation can be found on this property
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	public static <T extends Annotation> boolean hasAnnotation(final BeanProperty property, Class<T> annotationClass) {
		return findAnnotation(property, annotationClass) != null;
	}

	/**
	 * Invoke the getter from the beanProperty of the specified bean.
	 * 
	 * @param target
	 *            the bean whose getter should by invoked
	 * @param beanProperty
	 *            the property for which the getter should be invoked
	 * @return the result of the getter
	 * @throws IllegalArgumentException
	 *             if the property has no getter
	 */
	public static Object invokeGetter(Object target, BeanProperty beanProperty) {
		Method getter = beanProperty.getReadMethod();
		if (getter != null) {
			return BeanIntrospector.invokeMethod(target, getter);
		}
		// Reading a write-only property ends here instead of in reflection.
		throw new IllegalArgumentException("No getter found in [" + target.getClass().getName() + "] for property ["
				+ beanProperty.getName() + "]");
	}

	/**
	 * Invoke the setter from the beanProperty of the specified bean.
	 * 
	 * @param target
	 *            the bean whose setter should by invoked
	 * @param beanProperty
	 *            the property for which the setter should be invoked
	 * @param arg
	 *            the value to set
	 * @throws IllegalArgumentException
	 *             if the property has no setter
	 */
	public static void invokeSetter(Object target, BeanProperty beanProperty, Object arg) {
		Method setter = beanProperty.getWriteMethod();
		if (setter != null) {
			BeanIntrospector.invokeMethod(target, setter, arg);
		} else {
			throw new IllegalArgumentException("No setter found in [" + target.getClass().getName()
					+ "] for property [" + beanProperty.getName() + "]");
		}
	}

	/**
	 * Copy the given property from one bean to another.
	 * 
	 * @param from
	 *            the bean from which the property should be taken
	 * @param to
	 *            the bean in which the property should be set
	 * @param property
	 *            to copy
	 * @throws IllegalArgumentException
	 *             if the property doesn't have getter and setter
	 */
	public static void copyValue(Object from, Object to, BeanProperty property) {
		// Both accessors are required. The getter runs before the setter, so a missing setter
		// fails only after the getter has run.
		invokeSetter(to, property, invokeGetter(from, property));
	}

	public static Method getMethod(Class<?> ownerType, String name, Class<?>... parameterTypes) {
		try {
			// Class.getMethod sees only public methods, inherited ones included.
			return ownerType.getMethod(name, parameterTypes);

		} catch (SecurityException e) {
			throw new IntrospectionException(e);
		} catch (NoSuchMethodException e) {
			// An absent method becomes null so callers can probe optional annotation attributes.
			return null;
		}
	}

	/**
	 * Invoke a method
	 * 
	 * @param target
	 *            of the invocation
	 * @param method
	 *            to be invoked
	 * @param args
	 *            method arguments
	 * @return the result of the method invocation
	 */
	public static Object invokeMethod(Object target, Method method, Object... args) {
		try {
			// Allows non-public accessors to be called.
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Unwrapped so the caller gets the exception thrown by the invoked method itself, not
			// the reflection envelope.
			throw new InvocationTargetExceptionWrapper(e.getTargetException());
		} catch (Exception e) {
			throw new IntrospectionException(e);
		}
	}

	// NODE specific methods //////////////////////////////////////

	/**
	 * Is the relationship defined by the given property a nullable relationship
	 * ?
	 * 
	 * @param property
	 *            to investigate
	 * @return true if relationship is nullable or the given property doesn't
	 *         have a JoinColumn annotation
	 */
	public static boolean isJpaNullable(BeanProperty property) {
		JoinColumn joinColumn = findAnnotation(property, JoinColumn.class);
		if (joinColumn != null) {
			Method nullable = BeanIntrospector.getMethod(JoinColumn.class, "nullable");
			// JoinColumn.nullable defaults to true in JPA, so an unqualified JoinColumn counts as
			// nullable.
			return nullable == null ? true : (Boolean) invokeMethod(joinColumn, nullable);
		}
		// No JoinColumn means no stated constraint, treated as nullable.
		return true;
	}

	/**
	 * 
	 * @param property
	 * @return the JPA relationship
	 * @see JpaRelationship
	 */
	public static JpaRelationship findJpaRelatioship(BeanProperty property) {
		// Checked in this order, so a property carrying two relationship annotations reports the
		// first one listed.
		Annotation relation = findAnyAnnotation(property, new Class[] { OneToOne.class, ManyToOne.class, OneToMany.class,
				ManyToMany.class });
		if (relation != null) {
			if (OneToOne.class.equals(relation.annotationType())) {
				OneToOne oneToOne = (OneToOne) relation;
				return new JpaRelationship(JpaRelationship.Type.ONETOONE, property.getName(), oneToOne.mappedBy(),
						oneToOne.cascade(), oneToOne.fetch());
			} else if (ManyToOne.class.equals(relation.annotationType())) {
				ManyToOne manyToOne = (ManyToOne) relation;
				// ManyToOne has no mappedBy attribute, so the relationship never names an owning
				// side.
				return new JpaRelationship(JpaRelationship.Type.MANYTOONE, property.getName(), null, manyToOne.cascade(),
						manyToOne.fetch());
			} else if (OneToMany.class.equals(relation.annotationType())) {
				OneToMany oneToMany = (OneToMany) relation;
				return new JpaRelationship(JpaRelationship.Type.ONETOMANY, property.getName(), oneToMany.mappedBy(),
						oneToMany.cascade(), oneToMany.fetch());
			} else if (ManyToMany.class.equals(relation.annotationType())) {
				ManyToMany manyToMany = (ManyToMany) relation;
				return new JpaRelationship(JpaRelationship.Type.MANYTOMANY, property.getName(), manyToMany.mappedBy(),
						manyToMany.cascade(), manyToMany.fetch());
			}
		}
		return null;
	}

	/**
	 * Call when a thread finishes its work, so its introspectors do not outlive it.
	 */
	public static void clearCache() {
		// the cache is per thread, so only the current thread's cache is cleared
		_CACHE.remove();
	}
}
