/*
 * Builds an event handler method for an event-listener call and inserts it into the edited
 * document. The first argument of the call node gives the event name, either as a string literal
 * or as a constant whose initial value resolves to a string. The event type comes from the tag
 * index entry for the source class. If that fails, it comes from the event definitions on the
 * source class and its base classes, and it falls back to flash.events.Event. The handler name and
 * source class are set through their setters before apply runs, which then does all its work under
 * the shared CMFactory lock.
 */
package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import org.apache.flex.compiler.tree.as.IFunctionNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import org.apache.flex.compiler.constants.IASKeywordConstants;
import org.apache.flex.compiler.constants.INamespaceConstants;
import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;
import org.apache.flex.compiler.tree.as.ILiteralNode;
import org.apache.flex.compiler.tree.as.IMemberAccessExpressionNode;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.document.IFunctionTemplateElement;
import com.adobe.flexide.as.core.document.internal.AfterCurrentMethodInserLocationProcessor;
import com.adobe.flexide.as.core.document.internal.AfterLastMethodLocationProcessor;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.mxml.core.EventHandlerUtility;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MalformedTreeException;

/** 
* Quick assist proposal for creating an event handler.
*/
public class EventHandlerProposal extends QuickAssistProposal
{
	//--------------------------------------------------------------------------
	//
	//  Constructor
	//
	//--------------------------------------------------------------------------
	/**
	 * Constructor
	 * @param offset
	 * @param functionCallExpression 
	 */
	public EventHandlerProposal(ITextViewer viewer, int offset, IFunctionCallNode functionCallExpression)
	{
		// The call node is kept for apply, which reads its first argument and its position in the
		// tree.
		super(viewer, offset);
		setDisplayString(QuickAssistMessages.getString("QuickAssist.GenerateEventHandler")); //$NON-NLS-1$
		setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.GenerateEventHandlerInfo")); //$NON-NLS-1$
		fFunctionCallExpression = functionCallExpression;
	}
	
	//--------------------------------------------------------------------------
	//
	//  Properties
	//
	//--------------------------------------------------------------------------	
	@Override
	public Image getImage()
	{
		return FlexImageDatabase.get( "protected" ); //$NON-NLS-1$
	}

	//--------------------------------------------------------------------------
	//
	//  Methods
	//
	//--------------------------------------------------------------------------
	/**
	 * Generates the event handler function and inserts it into the document.
	 */
	public void apply(ITextViewer viewer, int offset)
	{
		// Code-model lookups and the document insertion both run inside the shared CMFactory lock,
		// the same lock LinkedRenameProposal takes for its index search.
		synchronized (CMFactory.getLockObject())
		{
			IExpressionNode[] parameters = fFunctionCallExpression.getArgumentNodes();
            String eventName = null;
            // Literal case: the substring drops the first and last characters, so a ten-character
            // value of click wrapped in quotes becomes the five-character click.
            if( parameters[0] instanceof ILiteralNode )
            {
            	eventName = ((ILiteralNode)parameters[0]).getValue(true);
            	eventName = eventName.substring(1,eventName.length()-1);
            }
            else if ( parameters[0] instanceof IMemberAccessExpressionNode )
            {
            	IMemberAccessExpressionNode exprNode = (IMemberAccessExpressionNode)parameters[0];
            	IDefinition definition = ExpressionNodeUtils.getDefinition(exprNode);
            	if( definition instanceof IVariableDefinition )
            	{
            		IVariableDefinition variable = (IVariableDefinition)definition;
            		Object value = variable.resolveInitialValue(CodeModelSupport.findCompilerProjectForDefinition(variable));
            		if (value != null  && value instanceof String)
            			eventName = (String)value;

            	}
            }
    		String eventType = null;
            
			// With no event name both lookups are skipped and the default type below is used.
			if( eventName != null )
			{
	            IEventDefinition eventTag = null;
	            
		    	// The viewer's document is cast to IDocumentSpecification to find its project, and
		    	// the tag index is fetched from that project by key.
		    	IProject curProj = CMFactory.getManager().getProjectForDocument((IDocumentSpecification) viewer.getDocument() ); 
	            ITagInformationIndex tagIndex = (ITagInformationIndex) curProj.getIndex("tagInfo"); //$NON-NLS-1$
	
	            boolean foundAttribute = false;
	            // If the project has no tag index, neither the attribute search nor the metadata
	            // search runs, so the type falls back to the default.
	            if( tagIndex != null )
	            {
	            	// try to interpret event as an attribute  
	            	// we won't be able to do this if the event handle is created using metatags
	            	//
	            	XMLName[] tagNames = tagIndex.getTagsForClass(getSourceClass());
	            	// Only the first tag registered for the source class is consulted.
	            	if( tagNames.length > 0 )
	            	{
		            	ITagInformation tagInfo = tagIndex.getTagInformation(tagNames[0], new DefaultMXMLProvider(curProj));
		                ITagAttribute attribute = tagInfo.getTagAttribute(eventName);
		                // Only an event attribute counts; a non-event attribute with the same name
		                // leaves foundAttribute false, so the metadata search runs instead.
		                if( attribute instanceof ITagEventAttribute )
		                {
		                	foundAttribute = true;
		                    eventTag = ((ITagEventAttribute) attribute).getEventTag();
		                    eventType = eventTag.getTypeAsDisplayString();
		                }
	            	}
	            	
	            	// try to find the event in the metatags
	            	//
	            	if( !foundAttribute )
	            	{
		            	RecursionGuard guard = new RecursionGuard();
		            	IClassDefinition sourceClass = getSourceClass();
	            		boolean found = false;
	            		// The do-while checks the source class itself first, so getSourceClass
	            		// must not be null. It then moves to each resolved base class until a
	            		// match is found or no base class resolves. For example, an event declared
	            		// only on the parent class is found on the second pass.
	            		do
	            		{
	            			IEventDefinition[] metaTags = sourceClass.getEventDefinitions(CodeModelSupport.findCompilerProjectForDefinition(sourceClass).getWorkspace());
	            			if (metaTags != null)
	            			{
	            				IEventDefinition[] names = metaTags;

	            				if (names != null)
	            				{
	            					for (int i = 0; i < names.length; i++)
	            					{
	            						// Names are compared with equals, so the match is exact
	            						// and case-sensitive.
	            						if(names[i] instanceof IEventDefinition && names[i].getBaseName().equals(eventName))
	            						{
	            							eventTag = names[i];
	            							eventType = eventTag.getTypeAsDisplayString();
	            							found = true;
	            							break;
	            						}
	            					}
	            				}
	            			}
	            			sourceClass = sourceClass.resolveBaseClass(CodeModelSupport.findCompilerProjectForDefinition(sourceClass));
	            		}
	            		while(!found && sourceClass!=null);
	            	}
	            }
			}

            // if the event type is null we will use the base Event class
            if (eventType == null)
            	eventType = "flash.events.Event";

			// The handler name is used as the function name and as the length of the method_name
			// position below.
			String name = getHandlerName();

			IDocument doc = viewer.getDocument();
			BaseASModel document = (BaseASModel) doc;
			// The function template is created by this template id. It is made protected, returns
			// void and takes one parameter named event of the resolved type.
			IFunctionTemplateElement functionElement = document.createFunctionTemplateElement("com.adobe.flexide.as.core.codetemplates.generated.event_handler"); //$NON-NLS-1$
			functionElement.setNamespace(INamespaceConstants.protected_);
			functionElement.setName(name);
			functionElement.addParameter("event",eventType);//$NON-NLS-1$
			functionElement.setReturnType(IASKeywordConstants.VOID);
			String comment = "// TODO Auto-generated method stub";
			functionElement.setComment(comment);
			
			// figure out if we are inside a static function
			IASNode function = fFunctionCallExpression.getAncestorOfType(IFunctionNode.class);
			// Climbs to the outermost enclosing function, so a closure nested inside a static
			// method still produces a static handler; a call outside any function leaves function
			// null and the handler non-static.
			while( function!=null )
			{
				if( function.getAncestorOfType(IFunctionNode.class) == null )
					break;
				function = function.getAncestorOfType(IFunctionNode.class);
			}
			
			if( function!=null && ((IFunctionNode)function).hasModifier(ASModifier.STATIC) )
				functionElement.addModifier(IASKeywordConstants.STATIC);
			
			try
			{            
				IRegion region = null;
				// The method_name position starts at the adjusted offset and spans the handler
				// name, e.g. offset 120 and name onClick give a region of length 7.
				int adjustOffset = EventHandlerUtility.adjustOffset(document, offset);
				Position position = new Position(adjustOffset, name.length());
				functionElement.addPosition("method_name", position); //$NON-NLS-1$

                // Going through Object lets the instanceof check and the cast compile even though
                // BaseASModel and MXMLDocument are treated as unrelated types.
                if( (Object)document instanceof MXMLDocument )
                {
                    int eventOffset = EventHandlerUtility.findEventOffset(document, adjustOffset, name.length());
                    position = new Position(eventOffset, 5);
                
                    // Try to insert after the current method, otherwise insert at end.
					region = ((MXMLDocument)(Object)document).insertFunctionTemplate(functionElement, fFunctionCallExpression.getStart(), viewer, false, false, offset);
                	if (region == null)
                	{
                		region = document.insertFunctionTemplate(functionElement, offset, new AfterLastMethodLocationProcessor(), viewer, false, offset);
                	}
                }
                else
                {
                	// always insert after the current method
                	region = document.insertFunctionTemplate(functionElement, offset, new AfterCurrentMethodInserLocationProcessor(), viewer, false, offset);
                }
             }
			catch (MalformedTreeException e)
			{
				// A MalformedTreeException is logged and not rethrown, so apply returns normally.
				GlobalLog.log(e.getLocalizedMessage(), e);
			}
		}
	}
	
	/**
	 * Must be set before apply, which uses it as the generated function's name.
	 */
	public String getHandlerName()
	{
		return fHandlerName;
	}

	public void setHandlerName(String handlerName)
	{
		fHandlerName = handlerName;
	}	
	
	/**
	 * Must be set before apply; both event-type lookups start from this class.
	 */
	public void setSourceClass(IClassDefinition sourceClass)
	{
		fSourceClass = sourceClass;
	}

	public IClassDefinition getSourceClass()
	{
		return fSourceClass;
	}	
    
    //--------------------------------------------------------------------------
    //
    //  Variables
    //
    //--------------------------------------------------------------------------
    
    /**
     * The name of the event handler to generate.
     */
    private String fHandlerName;
    private IClassDefinition fSourceClass;
    /**
     * Set once by the constructor; apply reads its arguments, start offset and enclosing
     * functions.
     */
    private IFunctionCallNode fFunctionCallExpression;
}
