package com.draravel.ctp;

/**
 * One prod_accessible parameter of an ECM list, ordered by id so a TreeSet can hold it.
 */
public class TisData implements Comparable<TisData> {
	
	private String _name;
	private Integer _id;
	
	public void setName(String name) {
		_name = name;
	}
	
	public void setID(Integer id) {
		_id = id;
	}
	
	public int compareTo(TisData other) {
		return _id.compareTo(other._id);
	}
}
