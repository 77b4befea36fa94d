/*
 * Orders definitions for a type list by base name, case-insensitively, with names starting with
 * '$' or '_' placed after all others. Equal names are broken first by placing non-recommended or
 * Exclude-tagged classes after the rest, then by package name. All comparisons run under the
 * CMFactory lock.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexide.as.core.contentassist.RecommendedTagProcessor;

import java.util.Comparator;

public class DefinitionComparator implements Comparator<IDefinition>
{
    private IProjectSpecification fSpecification;
    
    public DefinitionComparator(IProjectSpecification specification)
    {
        fSpecification = specification;
    }
    
    @Override
    public int compare(IDefinition left, IDefinition right)
    {
        synchronized (CMFactory.getLockObject())
        {
            String leftName = left.getBaseName();
            String rightName = right.getBaseName();
            // Example: "_foo" against "Button" returns 1, so "_foo" sorts after. Two underscore
            // names compare case-insensitively with no further tie-break.
            switch (leftName.charAt(0))
            {
            case '$':
            case '_':
                switch(rightName.charAt(0))
                {
                case '$':
                case '_':
                    return leftName.compareToIgnoreCase(rightName);
                default:
                    return 1;
                }
            default:
                switch(rightName.charAt(0))
                {
                case '$':
                case '_':
                    return -1;
                default:
                    int compareTo = leftName.compareToIgnoreCase(rightName);
                    if (compareTo == 0)
                    {
                        boolean leftAfter = (left instanceof IClassDefinition) && shouldComeAfter((IClassDefinition)left);
                        boolean rightAfter = (right instanceof IClassDefinition) && shouldComeAfter((IClassDefinition)right);
                        // Example: for two classes named Button in different packages where only
                        // one is not recommended, that one sorts after. If both or neither come
                        // after, package names decide with case-sensitive String.compareTo.
                        if (leftAfter != rightAfter)
                        {
                            return leftAfter ? 1 : -1;
                        }
                        return left.getPackageName().compareTo(right.getPackageName());
                    }
                    return compareTo;
                }
            }
        }
    }
    
    /**
     * Uses the project of the specification passed to the constructor, and returns true for a
     * class that is not recommended or that has any Exclude metadata.
     */
    private boolean shouldComeAfter(IClassDefinition clazz)
    {
        RecommendedTagProcessor proc = new RecommendedTagProcessor(clazz, CMFactory.getManager().getProjectFor(fSpecification));
        if (!proc.isRecommended())
        {
            return true;
        }
        
        IMetaTag[] metaTags = clazz.getMetaTagsByName("Exclude"); //$NON-NLS-1$
        if (metaTags.length > 0)
        {
            return true;
        }
        return false;
    }
    
}
