/*
 * Holds one row of the field definition file as DataDictionary parses it: numeric ID, name, type
 * and precision, stored in the dictionary's map under that ID.
 */
package com.weldelin.mds.common;

import java.io.Serializable;

public class FieldDefenition implements Serializable{
	
	private String fieldName;
	private DictionaryFieldType fieldType;
	/**
	 * Set only for NUMERIC fields: the count in parentheses plus one, so NUMERIC(2) gives 3, or 3
	 * when no count is given; other types keep 0.
	 */
	private int fieldPrecision;
	private int fieldId;
	
	
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public DictionaryFieldType getFieldType() {
		return fieldType;
	}
	public void setFieldType(DictionaryFieldType fieldType) {
		this.fieldType = fieldType;
	}
	public int getFieldPrecision() {
		return fieldPrecision;
	}
	public void setFieldPrecision(int fieldPrecision) {
		this.fieldPrecision = fieldPrecision;
	}
	public void setFieldID(int fieldid)
	{
		this.fieldId=fieldid;
	}	
	public int getFieldID()
	{
		return this.fieldId;
	}
}
