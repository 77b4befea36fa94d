/*
 * Callbacks that check state names, look up qualified names for IDs within a class, and test file
 * compatibility.
 */
package com.adobe.flexide.fcproject.validator;

import com.adobe.flexbuilder.codemodel.definitions.IClass;

import org.eclipse.core.resources.IFile;

public interface IInteractionDefinitionHelper
{
    boolean isValidState(String stateName, String className);
    String getQNameByID(String id, IClass contextClass);
    boolean isFileCompatible(IFile file);
}
