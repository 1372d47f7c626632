/*
 * Mutable bean with three private String properties (retId, type, template), each read and written
 * only through its own getter and setter, with no checks or defaults.
 */
package hu.melrevel.android.app.model;

public class DocumentItem {

	private String retId;
	private String type;
	private String template;

	public String getRetId() {
		return retId;
	}

	public void setRetId(String retId) {
		this.retId = retId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}
}
