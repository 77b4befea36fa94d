/*
 * State name strings: normal and disabled, each with a variant that has a prompt.
 */
package com.adobe.flexbuilder.codemodel.common;

public interface IStateConstants
{
	String normal = "normal";
	String normalWithPrompt = "normalWithPrompt";
	String disabled = "disabled";
	String disabledWithPrompt = "disabledWithPrompt";
}
