/*
 * Plain mutable holder pairing a text label with an integer size level and rank.
 */
package com.elvitec;

public class NamedSize {
	public NamedSize(String label, int sizeLevel, int rank) {
		super();
		this.rank = rank;
		this.label = label;
		this.sizeLevel = sizeLevel;
	}

	public String label;
	public int sizeLevel;
	public int rank;
	
}
