package com.adobe.flexide.as.core.document;

import com.adobe.flexide.as.core.document.internal.MetaTagElement;

/**
 * Describes a function declaration to be generated: name, modifiers, arguments, return, body and
 * comments.
 */
public interface IFunctionElement extends IElement {
	
	/**
	 * Convenience method to add a parameter to the function.
	 * @param name
	 * @param type
	 */
	public void addParameter(String name, String type);
	
	/**
	 * Body text for the generated function.
	 */
	public void setBody(String body);
	
	/**
	 * Adds an argument; getArguments returns the arguments added so far.
	 */
	public void addArgument(IArgumentElement arg);
	
	public IArgumentElement[] getArguments();
	
	public void setReturnElement(IReturnElement returnElem);
	
	public IReturnElement getReturnElement();
	
	/**
	 * Sets the ASDoc text written above the function.
	 */
	public void setASDoc(String asdoc);
	
	public void setComment(String comment);
	
	/**
	 * type can be any of the supported access modifiers 
	 * @param type
	 */
	public void addModifier(String type);
	
	/**
	 * Adds one metadata entry to the function.
	 */
	public void addMetadata(String metadata);

	/**
	 * Meta tags written with the function.
	 */
	public MetaTagElement[] getMetaTagElements();
	public void setMetaTagElements(MetaTagElement[] metaTagElements);
	/**
	 * name of the function
	 * @param name
	 */
	public void setName(String name);
	
	/**
	 * Namespace written before the function.
	 */
	public void setNamespace(String namespace);
	
	/**
	 * return type of the function
	 * @param retType
	 */
	public void setReturnType(String retType);

	/**
	 * this function is a getter function or not
	 * @param isGetter
	 */
	public void setIsGetter(boolean isGetter);
	
	/**
	 * this function is a setter function or not
	 * @param isSetter
	 */
	public void setIsSetter(boolean isSetter);
	
	/**
	 * this function overrides the superclass function or not
	 * @param isOverride
	 */
	public void setIsOverride(boolean isOverride);
	
	public boolean isGetter();
	
	public boolean isSetter();
	
	public String getBody();
	
	public String getComment();
	
	public String[] getModifiers();
	
	public String getName();
	
	public String getNamespace();
	
	public String getReturnType();
	
	public boolean isOverride();
	
	/**
	 * Sets an ITypeNameProvider which should be used to convert class definitions into their names.
	 * 
	 * @param typeNameProvider ITypeNameProvider object
	 */
	public void setTypeNameProvider(ITypeNameProvider typeNameProvider);
	
	/**
	 * Returns the ITypeNameProvider which converts type definitions into names
	 * 
	 * @return
	 */
	public ITypeNameProvider getTypeNameProvider();
}
