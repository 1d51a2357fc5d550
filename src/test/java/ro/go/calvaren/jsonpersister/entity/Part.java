/*
 * JPA test entity whose key is a whole StockKey stored as one embedded field holding the warehouse
 * and sku columns, plus a name.
 */
package ro.go.calvaren.jsonpersister.entity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Test entity with an embedded id.
 */
@Entity
public class Part {

	@EmbeddedId
	private StockKey id;
	private String name;

	public StockKey getId() {
		return id;
	}

	public void setId(StockKey id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
