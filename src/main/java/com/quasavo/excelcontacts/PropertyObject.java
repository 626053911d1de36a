package com.quasavo.excelcontacts;

public class PropertyObject
{
    /**
     * customLabel is not set by the constructor and stays null.
     */
    int propertyNameID;
    String propertyName;
    String customLabel;
    int propertySeq;
    
    public PropertyObject (int id, String name, int seq)
    {
    	propertyNameID = id;
    	propertyName = name;
        propertySeq = seq;
    }
}
