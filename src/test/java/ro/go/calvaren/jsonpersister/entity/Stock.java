/*
 * JPA test entity keyed by two separate @Id fields, with StockKey as its id class, which is used
 * when looking up a Stock by key.
 */
package ro.go.calvaren.jsonpersister.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;

/**
 * Test entity with an id class.
 */
@Entity
@IdClass(StockKey.class)
public class Stock {

	@Id
	private String warehouse;
	@Id
	private String sku;
	private String name;

	public String getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(String warehouse) {
		this.warehouse = warehouse;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
