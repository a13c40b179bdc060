/*
 * Pairs a URL with an ordered list of name/value parameters; add appends, so duplicate names are
 * kept, and getParams returns the held list itself.
 */
package com.wellatra.app.util;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class URLWithParams {
	private String url;
	private List<Pair<String,String>> paramsList = new ArrayList<>();
	
	public List<Pair<String,String>> getParams() {
		return  paramsList;
	}
	
	public void add(String name, String value) {
		paramsList.add(new Pair<>(name, value));
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}
}
