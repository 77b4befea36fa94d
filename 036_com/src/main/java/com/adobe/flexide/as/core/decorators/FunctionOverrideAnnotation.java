/*
 * Marks a function that overrides or implements another and, on demand, finds that other function
 * again from the annotation's own position in the active editor. The constructor keeps only the
 * implements flag. getText and gotoDefinition both go through getDefinition. It reads the position
 * from the active editor's annotation model and resolves the function at that offset under the
 * code-model lock.
 */
package com.adobe.flexide.as.core.decorators;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;

public class FunctionOverrideAnnotation extends Annotation
{
	private boolean fImplements;
	
	public FunctionOverrideAnnotation(ITypeDefinition type, IFunctionDefinition func, boolean implements_)
	{
		// Uses the decorator's annotation type id and an empty base text, which getText falls back
		// to when no definition is found.
		super(FunctionOverrideDecorator.OVERRIDE_ANNOTATION, false, "");
		
		fImplements = implements_ ? true : false;
	}
	
	public boolean isOverride() 
	{
		return !fImplements;
	}
	
	public boolean isImplements()
	{
		return fImplements;
	}
	
	@Override
	public String getText() 
	{
		// The definition is resolved through whichever editor is active when the text is asked
		// for.
		IDefinition def = getDefinition();
		
		if (def != null) 
		{
		    synchronized (CMFactory.getManager())
            {				
    			if (fImplements)
    				 return Messages.getString("FunctionOverrideAnnotation.implements") + Platform.getAdapterManager().getAdapter(def, String.class); 
    			else
    			    return Messages.getString("FunctionOverrideAnnotation.overrides") + Platform.getAdapterManager().getAdapter(def, String.class);
            }
		}
		
		return super.getText();
	}	
	
	protected IAnnotationModel getAnnotationModel(IFlexEditor editor) 
	{	
		// Assumes the editor is an AbstractFlexEditor; any other editor fails the cast.
		return ((AbstractFlexEditor) editor).getDocumentProvider().getAnnotationModel(editor.getEditorInput());
	}
	
	/**
	 * 
	 * @return The IDefinition of the function being overridden or implemented (or null)
	 */
	public IDefinition getDefinition() 
	{
		IFlexEditor activeEditor = EditorUtility.getActiveEditor();
		IFlexDocument document = activeEditor.getCurrentActiveDocument();
		IAnnotationModel model = getAnnotationModel(activeEditor);
		// The annotation must be in the active editor's annotation model, or there is no position
		// to resolve from.
		Position pos = model.getPosition(this);
		
		return getDefinition(document, pos);
	}
	
	/**
	 * 
	 * @return The IDefinition of the function being overridden or implemented (or null)
	 */
	public IDefinition getDefinition(IFlexDocument document, Position pos)
	{
		synchronized(CMFactory.getLockObject())
        {
        	if (document instanceof BaseASModel) 
        	{
        		IASNode node = ((BaseASModel) document).getBaseFileNode();
    
        		// Uses one past the annotation's start, which the decorator sets at the start of
        		// the function name, so the lookup lands inside the name.
        		ASOffsetInformation asInfo = new ASOffsetInformation(pos.offset + 1, node);
        		IDefinition function = asInfo.getDefinition();
    			
        		// The implements flag picks which base function to resolve, each time against the
        		// compiler project that owns this function.
        		if (function instanceof IFunctionDefinition) 
        		{
        			if (fImplements) 
        				return ((IFunctionDefinition) function).resolveImplementedFunction(CodeModelSupport.findCompilerProjectForDefinition(((IFunctionDefinition) function)));
        			else
        				return ((IFunctionDefinition) function).resolveOverriddenFunction(CodeModelSupport.findCompilerProjectForDefinition(((IFunctionDefinition) function)));
        		}        		        		
        	}
        	
        	// Non-ActionScript documents and offsets that are not on a function yield null.
        	return null;
        }	    
	}
	
	public void gotoDefinition()
	{ 
		IDefinition def = getDefinition();
		if (def != null)
		{
		    ASDefinition itemToOpen = null;
		    // Only building the wrapper needs the lock; the editor is opened outside it.
		    synchronized (CMFactory.getLockObject())
		    {
		        itemToOpen = new ASDefinition(def);
		    }
		    LookupManager.openDefinitionInEditor(itemToOpen);
		}
	}
}
