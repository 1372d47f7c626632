/*
 * Mutable tally row for one species and diameter. It tracks a tree count and the measured heights
 * as a comma-separated string, plus a computed height and a volume that stay null until their
 * setters are called.
 */
package hu.melrevel.android.app.model;

import java.math.BigDecimal;

public class ForestRow {

	long id;
	String retId;
	String fafaj;
	Integer atmero;
	String heights;
	Integer count;
	Double computedHeight;
	BigDecimal volume;
	
	public ForestRow(long id, String retId, String fafaj, Integer atmero, String heights, Integer count) {
		this.id = id;
		this.retId = retId;
		this.fafaj = fafaj;
		this.atmero = atmero;
		this.heights = heights;
		this.count = count;
	}

	public ForestRow(String retId, String fafaj, Integer atmero, String heights, Integer count) {
		// Rows built without an id get -1.
		this(-1, retId, fafaj, atmero, heights, count);
	}

	/**
	 * Appends to the comma list: null or empty gives "12", and "12" plus 15 gives "12,15".
	 */
	public void addHeight(Integer height) {
		if (heights != null) {
			if (heights.length() > 0) {
				heights += ",";
				}
			heights += height.toString();
		} else {
			heights = height.toString();
		}
	}

	public String getAtmeroText() {
		// A zero diameter is shown as an empty string, and a null atmero throws on unboxing.
		return atmero.intValue() == 0 ? "" : String.valueOf(atmero);
	}

	public Integer getAtmero() {
		return atmero;
	}

	public void setAtmero(Integer atmero) {
		this.atmero = atmero;
	}

	public String getDiameter() {
		return String.valueOf(atmero);
	}

	public Integer getCount() {
		return count;
	}

	public String getFafaj() {
		return fafaj;
	}

	public long getId() {
		return id;
	}

	public String getHeights() {
		return heights;
	}

	public String getRetId() {
		return retId;
	}

	public Double getComputedHeight() {
		return computedHeight;
	}

	public BigDecimal getVolume() {
		return volume;
	}

	/**
	 * The count never drops below zero, while incrementCount has no upper bound.
	 */
	public void decrementCount() {
		if (count.intValue() > 0) {
			count--;
		}
	}
	public void incrementCount() {
		count++;
	}
	
	
	/**
	 * Drops the last entry by rejoining every part but the final one: "12,15,9" becomes "12,15",
	 * and "12" becomes an empty string.
	 */
	public void removeLastHeight() {
		String currentHeights = heights;
		if (currentHeights != null) {
			String[] parts = currentHeights.split(",");
			if (parts.length > 0) {
				StringBuffer s = new StringBuffer();
				for (int i = 0; i < parts.length - 1; i++) {
					s.append(parts[i]);
					if (i < parts.length - 2) s.append(",");
				}
				heights = s.toString();
			}
		}
	}

	public void setComputedHeight(Double computedHeight) {
		this.computedHeight = computedHeight;
	}

	public void setVolume(BigDecimal volume) {
		this.volume = volume;
	}

}
