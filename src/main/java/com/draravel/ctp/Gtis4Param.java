/*
 * Pairs a numeric id and a name with a Type tag for one parameter, all set once by the constructor
 * and read back through the getters; subclasses can reach the protected fields directly.
 */
package com.draravel.ctp;

////////////////////////////////////////////////////////////////////////
public class Gtis4Param {
	
	public enum Type {Array, Bit, Block, Code, ContiguousStruct,
					  DateTimeStamp, Enumeration, FixedPoint, FloatingPoint,
					  Integer, String, Structure, Table, XAxis, YAxis, ZAxis,
					  Unsupported};
		
	public Gtis4Param(int id, String name, Type type)
	{
		_id = id;
		_name = name;
		_type = type;
	}
	
	public int GetId(){return _id;}
	public Type GetType(){return _type;}
	public String GetName(){return _name;}
	protected int _id;
	protected Type _type;
	protected String _name;
};	// end class Gtis4Param
