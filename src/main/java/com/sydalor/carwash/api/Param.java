package com.sydalor.carwash.api;

/**
 * One request parameter: a form field for postRequest, or a query pair.
 */
public class Param {

	public String name;
	public String value;

	public Param(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
