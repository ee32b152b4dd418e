package com.weldelin.mds.common;

import com.weldelin.mds.common.compress.CodecImp;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MDSMsg is a class that represents a group of fields efficiently (using
 * addField(...), updateField(...), getFirstField(...) etc).
 * </p>
 */

public class MDSMsg implements Serializable, Cloneable {
	
	private static transient Log tracer=LogFactory.getLog(MDSMsg.class);
    /**
     * Transient, so a deserialized message has no dictionary until setDataDictionary is called.
     * Until then, lookups by name and adds of new fields throw.
     */
    private transient DataDictionary dataDictionary;
    private  ArrayList record;
	/**
	 * Cursor used by hasNextField and hasPreviousField. It is kept between 0 and record.size().
	 */
	private int count = 0;
	private String Subject;

	/** Create the MDSMsg object using the shared Data Dictionary instance.
	 *
	 */
	public MDSMsg() {
		dataDictionary = DataDictionary.getInstance();
	  	record = new ArrayList();
	}
	
	public void setSendSubject(String Subject)
	{
		this.Subject=Subject;
	}
	
	public String getSendSubject()
	{
		return(this.Subject);
	}
	

	/**
	 * This method is used to check the record & return the field if exists This
	 * is a private method and used internally to check the previously inserted
	 * field.
	 *
	 * @param fieldName the field identifier stored in dictionary
	 * @return Field this object is returned to do further lookup if the
	 * requested field found.
	 */
	private Field check(String fieldName) {
		Field result = null;
		for (int i = 0; i < record.size(); i++) {
			Field field = (Field) record.get(i);
			if (field.fieldName.equals(fieldName)) {
				result = field;
				break;
			}
		}
		return (result);
	}

	/**
	 * This method is used to check the record & return the field if exists This
	 * is a private method and used internally to check the previously inserted
	 * field.
	 *
	 * @param fieldId the field identifier stored in dictionary
	 * @return Field this object is returned to do further lookup if the
	 * requested field found.
	 */
	private Field check(int fieldId) {
		Field result = null;
		for (int i = 0; i < record.size(); i++) {
			Field field = (Field) record.get(i);
			if (field.fieldID == fieldId) {
				result = field;
				break;
			}
		}
		return (result);
	}

	/**
	 * This method is used to update the already existed field in the MDSMSg. As
	 * well as this may used for adding multiple value in the existing field.
	 * Else it will add a new field in the MDSMsg.
	 *
	 * @param updField
	 * @return int 1 on success, 0 otherwise
	 */
	public int updateField(Field updField) {
		// Matches on field ID only. Stored values are overwritten position by position, extra
		// incoming values are appended, and surplus stored values are removed, so the stored list
		// ends equal to the incoming one. For example, stored [1,2,3] with incoming [5] becomes
		// [5].
		int retval = 0;
		if (updField == null)
			return(retval);

		try {
			for (int i = 0; i < record.size(); i++) {
				Field field = (Field) record.get(i);
				if (field.fieldID == updField.fieldID) {
					retval=1;
					int j = 0;
					if (updField.value.size() == field.value.size()) {
						for (j = 0; j < updField.value.size(); j++) {
							if (!updField.value.get(j).equals(field.value.get(j)))
								field.value.set(j, updField.value.get(j));
						}
						retval = 1;
					} else if (updField.value.size() > field.value.size()) {
						for (j = 0; j < field.value.size(); j++) {
							if (!updField.value.get(j).equals(field.value.get(j)))
								field.value.set(j, updField.value.get(j));
						}
						for (int k = j; k < updField.value.size(); k++) {
							field.value.add(updField.value.get(k));
						}
						retval = 1;
					} else if (updField.value.size() < field.value.size()) {
						for (j = 0; j < updField.value.size(); j++) {
							if (!updField.value.get(j).equals(field.value.get(j)))
								field.value.set(j, updField.value.get(j));
						}
						// Removes from the end so the indexes still to be removed do not shift.
						// Here j equals the incoming size.
						for (int k = field.value.size() - 1; k >= j; k--) {
							field.value.remove(k);							
						}
						retval = 1;
					}
					break;
				}
			}
			// No field has this ID yet. Each value goes through addField, which needs the ID in
			// the dictionary; an unknown ID throws there and this method returns 0.
			if (retval ==0 && updField.value!=null) {
				for(int i=0;i<updField.value.size();i++)
					addField(updField.fieldID,updField.value.get(i));
				retval = 1;
			}
		} catch (Exception e) {
			retval= 0;
			tracer.error("MDSMsg::updateField:Field Update error",e);
		}
		return(retval);
	}
	/**
	 * Remove the field associated with the field ID passed as param.
	 *
	 * @param fieldID
	 * @return boolean
	 */
	public boolean removeField(int fieldID) {
		boolean flag = false;

		for(int i=0;i<record.size();i++)
		{
			Field field=(Field) (record.get(i));
			if(field.fieldID == fieldID)
			{
				// Only the first field with this ID is removed.
				flag=record.remove(field);
				break;
			}
		}
		return(flag);		
	}
	/**
	 * This method is used to get the field associated to the field ID.
	 *
	 * @param fieldID passed the id of the field
	 * @return Field  The first field found is returned.
	 */
	public Field getField(int fieldID) {
		Field field = null;

		// IDs of 0 or below are never searched and give null.
		if (!record.isEmpty() && fieldID > 0) {
			for (int i = 0; i < record.size(); i++) {

				if (((Field) record.get(i)).fieldID == fieldID) {
					field = (Field) record.get(i);
					break;
				}
			}
		}
		return(field);

	}

	/**
	 * This method is used to return the field associated to field name.
	 *
	 * @param fieldName
	 * @return Field The first field found is returned.
	 */
	public Field getField(String fieldName) {
		Field field = null;

		// getFieldID gives 0 for an unknown name, so an unknown name yields null. Matching uses
		// the dictionary ID, not the stored names.
		if (!record.isEmpty() && dataDictionary.getFieldID(fieldName) > 0) {
			for (int i = 0; i < record.size(); i++) {
				if (((Field) record.get(i)).fieldID == dataDictionary.getFieldID(fieldName)) {
					field = (Field) record.get(i);
					break;
				}
			}
		}
		return(field);
	}

	/**
	 * A generic method used for add any datatype to record as object and different type of value(s)
	 * can be added to the same field id at different time.
	 *
	 * @param fieldID id of a field to be added
	 * @param object value to be added
	 */
	public void addField(int fieldID, Object object) {

		// A new field takes its name and type from the dictionary. An ID missing there makes
		// getFieldDef return null and this throws NullPointerException. An existing field only
		// gets another value, with its type unchanged.
		Field field = check(fieldID);
		if (field == null) {
			field = new Field();
			FieldDefenition fieldDef = dataDictionary.getFieldDef(fieldID);
			field.fieldID = fieldID;
			field.fieldName = fieldDef.getFieldName();
			field.value.add(object);
			field.type=fieldDef.getFieldType();
		    record.add(field);
		} else {
			field.value.add(object);
		}
	}

	/**
	 * A generic method used for add any datatype to record and different type of value(s)
	 * can be added to the same field id at different time.
	 *
	 * @param   fieldName
	 * @param   object
	 */
	public void addField(String fieldName, Object object) {

		Field field = check(fieldName);
		if (field == null) {
			field = new Field();

			// An unknown name resolves to ID 0; unless 0 is defined, fielddef is null and the next
			// line throws NullPointerException.
			FieldDefenition fielddef = dataDictionary.getFieldDef(dataDictionary.getFieldID(fieldName));
			field.fieldID = fielddef.getFieldID();
			field.fieldName = fieldName;
			field.value.add(object);
			field.type = fielddef.getFieldType();
			record.add(field);
		} else {
			field.value.add(object);
		}
	}

	/**
	 * A generic method used for add any datatype to record and the record pass
	 * as parameter
	 *
	 * @param inField
	 */
	public void addField(Field inField) {
		// Replaces any field with the same ID. The replacement goes to the end, so insertion order
		// changes.
		Field field = check(inField.fieldID);
		if(field!=null)
			record.remove(field);
		 record.add(inField);
	}

	/**
	 * List all the fields in the record .
	 *
	 * @return MDSMsg simply specifying all the fields and their values in the
	 * object.
	 */
	public String toString() {
		StringBuffer buffer=new StringBuffer();
		if (!(record.isEmpty())) {
			for(int i=0;i<record.size();i++)
			{			
				Field field=(Field)record.get(i);
				// Only String, Integer, Double and Long values are printed; values of other types
				// are skipped without notice.
				if(field.value!=null)
				{
					buffer.append(field.fieldName + " ");
					for(int j=0;j<field.value.size();j++)
					{
						if(field.value.get(j) instanceof String)
						buffer.append(field.value.get(j) + " ");
						else if(field.value.get(j) instanceof Integer)
						buffer.append(((Integer)field.value.get(j)).toString() + " ");
						else if(field.value.get(j) instanceof Double)
						buffer.append(((Double)field.value.get(j)).toString() + " ");
						else if(field.value.get(j) instanceof Long)
						buffer.append(((Long)field.value.get(j)).toString() + " ");
					}
					buffer.append(field.type + "\n");
				}
			}
		}
		return(buffer.toString());
	}

	/**
	 * This method is used to return first field by the order of their insertion
	 * in record.
	 *
	 * @return Field The field object or null if record is empty.
	 */
	public Field getFirstField() {

		Field field = null;
		if (!record.isEmpty()) {
			field = (Field) record.get(0);
		}
		return(field);
	}

	/**
	 * This method is used to return last field by the order of insertion in the
	 * record.
	 *
	 * @return Field The field object or null if record is empty.
	 */
	public Field getLastField() {

		Field field = null;
		if (!record.isEmpty()) {
			field = (Field) record.get(record.size() - 1);
		}
		return (field);
	}

	/**
	 * This mehtod is used to return no of fields present in the record.
	 *
	 * @return int no of fields
	 */
	public int no_of_Fields() {
		int field_count = 0;
		if (!record.isEmpty()) {
			field_count = record.size();
		}
		return(field_count);
	}

	/**
	 * This method is used to move pointer to first position.
	 *
	 */
	public void moveFirstField() {
		count = 0;
	}

	/**
	 * This method is used to move pointer to last position.
	 *
	 */
	public void moveLastField() {
		// Places count past the last field so hasPreviousField can walk backwards.
		count = record.size();
	}

	/**
	 * This method is used to check whether any fields left to be traverse
	 * ahead.If field found is return true value else false
	 *
	 * @return boolean true or false
	 */
	public boolean hasNextField() {
		// Moves count forward and returns no field. After a true result, count is the 1-based
		// position of the next field, usable with get(int).
		boolean flag = false;

		if (count < record.size()) {
			flag = true;
			count++;
		} else {
			count = record.size();
		}
		return(flag);
	}

	/**
	 * This method is used to check whether any fields left to be traverse from
	 * back.
	 *
	 * @return boolean true if field present else false
	 */
	public boolean hasPreviousField() {
		// Moves count back by one and returns no field; it stops at 0.
		boolean flag = false;

		if (count > 0) {
			flag = true;
			count--;
		} else {
			count = 0;
		}
		return(flag);
	}

	/**
	 * This method accepts a 1-based position as parameter and returns the
	 * field at that position in the record, or null if it is out of range.
	 *
	 * @param position
	 *            Used to specify a position where we to fetch the field object
	 *            from record.
	 * @return Field object from record specified positions
	 */
	public Field get(int position) {
		Field field = null;
		
		// position is 1-based: 1 is the first field and record.size() the last.
		if(position > 0 && position <= record.size())
		{
			field=(Field)record.get(position -1);
		}
		return(field);
	}

	/**
	 * Builds a new MDSMsg holding the fields of this one.
	 * @return MDSMsg object, or null if copying fails
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// Copies through updateField and addField, so the copy gets new Field objects but shares
		// the value objects. Subject and cursor are not copied. Fields whose ID is missing from
		// the dictionary, or that hold no values, are left out without any exception.
		MDSMsg retmsg=new MDSMsg();
				try
				{
					for(int i=0;i<record.size();i++)
						retmsg.updateField((Field)record.get(i));
				}
				catch(Exception e)
				{
					tracer.error("Error while cloning object");
					retmsg=null;
				}
		return(retmsg);
	}
	
	public void setDataDictionary()
    {
       // Restores the transient dictionary, e.g. after deserialization.
       this.dataDictionary=DataDictionary.getInstance();
    }
	    
	public static final void main(String []args) throws Exception
	{
		double d = 35.55;
		 double val=1e5;
		 System.out.println("  double value "+(1e5*d));
		 d=35.55;
		 // Building from the decimal strings makes 35.55 × 100000 exactly 3555000, for comparison
		 // with the plain double product printed above.
		 BigDecimal dl=new BigDecimal(String.valueOf(d));
		 BigDecimal dl1=new BigDecimal(String.valueOf(val));
		 long l=dl.multiply(dl1).longValue();
		 System.out.println("  after multiply long  "+l);
		 System.out.println("  after division   "+(l/val));
		 
		 MDSMsg msg=new MDSMsg();
		 // The value is autoboxed to a Double, and the name must exist in the dictionary.
		 msg.addField("LST_TRD_PRICE", 35.55);
		
		 CodecImp codec=new CodecImp();
		 
		 byte []arr=codec.encodeData(msg);
		  
		 MDSMsg decodedmsg=codec.decodeData(arr);
		 System.out.println("decoded value in msg "+decodedmsg.getField("LST_TRD_PRICE").value.get(0));
		}
	
}
