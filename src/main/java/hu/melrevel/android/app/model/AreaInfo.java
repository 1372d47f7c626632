/*
 * Public-field holder with no behaviour: an int id, ten String fields and six Double fields, the
 * Doubles staying null until set.
 */
package hu.melrevel.android.app.model;

public class AreaInfo {

	public int id;
	public String azok;
	public String name;
	public String area;
	public String kerulet;
	public String szervegys;
	public String createdAt;
	public String geomText;
	public String dataSheet;
	public String foldteruletTipus;
	public String retId;
	public Double minLat;
	public Double minLon;
	public Double maxLat;
	public Double maxLon;
	public Double centLat;
	public Double centLon;
}
