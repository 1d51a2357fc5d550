package ro.go.calvaren.jsonpersister.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Composite key, the id class of Stock and the embedded id of Part.
 */
@Embeddable
public class StockKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String warehouse;
	private String sku;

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
}
