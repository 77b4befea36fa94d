package com.adobe.flexide.as.core.code;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexide.as.core.document.IElement;

/**
 * Represents access to a property of an object
 */
public interface IMemberAccessElement extends IElement
{
	/**
	 * Target holds the left-hand identifier name only when it could not be resolved to a
	 * definition.
	 */
	void setTarget(String target);
	
	void setMember(String member);
	
	String getTarget();
	
	IDefinition getTargetDefinition();
	
	String getMember();
}
