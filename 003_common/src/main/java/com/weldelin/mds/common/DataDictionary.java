package com.weldelin.mds.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Data Dictionary is initialized from a field definition file, taken from
 *  setDefFile, the "definitionfile" system property or ./cfg/FIELDS.DEF.
 *     **/
public class DataDictionary implements Serializable {
	
	private static transient Log tracer=LogFactory.getLog(DataDictionary.class);
	private HashMap<Integer, FieldDefenition> map ;
	private String [] buffer=new String[3];
	private static DataDictionary instance=null;
	public static String defFile=null;
	
	
	public static  DataDictionary getInstance()
	{
		if(instance==null)
		{
			instance=new DataDictionary();
		}
		return instance;
	}
	
	public DataDictionary()
	{	
		try
		{
			map=new HashMap<Integer, FieldDefenition>();
			tracer.debug("defenition file is "+defFile);
		if(defFile==null && System.getProperty("definitionfile") != null)
			{	
				defFile=System.getProperty("definitionfile");
				tracer.debug("defenition file is setted from System Property"+defFile);
			}
			else if(defFile==null)
			{
				tracer.warn("No definiation file parameter file found.Taking the default file ./cfg/FIELDS.DEF");
				defFile="./cfg/FIELDS.DEF";
			}
			FileReader fr=new FileReader(defFile);
			BufferedReader reader=new BufferedReader(fr);
			String data="";
			String [] columns;
			while ((data = reader.readLine()) != null) {
				String value="";
				String sp="";
				FieldDefenition fielddefenition= new FieldDefenition();
				if (data.trim().isEmpty() || data.charAt(0) == '#') {
					continue;
				} else {

					// tabs are turned into single spaces between columns
					for (int i = 0; i < data.length(); i++) {
						if (data.charAt(i) == '\u0009') {
							sp=" ";
							
						} else {
							value+= sp+String.valueOf(data.charAt(i));
							sp="";
						}
					}
						
					
					columns=value.split(" ");
					StringTokenizer token=new StringTokenizer(columns[2],"()");
					fielddefenition.setFieldID(Integer.parseInt(columns[0]));
					fielddefenition.setFieldName(columns[1]);
					fielddefenition.setFieldType(DictionaryFieldType.valueOf(token.nextToken()));
					if (fielddefenition.getFieldType() == DictionaryFieldType.NUMERIC) {
						if(token.hasMoreTokens())
						fielddefenition.setFieldPrecision(Integer.parseInt(token.nextToken()) + 1);
						else
						fielddefenition.setFieldPrecision(3);
					}

					tracer.info("Field ID :"+fielddefenition.getFieldID()
							+" Field Name :"+fielddefenition.getFieldName()
							+"  Field type  : "+fielddefenition.getFieldType()
							+"Field precision :"+fielddefenition.getFieldPrecision());
					map.put(new Integer(Integer.parseInt(columns[0])),fielddefenition);
				}

			}
			reader.close();
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new RuntimeException("Failed to Inizalized The Dataictonory FIELDS", ex);
		}
	}
	
	public int size()
	{
		return map.size();
	}
	
	public static void setDefFile(String file)
	{
		System.out.println("in setDefFile "+defFile);
		tracer.info("Setting defenition file from external source file "+file+" curent def file "+defFile);
		if (file!=null && file.length()>0)
			defFile=file;
		
	}
	

public FieldDefenition getFieldDef(int val)
{
	FieldDefenition def=null;
	try{
	 Integer key=new Integer(val);
	 if(map.containsKey(key))
	
	 def=map.get(key);
	}
	catch(Exception e)
	{
		tracer.error("Error in getting field defenition",e);
	}
	return def;
}

public int getFieldID(String fieldName)
{
	int result=0;
	
	if(!map.isEmpty())
	{
		Set set=map.entrySet();
		Iterator it=set.iterator();
		while(it.hasNext())
		{
			Map.Entry entry=(Map.Entry)it.next();
			FieldDefenition definition=(FieldDefenition)entry.getValue();
			if(definition.getFieldName().equals(fieldName))
			{
				result=(Integer) entry.getKey();
				break;
			}
		}
	}
	return result;
}


public int getFieldPrecision(int fieldid)
{
	int precision=0;
	try{
		Integer key=new Integer(fieldid);
		if(map.containsKey(key))
		{
		FieldDefenition definition=map.get(key);
		precision=definition.getFieldPrecision();
		}
	}
	catch(Exception e)
	{
		tracer.error("Error in getting field type",e);
	}
	return precision;
}

	public static void main(String [] args)
	{
		DataDictionary.getInstance();
		
	}
	
	

}
