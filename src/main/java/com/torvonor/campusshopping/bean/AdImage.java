/*
 * Holds one advert image record as three strings, the image value, Types and Id, each stored and
 * returned exactly as set with no checks.
 */
package com.torvonor.campusshopping.bean;

public class AdImage {
	private String adimage;
	private String Types;
	private String Id;

	public String getAdimage() {
		return adimage;
	}

	public void setAdimage(String adimage) {
		this.adimage = adimage;
	}

	public String getTypes() {
		return Types;
	}

	public void setTypes(String types) {
		Types = types;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}
	
	
}
