package com.weldelin.mds.common;

import java.io.Serializable;

/** This is enum type class Which represent dictionary enum 
 * having following dictionary field types
 * @see #ALPHANUMERIC
 * @see #BINARY
 * @see #INTEGER
 * @see #LONGINTEGER
 * @see #NUMERIC
 * @see #SIGNEDINTEGER
 * @see #SIGNEDNUMERIC
 */

public enum DictionaryFieldType implements Serializable{

	/**Dictionary field type ALPHANUMERIC which indicate that 
	 * Fields in dictionary having Field type ALPHANUMERIC**/
	ALPHANUMERIC(1),
	/**Dictionary field type BINARY which indicate that 
	 * Fields in dictionary having Field type BINARY**/
	BINARY(2),
	/**Dictionary field type NUMERIC which indicate that 
	 * Fields in dictionary having Field type NUMERIC**/
	NUMERIC(3),	
	/**Dictionary field type INTEGER which indicate that 
	 * Fields in dictionary having Field type INTEGER**/
	INTEGER(4),
	/**Dictionary field type LONGINTEGER which indicate that 
	 * Fields in dictionary having Field type LONGINTEGER**/
	LONGINTEGER(5),
	/**Dictionary field type SIGNEDINTEGER which indicate that 
	 * Fields in dictionary having Field type SIGNEDINTEGER**/
	SIGNEDINTEGER(6),
	/**Dictionary field type SIGNEDNUMERIC which indicate that 
	 * Fields in dictionary having Field type SIGNEDNUMERIC**/
	SIGNEDNUMERIC(7);
	
	/*numeric code of the field type**/
	private int numericCode;

	DictionaryFieldType(int numericcode)
	{
		this.numericCode=numericcode;
	}
	
	/**
	 * Returns the code given in the constant list, e.g. NUMERIC gives 3 and SIGNEDNUMERIC gives 7.
	 */
	public int value()
	{
		return(this.numericCode);
	}
	
	/**
	 * Looks up a constant by its numeric code, 1 to 7, by scanning values(). It returns null when
	 * no constant has that code, so callers must check the result before use.
	 */
	public static DictionaryFieldType getFieldName(int value)
	{
		for(DictionaryFieldType dictionaryFieldType: DictionaryFieldType.values())
		{
			if(dictionaryFieldType.value()==value)
					return dictionaryFieldType;
		}
		return null;
	}
	

}
