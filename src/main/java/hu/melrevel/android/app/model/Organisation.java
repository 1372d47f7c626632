/*
 * Public-field holder; the three-argument constructor sets code, name and level and leaves type
 * null.
 */
package hu.melrevel.android.app.model;

public class Organisation {

	public String code;
	public String name;
	public String type;
	public Integer level;

	public Organisation() {
	}

	public Organisation(String code, String name, Integer level) {
		this.code = code;
		this.name = name;
		this.level = level;
	}
}
