package com.adobe.flexide.as.core.document;

import com.adobe.flexide.as.core.document.internal.MetaTagElement;
import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * Describes a variable declaration to be generated and inserted.
 */
public interface IVariableElement extends IElement {

	/**
	 * modifier can be any of the supported access modifiers
	 * @param modifier
	 */
	public void addModifier(String modifier);

	/**
	 * Name of the element.
	 * @param name
	 */
	public void setName(String name);

	/**
	 * Namespace written before the variable.
	 */
	public void setNamespace(String namespace);

	/**
	 * Either a fully qualified type or a simple type name.
	 * if the type name is short, then they would be replaced with fully qualified names
	 * by leveraging imports.
	 * 
	 * @param type
	 */
	public void setType(String type);

	/**
	 * Sets AS variable declaration text.
	 * @param str
	 */
	public void setDefinition(String str);

	/**
	 * Gives the definition as an element, not as text.
	 */
	public void setDefinition(IElement str);

	/**
	 * If the element insert just expects to replace a very particular element with current contents,
	 * this element is set.
	 * @param replace
	 */
	public void setReplaceTarget(boolean replace);

	/**
	 * Sets whether an extra line is inserted in the current AS file.
	 * @param generateExtraline
	 */
	public void setGenerateExtraLine(boolean generateExtraline);

	/**
	 * Modifiers added so far, in order.
	 */
	public String[] getModifiers();

	public String getName();

	public String getNamespace();

	public String getType();

	/**
	 * Definition text; getDefinitionElement returns the element form.
	 */
	public String getDefinition();
	
	public IElement getDefinitionElement();

	public boolean isReplaceTarget();

	public boolean isGenerateExtraLine();
	
	/**
	 * When true, the type is written fully qualified.
	 */
	public void setUseQualifiedType(boolean preferQualifiedType);
	
	/**
	 * When true, indentation follows the target element.
	 */
	public boolean isGenerateRelativeToTarget();
	
	public void setGenerateRelativeToTarget(boolean relativeIndentationToTarget);

	/**
	 * Generate and return the contents of this element as a String.
	 * 
	 * @param model
	 * @param insertLocation Offset into which this element will be inserted. The 
	 * normal implementation of this method will use this location to calculate
	 * proper content replacement during insert. 
	 * @return
	 */
	public String generate(IFlexDocument model, InsertLocation insertLocation);
	
	/**
	 * Returns all meta tag elements for this variable element
	 */
	public MetaTagElement[] getMetaTagElements();
	
	/**
	 * Meta tags written above the variable.
	 */
	public void setMetaTagElements(MetaTagElement[] metaTagElements);
	
	/**
	 * Get the offset used to determine the position of the inserted element
	 * @return offset
	 */
	public int getOffset();

	/**
	 * Set the offset used to determine the position of the inserted element
	 * @param offset
	 */
	public void setOffset(int offset);
	
	/**
	 * Get the length used to determine the position of the inserted element
	 * @return length
	 */
	public int getLength();

	/**
	 * Set the length used to determine the position of the inserted element
	 * @param length
	 */
	public void setLength(int length);
}
