/*
 * An instructor's name and URL, read from JSON through the annotated setters; it is Serializable
 * so a serialized ZumbaClass can hold it.
 */
package com.meldetor.commerce.android.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Instructor implements Serializable {

	private static final long serialVersionUID = -2038817463410562718L;
	private String name;
	private String url;

	public String getName() {
		return name;
	}

	@JsonProperty("name")
	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	@JsonProperty("url")
	public void setUrl(String url) {
		this.url = url;
	}
}
