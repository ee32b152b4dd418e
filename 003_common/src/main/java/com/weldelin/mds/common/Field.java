package com.weldelin.mds.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Field is an object that is responsible for
 * storing field properties (eg. fieldID, fieldName value).
 */

public class Field implements Serializable, Cloneable {
	
	/** Store the field ID in dictionary */
	public int fieldID;
	/** Store  the value of field */
	public ArrayList value = new ArrayList();
	/** Store the field type
	 * @see DictionaryFieldType.*/
	public DictionaryFieldType type;
	/** Store the field name in dictionary */
	public String fieldName;

	/** Constructor should be kept as Default for Serialization */
	public Field() {	}

	/** Generate the Field with passing the Field ID and Field Name  as parameters
	 * which retrive from the Data Dictionary .
	 * @param  fieldID this parameter stored as field id in order to identify a field
	 * @param  fieldName  this paramter stored as field name of a field */
	public Field(int fieldID, String fieldName) {
		this.fieldID = fieldID;
		this.fieldName = fieldName;
	}
    /** To get the value of field of type int then
     * It requested as integer
     * @return value integer value
     * **/
	public int intValue()throws InvalidData {
		// Only the first stored value is read. An empty list, or a first value that is not an
		// Integer, raises InvalidData, so -1 is never actually returned.
		int data= -1;
		try
		{
			data=((Integer)value.get(0)).intValue();
		}
		catch(Exception e)
		{
			throw new InvalidData("Invalid data ",e);
			
		}
		
		return data;
	}

	/** It generate the Field with value.Field requested as integer type 
	 * @param inVal pass the value of the field*/
	public void addIntValue(int inVal) throws InvalidData{

		try
		{
	    value.add(new Integer(inVal));
		// Every add call overwrites type, so a field filled through mixed add calls carries the
		// type of the last call.
		type = DictionaryFieldType.INTEGER;
		}
		catch(Exception e)
		{
			throw new InvalidData("Invalid data ",e);
			
		}
		
	}
	
	/** To get the value of field of type double .
     * It requested as double
     * @return value double value
     * 
     * **/
	public double doubleValue()throws InvalidData {
		double data= -1;
		try
		{
		data =  ((Double)value.get(0)).doubleValue();
		}
		catch(Exception e)
		{
			throw new InvalidData("Invalid data ",e);
			
		}

		return data;
}
	/**** It generate the Field with value.Field requested as double object type 
	 * @param doubleVal pass the value of the field*/
	public void addDoubleValue(double doubleVal) throws InvalidData{
		try
		{
	    value.add(new Double(doubleVal));
		// Doubles are always tagged NUMERIC, whatever their sign.
		type = DictionaryFieldType.NUMERIC;
	    }
		catch(Exception e)
		{
			throw new InvalidData("Invalid data ",e);
			
		}
    }
  
	/**
	 * Returns the only String value of the field.<b>Note:</b> This method returns
	 * the first value in the field collection and ignores any other value of this
	 * field's value-collection.
	 * @return String value of the field
	 */
	public String stringValue()throws InvalidData {
		String data = "";

		try {
			// Only a String first value passes the cast. Any other type, or an empty list, raises
			// InvalidData.
			data =  (String) value.get(0);
		} catch (Exception e) {
			throw new InvalidData("Invalid data ", e);

		}

		return data;

	}


	/** Its requested as String object  */
	public void addStringValue(String stringVal) throws InvalidData{
		try
		{
	    value.add(stringVal);
		type = DictionaryFieldType.ALPHANUMERIC;
		}
		catch(Exception e)
		{
			throw new InvalidData("Invalid data ",e);
			
		}
	 
	}
	
	/**
	 * Returns the only value of the field.<b>Note:</b> This method returns
	 * the first value in the field collection and ignores any other value of this
	 * field's value-collection.
	 * @return value of the field
	 */
	public Object value() throws InvalidData{
		Object data = "";
		try {
			// The first value is returned as stored, whatever its type; an empty list raises
			// InvalidData.
			data = value.get(0);
		} catch (Exception e) {
			throw new InvalidData("Invalid data ", e);

		}	
			return data;
	}
}
