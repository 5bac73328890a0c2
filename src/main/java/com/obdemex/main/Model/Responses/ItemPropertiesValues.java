/*
 * Serializable item property: a type, its available values, and the values that were picked.
 * toString and getLongString build on multiValuesToString, while getSelectedValues joins only the
 * picked list.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemPropertiesValues  implements Serializable{

	private static final long serialVersionUID = 4746863639717130378L;
	public PropertyType propertyType;
    public ArrayList<PropertyValues> propertyValues;
    public String selectedPropertyStringValue;
    public boolean isEdited = false;
    public ArrayList<PropertyValues> selectedPropertyListValues = new ArrayList<PropertyValues>();
    /**
     * Gives the same text as multiValuesToString, so it is empty when the property is not visible
     * to the user.
     */
    public @Override
    String toString () {
    	return multiValuesToString().toString();
    }
    
    /**
     * Prefixes the type name, e.g. Color : red, blue. propertyType must be non-null.
     */
    public  String getLongString() {
    	
    	return new StringBuilder(propertyType.propertyTypeName).append(" : ").append(multiValuesToString()).toString();
    	
    }
    
    /**
     * Adds a separator only before a name that follows an earlier kept name, so null names leave
     * no gap: x, null, y gives x, y.
     */
    public String getSelectedValues () {
    	StringBuilder text = new StringBuilder();
		int currIndex = 0;
		for (PropertyValues currValue : selectedPropertyListValues) { 			
			if(currValue.getDisplayName() != null){
				
				if (currIndex > 0) text.append (", ");
				text.append (currValue.getDisplayName());
				currIndex++;
			}
		}
		
		return text.toString();
    }
    
    /**
     * Returns empty text unless propertyType.IsVisibleToUser is set. Otherwise it joins display
     * names, with a separator after every entry that is not last in propertyValues.
     */
    public String multiValuesToString () {
    	
    	StringBuilder text = new StringBuilder();
    	if(propertyType.IsVisibleToUser){
    	
			int currIndex = 0;
			for (PropertyValues currValue : propertyValues) { 			
				if(currValue.getDisplayName() != null){
					
					text.append (currValue.getDisplayName());
					if (currIndex+1<propertyValues.size()) text.append (", ");
				}
				currIndex++;
			}
    	}
		
		return text.toString();
    }
}
