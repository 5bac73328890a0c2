/*
 * Serializable item property type: ID, name, value type code, and flags for user visibility,
 * multiple values and user-added values.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public class PropertyType  implements Serializable{

	
	/**
	 * This is the only constructor, so every instance needs all six values. The int ID is boxed
	 * into the Number field.
	 */
	public PropertyType(int ProptyTypeID, String PropTypename, Number PropValueType,
			boolean IsVisibleToUser, boolean isEnableMultiValue,
			boolean isEnableNewValuesByUser) {
		
		this.propertyTypeID = ProptyTypeID;
		this.propertyTypeName = PropTypename;
		this.propertyValueType= PropValueType;
		this.IsVisibleToUser = IsVisibleToUser;
		this.isEnableMultiValue = isEnableMultiValue;
		this.isEnableNewValuesByUser = isEnableNewValuesByUser;
		
	}

	private static final long serialVersionUID = -507685539098019271L;
	public Number propertyTypeID;
	public String propertyTypeName;
	public Number propertyValueType;
	/**
	 * When this is false, multiValuesToString in ItemPropertiesValues returns empty text.
	 */
	public boolean IsVisibleToUser;
	public boolean isEnableMultiValue;
	public boolean isEnableNewValuesByUser;

}
