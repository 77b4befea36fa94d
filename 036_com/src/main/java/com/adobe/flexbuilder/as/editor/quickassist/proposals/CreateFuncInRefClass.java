package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexbuilder.as.editor.quickassist.providers.GenFromUsageUtilities;
import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import org.apache.flex.compiler.constants.INamespaceConstants;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.ILiteralNode;
import org.apache.flex.compiler.tree.as.IMemberAccessExpressionNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IFunctionElement;
import com.adobe.flexide.as.core.document.IFunctionTemplateElement;
import com.adobe.flexide.as.core.document.internal.AfterLastMemberDefinitionLocator;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Quick assist proposal to create an AS function in a referenced class,
 * using argument types from the call-site.
 */
public class CreateFuncInRefClass extends CreateFunctionProposal {

	/**
	 * The AS model for the proposal context
	 */
	private IASModel model;
	
	/**
	 * The document for the proposal context
	 */
    private IDocument document;
	
	/**
	 * The function call node for which we want the function definition.
	 */
	private IFunctionCallNode functionNode;
	
	/**
	 * Flag indicating if the function call is an explicit 
	 * access (i.e. Foo.f()) or not (i.e. f())
	 */
	private boolean isStaticAccess = false;
	
	/**
	 * Argument types evaluated from the call, later used as the
	 * parameter types.
	 */
	private List<String> argTypeList = new ArrayList<String>();

	/**
	 * The class node.
	 */
	private IClassDefinition classNode = null;

	/**
	 * Constructor.
	 * @param viewer	Text viewer instance.
	 * @param offset	Offset which triggered the quick assist.
	 * @param functionNode	Function call expression node.
	 * @param model	The model.
	 * @param classNode	The class node.
	 * @param isStaticAccess	Flag indicating if the function call is an explicit 
	 *          access (i.e. Foo.f()) or not (i.e. f()).
	 */
	public CreateFuncInRefClass(
		ITextViewer viewer, 
		int offset, 
		IFunctionCallNode functionNode,
		IASModel model,
		IClassDefinition classNode,
		boolean isStaticAccess
		) 
	{
		// The argument types are collected by getFuncDisplayName, which the constructor calls.
		// apply relies on argTypeList being filled here.
		super(viewer, offset, functionNode);
		this.functionNode = functionNode;
		this.model = model;
		this.isStaticAccess = isStaticAccess;
		this.classNode = classNode;
		if ( isStaticAccess )
		{
			setDisplayString(QuickAssistMessages.getString(
				"QuickAssist.CreateStaticFuncInRefClass", getFuncDisplayName(), classNode.getBaseName() )); //$NON-NLS-1$
		}
		else
		{
			setDisplayString(QuickAssistMessages.getString(
					"QuickAssist.CreateFuncInRefClass", getFuncDisplayName(), classNode.getBaseName() )); //$NON-NLS-1$
		}
		setAdditionalProposalInfo( QuickAssistMessages.getString("QuickAssist.CreateFuncInRefClassInfo") ); //$NON-NLS-1$
	}

	/**
	 * Returns the function name that is displayed in the list.
	 * @return	Function name that is displayed in the list.
	 */
	private String getFuncDisplayName()
	{
		// Get the name
		//
		String str = functionNode.getFunctionName();
		// For member calls such as Foo.f(), the function name is empty, so the identifier on the
		// right of the dot is used.
		if ( "".equals(str) ) //$NON-NLS-1$
		{
			IExpressionNode exprNode = functionNode.getNameNode();
			if ( exprNode instanceof IMemberAccessExpressionNode )
			{
				IExpressionNode rhs = ((IMemberAccessExpressionNode)exprNode).getRightOperandNode();
				if ( rhs instanceof IIdentifierNode )
				{
					str = ((IIdentifierNode)rhs).getName();
				}
			}
		}
		str += "("; //$NON-NLS-1$
		
		// Get the args
		//
		String strParams = ""; //$NON-NLS-1$
		IExpressionNode[] params = functionNode.getArgumentNodes();
		for ( int i = 0; i < params.length; i ++ )
		{
			IExpressionNode paramNode = params[i];

			// Fix up String, Number types...
			//
			String eval = null;

			// Arguments whose type cannot be evaluated become Object. For example, f("a", x) with
			// x unknown displays as f(String,Object), assuming String is the evaluated type.
			eval = GenFromUsageUtilities.evalExpression(paramNode);
			if ( eval == null )
			{
				eval = IASLanguageConstants.Object;
			}

			// Save off this eval so we can use it later.
			//
			argTypeList.add(eval);
			strParams += eval + ","; //$NON-NLS-1$
		}
		
		if ( !strParams.equalsIgnoreCase("")) //$NON-NLS-1$
		{
			// Chop off the last ','
			// 
			strParams = strParams.substring(0, strParams.length()-1);
		}

		// Name and parameters
		//
		str += strParams;
		
		// Close the paren.
		//
		str += ")"; //$NON-NLS-1$
		return str;
	}
	
	/** 
	 * {@inheritDoc}
	 */
    	@Override
	public void apply(ITextViewer viewer, int offset)
	{
		if ( model == null )
		{
			return;
		}
		else
		{
			ResourceAttributes fileAttributes = 
				model.getIFile().getResourceAttributes();
			
			// A read-only target file is reported to the user and left unchanged.
			if ( fileAttributes.isReadOnly() )
			{
				MessageDialog.openWarning(
					PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
					QuickAssistMessages.getString("QuickAssist.ReadOnlyDialogTitle"), 
					QuickAssistMessages.getString("QuickAssist.ReadOnlyDialogMessage", model.getIFile().getFullPath().toPortableString() )); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}
		
		// The model itself serves as the document to insert into.
		document = model;
		
		IFunctionTemplateElement funcElem = getFunctionElement(model);
		
		// Set the name
		//
        String functionName = functionNode.getFunctionName();
        if ("".equals(functionName)) //$NON-NLS-1$
        {
            IExpressionNode nameNode = functionNode.getNameNode();
            if (nameNode instanceof IMemberAccessExpressionNode)
            {
                IExpressionNode rhsNode = ((IMemberAccessExpressionNode) nameNode).getRightOperandNode();
                if (rhsNode instanceof IIdentifierNode)
                {
                    functionName = ((IIdentifierNode) rhsNode).getName();
                }
            }
        }
		funcElem.setName(functionName);
		funcElem.setNamespace(INamespaceConstants.public_);
		
		// Set the static modifier
		//
		if ( isStaticAccess )
		{
			funcElem.addModifier(ASModifier.STATIC.toString());
		}

		synchronized(CMFactory.getLockObject())
		{
		    // Set the return type
		    //
		    String retType = null;
	        // A call used directly as a statement has no consumer for its value, so the function
	        // returns void.
	        if ( functionNode.getParent() instanceof IScopedNode )
	        {
		    	// If the enclosing node is a scoped node, then we don't have a return type.
		    	//
	            retType = IASLanguageConstants.void_;
	        }
	        else
	        {
		    	// The enclosing node will determine the return type of the function.
		    	//
	            retType = GenFromUsageUtilities.determineIdentifierType(functionNode);
	            // When the call site gives no usable type, the return type falls back to Object.
	            if (retType == null || retType.trim().equals("")) //$NON-NLS-1$
	            {
	                retType = IASLanguageConstants.Object;
	            }
	        }
	        funcElem.setReturnType(retType);
	        
	        // Set the return value
	        //
	        String returnText = GenFromUsageUtilities.getFuncBodyBasedOnRetType(retType);
	        if ( returnText != null )
	        {
	        	funcElem.setBody(returnText);
	        }

	        // Parameters
	        //
	        if (functionNode != null)
	        {		
	        	addParameters(funcElem);
	        }

	        // Insert the function
	        //

	        // get the offset of the first member, or of the class
	        // if it has no members
	        int offsetOfInsertion = 0;
	        // The insertion offset is a fallback start point; AfterLastMemberDefinitionLocator
	        // decides the final place.
	        if (classNode.getNode().getScopedNode().getChildCount() > 0) {
	        	offsetOfInsertion = classNode.getNode().getScopedNode().getChild(0).getStart();
	        }
	        else {
	        	// this is a class with no members
	        	offsetOfInsertion = classNode.getStart();
	        }
	
	        try
	        {
	        	IRegion r = null; 
		        // For MXML documents the MXML insertion is tried first, and the simple class
		        // insertion is used only if it returns null.
		        if (document instanceof MXMLDocument)
		        	
		        {
		            r = ((MXMLDocument)document).insertFunctionTemplate(funcElem, 0, viewer, true, true, 0);
		            if (r == null) 
		            {
		            	r = insertSimpleFunction(model, funcElem, viewer, offsetOfInsertion);
		            }
		        }
		        else
		        {
                	r = insertSimpleFunction(model, funcElem, viewer, offsetOfInsertion);
		        }
	        } 
	    	catch (MalformedTreeException e) 
	    	{
	    		// Insertion failures are only printed; the save step below still runs.
	    		e.printStackTrace();
	    	}
	    	catch (BadLocationException e) 
	    	{
	    		e.printStackTrace();
	    	}
		}
		
        // Save the file
        //
		IEditorInput ei = new FileEditorInput(model.getIFile());
    	DocumentProviderRegistry dpr = DocumentProviderRegistry.getDefault();
		if (dpr!=null)
		{
			IDocumentProvider dp = dpr.getDocumentProvider(ei);
			if (dp!=null)
			{
				IDocument doc = dp.getDocument(ei);
				if (doc!=null && dp.canSaveDocument(ei))
				{
					try {
						dp.saveDocument(new NullProgressMonitor(), ei, doc, false);
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
				else
				{
					// Close the model when the document can't be saved.
					model.close();
				}
			}
		}
	}	
	
    /**
     * Adds a simple function to a class definition
     * @param model The model to insert into.
     * @param funcElem The function element which contains the data to be added. 
     * @param viewer The viewer
     * @param offsetOfInsertion The offset (in the document) where the function is to be inserted.
     * @return the region into which the function was inserted.
     * @throws BadLocationException 
     */ 
    private IRegion insertSimpleFunction(IASModel model, IFunctionTemplateElement funcElem, ITextViewer viewer, int offsetOfInsertion) throws BadLocationException {
    	IRegion functionRegion = null;
    	
    	// nothing to insert into without a class
    	if (classNode==null)
    	{
    		return null;
    	}
    	functionRegion = ((BaseASModel)model).insertFunctionTemplate(funcElem, offsetOfInsertion, new AfterLastMemberDefinitionLocator(classNode), viewer, true, 0);
    	
    	return functionRegion;
    }

 	/**
	 * Add the parameters found in the calling function's arguments to the
	 * function definition element.
	 * @param funcElem			The function definition element.
	 */
	private void addParameters(IFunctionElement funcElem)
	{

		IExpressionNode[] params = functionNode.getArgumentNodes();
		ArrayList<String> usedParamNames = new ArrayList<String>(params.length);
		for(int i = 0; i < params.length; i++)
		{
			IExpressionNode parameter = params[i];
			IDefinition def = ExpressionNodeUtils.getDefinition(parameter);
			
			if ( def == null )
			{
				// Use the identifier's name as the parameter name if possible
				String paramName = null;
				// For arguments with no definition, an identifier keeps its own name; any other
				// expression is named param plus its index.
				if ( parameter instanceof IIdentifierNode )
				{
					paramName = ((IIdentifierNode)parameter).getName();
				}
				else
				{
					// Just go with number
					paramName = "param" + i; //$NON-NLS-1$
				}
				
				// Check to see if this name collides with a previous parameter name,
				// if it does, then add the current index to the
				// end of the parameter name to make a unique parameter name
				if (usedParamNames.contains(paramName))
				{
					paramName = paramName +i;
				}

				// Arguments with no definition always get type Object, even if argTypeList holds
				// another type.
				String typeName = "Object"; //$NON-NLS-1$
				funcElem.addParameter(paramName, typeName);
				usedParamNames.add(paramName);
			}
			else
			{
				// Do the whole mapping.
				if ( parameter instanceof ILiteralNode )
				{
					// literals get a generic parameter name
					String paramName = "param" + i; //$NON-NLS-1$

					String typeName = argTypeList.get(i);
					funcElem.addParameter(paramName, typeName);
					usedParamNames.add(paramName);
				}
				else
				{
					String paramName = def.getBaseName();
					
					// Check to see if this name is a valid AS identifier
					// and if it isn't, then just use the 'param+i' name we have
					// had earlier
					if (!CMFactory.getASIdentifierAnalyzer().isValidIdentifierName(paramName))
					{
						paramName = "param"+i; //$NON-NLS-1$
					}
					
					// Check to see if this name collides with a previous parameter name,
					// if it does, then add the current index to the
					// end of the parameter name to make a unique parameter name
					if (usedParamNames.contains(paramName))
					{
						paramName = paramName +i;
					}
					// A class passed as an argument, such as f(Foo), always gets param plus its
					// index. This overrides both the name and the collision suffix above.
					if ( def instanceof IClassDefinition )
					{
	    				// Class references get a generic parameter name
	    				paramName = "param" +i; //$NON-NLS-1$
					}
					
					String typeName = argTypeList.get(i);
					funcElem.addParameter(paramName, typeName);
					usedParamNames.add(paramName);
				}
			}
		}
	}
	
	@Override
	public Image getImage()
	{
		return FlexImageDatabase.get("private");
	}
}
