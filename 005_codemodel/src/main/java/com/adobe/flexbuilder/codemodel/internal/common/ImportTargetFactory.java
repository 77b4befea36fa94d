/*
 * Turns a string into a compiler import target by passing it, together with the compiler workspace
 * looked up from the shared project manager on every call, to the matching ASImportTarget builder.
 */
package com.adobe.flexbuilder.codemodel.internal.common;

import org.apache.flex.compiler.common.ASImportTarget;
import org.apache.flex.compiler.common.IImportTarget;

public class ImportTargetFactory implements IImportTargetFactory
{
    public IImportTarget getImportTargetForPackageName(String qualifiedName)
    {
        return ASImportTarget.buildImportFromPackageName(CMFactoryInternal.getManager().getCompilerWorkspace(),qualifiedName);
    }
    
    public IImportTarget getImportTargetForQualifiedName(String qualifiedName)
    {
        return ASImportTarget.get(CMFactoryInternal.getManager().getCompilerWorkspace(), qualifiedName);
    }
    
    public IImportTarget getImportTargetForXMLNamespace(String qualifiedName)
    {
        return ASImportTarget.buildImportFromXMLNamespace(CMFactoryInternal.getManager().getCompilerWorkspace(),qualifiedName);
    }
}
