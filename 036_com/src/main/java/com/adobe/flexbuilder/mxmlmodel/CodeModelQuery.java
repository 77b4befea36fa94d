/*
 * Answers whether a design item's tag class is, or derives from, a given qualified class, under
 * the CMFactory lock. It returns an answer cached in the design-model info index, or else computes
 * one from the code-model class definition and stores it. When neither yields an answer, it falls
 * back to hard-coded class info.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.designmodel.DesignItem;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;

public class CodeModelQuery
{
	public static boolean isInstanceOf(DesignItem item, String qualifiedClassName)
	{
        synchronized (CMFactory.getLockObject())
		{
        	IDesignModelContext context = item.getContext();

	        IDesignModelInfoIndex designModelInfoIndex = MXMLModel.tempDesignModelInfoIndex;
    		if (designModelInfoIndex == null)
    		{
    			if (context != null && !context.isNull())
    				designModelInfoIndex = context.getDesignModelInfoIndex();
    		}

    		// With no index available the code model is not consulted at all, and the query goes
    		// straight to the hard-coded fallback.
    		if (designModelInfoIndex != null)
            {
    			// A cached Boolean, true or false, is returned directly; null means not yet
    			// computed.
    			Boolean isInstanceOf = designModelInfoIndex.isInstanceOf(item.getName(), qualifiedClassName);
    			if (isInstanceOf != null)
    			{
    				return isInstanceOf;
    			}
    			else
    			{
	        		IClassDefinition c = ClassManager.getClass(item.getName(), context);
	        		if (c != null)
	        		{
	        			// Only answers computed from a found class definition are cached; when no
	        			// class is found, nothing is stored and control falls through to the
	        			// fallback.
	        			isInstanceOf = c.isInstanceOf(qualifiedClassName, CMFactory.getManager().getProjectFor(context.getProject()).getCompilerProject());
	        			
	                	// DesignModel
	            		designModelInfoIndex.setIsInstanceOf(item.getName(), qualifiedClassName, isInstanceOf);

			    		return isInstanceOf;
	        		}
    			}
    		}
		}

        // fall back to hard-coded class info when the code model gives no answer
        if (DesignModelPlugin.isUseHardCoded() && item instanceof IComponentInstance)
            return HardCodedClassInfo.isInstanceOf((IComponentInstance)item, qualifiedClassName);
        
        // Without hard-coded mode, or for items that are not component instances, an unanswered
        // query means false.
        return false;
	}
}
