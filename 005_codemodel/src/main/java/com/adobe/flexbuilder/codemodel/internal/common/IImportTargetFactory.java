/*
 * Builds compiler import targets from a qualified name, an XML namespace or a package name, each
 * given as a string.
 */
package com.adobe.flexbuilder.codemodel.internal.common;

import org.apache.flex.compiler.common.IImportTarget;

public interface IImportTargetFactory
{
    public IImportTarget getImportTargetForQualifiedName(String qualifiedName);
    
    public IImportTarget getImportTargetForXMLNamespace(String qualifiedName);
    
    public IImportTarget getImportTargetForPackageName(String qualifiedName);
}
