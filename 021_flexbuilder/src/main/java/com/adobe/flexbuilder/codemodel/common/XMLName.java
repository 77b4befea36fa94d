package com.adobe.flexbuilder.codemodel.common;

/**
 * An optionally namespaced XML name. Equality and hashing use the full name, namespace plus ":"
 * plus local name, so two instances with the same namespace and name are equal.
 */
public class XMLName {

	/**
	 * The name with no namespace and an empty local name.
	 */
	public static final XMLName NULL_NAME = new XMLName(IMXMLConstants.emptyString, IMXMLConstants.emptyString);
	
	/**
	 * Basic constructor
	 */
	public XMLName(String xmlNamespace, String name) {
		init(xmlNamespace, name);
	}

	/**
	 * Assumes no namespace
	 */
	public XMLName(String name) {
		init(IMXMLConstants.emptyString, name);
	}
	
	/**
	 * Used by subclasses to defer initialization
	 */
	protected XMLName() {
		// no-op
	}
	
	/**
	 * Both parts are interned so that repeated names share one String instance.
	 */
	protected void init(String xmlNamespace, String name) {
		fName = name;
		fXmlNamespace = xmlNamespace;

		if (fName != null) {
			fName = fName.intern();
		}
		if (fXmlNamespace != null) {
			fXmlNamespace = fXmlNamespace.intern();
		}
	}
	
	public String getName() {
		// A null name is reported as the empty string, but getFullName still uses the raw null.
		return (fName != null) ? fName : IMXMLConstants.emptyString;
	}

	public String getXmlNamespace() {
		return (fXmlNamespace != null) ? fXmlNamespace : IMXMLConstants.emptyString;
	}

	/**
	 * Same as {@link #getXmlNamespace()}, under the name the newer callers use.
	 */
	public String getXMLNamespace() {
		return getXmlNamespace();
	}

	public String toString() {
		return getFullName();
	}
	
	/**
	 * Computed once and cached. For example, namespace "mx" and name "Button" give "mx:Button";
	 * with no namespace the result is just the name, so "Button" with no namespace equals another
	 * "Button" with no namespace.
	 */
	private String getFullName() {
		
		if (fFullName != null) {
			return fFullName;
		}
		if (fXmlNamespace != null && !fXmlNamespace.equals(IMXMLConstants.emptyString)) {
			fFullName = new StringBuffer(fXmlNamespace).
				append(":").append(fName).toString().intern();
		} else {
			// With a null name this stays null and is recomputed on every call, and hashCode would
			// then throw.
			fFullName = fName;
		}
		return fFullName;	
	}
	
	public int hashCode() {
		return getFullName().hashCode();
	}
	
	public boolean equals(Object other) {
		if (!(other instanceof XMLName)) {
			return false;
		}
		
		return getFullName().equals(((XMLName) other).getFullName());
	}

	private String fXmlNamespace;
	
	private String fName;
	
	private String fFullName;

	/**
	 * The same name as the compiler model hands it out (a language tag, a tag of the tag index).
	 */
	public XMLName(org.apache.flex.compiler.common.XMLName name) {
		init(name.getXMLNamespace(), name.getName());
	}

	/**
	 * This name in the compiler model's form, for the code model's tag and language queries.
	 */
	public org.apache.flex.compiler.common.XMLName toCompilerName() {
		return new org.apache.flex.compiler.common.XMLName(getXmlNamespace(), getName());
	}

}
