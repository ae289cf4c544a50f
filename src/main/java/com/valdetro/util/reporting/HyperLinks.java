/*
 * Ordered list of labelled URLs attached to a report.
 */
package com.valdetro.util.reporting;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HyperLinks 
{
	public List<Tupple<String,URL>> getLinks=new ArrayList<Tupple<String,URL>>();
	
	/**
	 * Duplicate labels are appended, not merged.
	 */
	public void addLink(String linkTo,URL uri) {
		getLinks.add(new Tupple<String,URL>(linkTo, uri));
	}
	
}
