package com.adobe.flexbuilder.as.editor.core;

import org.apache.flex.compiler.definitions.IGetterDefinition;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IVariableNode;

import org.apache.flex.compiler.tree.as.IKeywordNode;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.internal.FunctionLocationProcessor;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;

import java.text.MessageFormat;

import org.eclipse.jface.text.BadLocationException;

/**
 * Picks where new code goes relative to an existing member, placing it just after that member's
 * end. For a field, any directly following fields are skipped so the insertion doesn't split a run
 * of variable declarations.
 */
public class AfterMemberDefinitionLocator extends FunctionLocationProcessor
{
    
    private IDefinitionLink fDefinitionLink;
    private String fSignature;
    
    public AfterMemberDefinitionLocator(IDefinition definition)
    {
        // Only the link is kept, not the definition, so the definition is re-resolved at the time
        // of insertion.
        fDefinitionLink = DefinitionLinkFactory.createLink(CodeModelSupport.findCompilerProjectForDefinition(definition), definition);
        // Label for the description text; functions get their argument signature appended, except
        // for a function that reports being both getter and setter.
        fSignature = definition.getBaseName();
        if (definition instanceof IFunctionDefinition)
        {
        	IFunctionDefinition func = (IFunctionDefinition) definition;
        	// Unless the function is both a getter and a setter, include the function's
        	// signature in the dialog text.
        	if (!(func instanceof IGetterDefinition) || !(func instanceof ISetterDefinition))
        	{
                fSignature += ASDefinitionLabelProvider.getArgumentSignature((IFunctionDefinition) definition);
        	} 
        }
    }
    
    public String getDescription()
    {
        return MessageFormat.format(Messages.getString("AfterMemberDefinitionLocator.DESCRIPTION"),fSignature); //$NON-NLS-1$
    }

    public InsertLocation getInsertLocation(IASModel document, int referenceOffset)
    {
        int result = referenceOffset;
        // Resolving the link and walking the model tree are done under the code model's shared
        // lock.
        synchronized(CMFactory.getLockObject())
        {
            IDefinition def = fDefinitionLink.resolveLink();
            if (def != null)
            {
            	// Handle case where adding a sibling variable definition:
            	//	    	 public class X
            	//	    	 {
            	//	    		 private var zoomLow:Number = 0.125;
            	//   			 [SEPARATOR]				<-- location was on this line and would insert new variable in the *middle* of the two variable definitions, an invalid spot.
            	//   			 private var zoomHigh:Number = 256;
            	//	    	 }
            	// If def is a var and there another var defined on the very next line, skip past it to insert a field.
            	if (def instanceof IVariableDefinition && def.getNode() != null)
            	{
            		IVariableNode variable = (IVariableNode) def.getNode();
                	IASNode varsParent = variable.getParent();
                	IASNode[] children = CodeModelSupport.getChildren(varsParent);
                	int i=0;
                	// First, find the index of variable, then search forward until another (non-auto-generated)
                	// variable "word" is not found.
                	for (i=0; i<children.length; i++)
                	{
                		if (variable == children[i])
            				break;
                	}
                	IVariableNode nextVar = variable;
                	// The first loop leaves i at the variable's index, or at children.length if it
                	// is not a child, in which case nextVar stays as the variable itself.
                	if (i < children.length-1)
                	{
                    	for (; i < children.length-1; i++)
                    	{
                    		IASNode next = children[i+1];
                    		// the child can also be a function definition, in which any generated variable 
                    		// will come as previous child and be non-existent.
                    		if (next instanceof IVariableNode)
                    		{
                    			IVariableNode candidate = (IVariableNode) next;
                        		// A sibling whose leading keyword node has start and end of -1 has
                        		// no text in the source, so it is passed over and the search goes
                        		// on to the next child.
                        		IASNode child = candidate.getChild(0);
                        		assert(child instanceof IKeywordNode);
                        		if ((child instanceof IKeywordNode) && child.getStart()==-1 && child.getEnd()==-1)
                        		{
                        			// This one doesn't exist physically, keep looking.
                        			continue;
                        		}
                        		nextVar = candidate;
                    		}
                    		// Stops at the first sibling that is not a variable, or at a variable
                    		// with real source text; nextVar then holds the last variable
                    		// examined that has source text.
                    		break;
                    	}
                	}
                	def = nextVar.getDefinition();
            	}
                // One past the end of the chosen definition. If the link no longer resolves, the
                // caller's reference offset is used unchanged.
                result = def.getEnd() + 1;
            }
        }
        try
        {
            // Moves to the start of the next line when only whitespace lies between. If that
            // fails, the failure is logged and the raw offset is still returned.
            result = ((BasicFlexDocument)document).findStartOfNextLineIfAllWhitespaceBetween(result);
        }
        catch (BadLocationException e)
        {
            ASCorePlugin.log(e.getLocalizedMessage(), e);
        }
        return new InsertLocation(result);
    }
}
