package com.ibm.rcp.security.internal.ui.X509CertificateViewer;

/**
 * This class represents the properties of a X509 Certificate like 
 * Version string etc.. in the Certificate Property Tree.  
 * 
 */
public class X509CertificateProperty {
	
	/**
	 * Property description i.e Version , IssuedTo etc 
	 */
	private String propertyDescription;

	/**
	 * Property value stringVal
	 */
	private String stringVal;
	
	/**
	 * Property RawValue is used to provide a raw value if required (i.e Vectors)
	 */
	private Object rawValue;
	
	
	/**
	 * Constructs a Certificate property instance
	 * 
	 * @param description the property description
	 * @param stringVal the string value to display
	 * @param rawValue the raw value (i.e Vector, Byte array etc.)
	 */
	public X509CertificateProperty(String description,String stringVal,Object rawValue ) {
		// The raw value may be null; getValue then falls back to the display string.
		this.propertyDescription = description;
		this.stringVal = stringVal;
		this.rawValue = rawValue;
	}
	
	/**
	 * Constructs a Certificate property instance with no raw value 
	 * 
	 * @param description the property description 
	 * @param stringVal the string value to display
	 */
	public X509CertificateProperty(String description,String stringVal) {
		this.propertyDescription = description;
		this.stringVal = stringVal;
		// Left null so getValue falls back to the display string.
		this.rawValue = null;
	}

	
	/**
	 * Returns the property description
	 * 
	 * @return the property description e.g Version , IssuedTo etc
	 */
	public String getDescription() {
		return this.propertyDescription;
	}

	/**
	 * Returns the property's String value
	 * 
	 * @return the value of the property 
	 */
	public String getStringValue() {
		// This is always the display text, even when a raw value was given.
		return this.stringVal;
	}
	
	/**
	 * Returns the raw value or string value if a raw value was not provided
	 * in the constructor
	 * 
	 * @return raw value or stringVal if no raw value is provided
	 */
	public Object getValue() {
		// Callers get either a String or the raw object's own type, depending on whether a
		// non-null raw value was supplied.
		if (rawValue == null)
			return stringVal;
		else
			return rawValue;
	}
}
