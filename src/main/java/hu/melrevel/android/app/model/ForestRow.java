package hu.melrevel.android.app.model;

import java.math.BigDecimal;

public class ForestRow {

	long id;
	String name;
	String code;
	Integer number;
	String ids;
	Integer count;
	Double area;
	BigDecimal areaDecimal;
	
	public ForestRow(long id, String name, String code, Integer number, String ids, Integer count) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.number = number;
		this.ids = ids;
		this.count = count;
	}

	public ForestRow(String name, String code, Integer number, String ids, Integer count) {
		this(-1, name, code, number, ids, count);
	}

	public void addId(Integer id) {
		if (ids != null) {
			if (ids.length() > 0) {
				ids += ",";
				}
			ids += id.toString();
		} else {
			ids = id.toString();
		}
	}

	public String getNumberText() {
		return number.intValue() == 0 ? "" : String.valueOf(number);
	}

	public Integer getNumber() {
		return number;
	}

	public void setAtmero(Integer number) {
		this.number = number;
	}

	public String getDiameter() {
		return String.valueOf(number);
	}

	public Integer getCount() {
		return count;
	}

	public String getCode() {
		return code;
	}

	public long getId() {
		return id;
	}

	public String getIds() {
		return ids;
	}

	public String getName() {
		return name;
	}

	public Double getArea() {
		return area;
	}

	public BigDecimal getAreaDecimal() {
		return areaDecimal;
	}

	public void decrementCount() {
		if (count.intValue() > 0) {
			count--;
		}
	}
	public void incrementCount() {
		count++;
	}
	
	
	public void removeLastId() {
		String currentIds = ids;
		if (currentIds != null) {
			String[] parts = currentIds.split(",");
			if (parts.length > 0) {
				StringBuffer s = new StringBuffer();
				for (int i = 0; i < parts.length - 1; i++) {
					s.append(parts[i]);
					if (i < parts.length - 2) s.append(",");
				}
				ids = s.toString();
			}
		}
	}

	public void setArea(Double area) {
		this.area = area;
	}

	public void setAreaDecimal(BigDecimal areaDecimal) {
		this.areaDecimal = areaDecimal;
	}

}
