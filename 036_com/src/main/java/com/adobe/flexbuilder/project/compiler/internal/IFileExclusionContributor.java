package com.adobe.flexbuilder.project.compiler.internal;

import java.util.Collection;
import java.util.List;

/**
 * Contributes additional exclusion rules: file names, suffixes and extensions.
 */
public interface IFileExclusionContributor
{
    /**
     * Exact file names to exclude from the build.
     */
    public List<String> getFileList();
    
    public List<String> getSuffixList();

    /**
     * Extensions come back as any Collection, unlike the two lists above.
     */
    public Collection<String> getExtensionList();
}
