package com.quasavo.excelcontacts;

public class PropertyObject
{
    int propertyNameID;
    String propertyName;
    /**
     * Not set by the constructor, so it stays null.
     */
    String customLabel;
    int propertySeq;
    
    public PropertyObject (int id, String name, int seq)
    {
    	propertyNameID = id;
    	propertyName = name;
        propertySeq = seq;
    }
}
