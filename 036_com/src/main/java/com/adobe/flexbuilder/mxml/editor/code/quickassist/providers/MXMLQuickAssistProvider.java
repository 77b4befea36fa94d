/*
 * Provides quick-assist proposals for MXML documents that belong to a file, based on the attribute
 * value at the caret. When the attribute is an event, it proposes generating a handler named by
 * the value. Otherwise it proposes generating a function whose signature comes from
 * ClassDescriptorManager, looked up on the tag's class and then on its ancestors. Proposals are
 * offered only when no definition of that name exists yet. The lookup runs while holding the code
 * model lock, and the results are sorted with the ActionScript quick-assist comparator.
 */
package com.adobe.flexbuilder.mxml.editor.code.quickassist.providers;

import com.adobe.flexbuilder.as.editor.quickassist.providers.ActionScriptQuickAssistProvider;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IEventDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.mxml.editor.code.quickassist.proposals.MXMLEventHandlerProposal;
import com.adobe.flexbuilder.mxml.editor.code.quickassist.proposals.MXMLSpecialFunctionProposal;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.quickassist.IQuickAssistProvider;
import com.adobe.flexide.mxml.core.EventHandlerUtility;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.source.ISourceViewer;

public class MXMLQuickAssistProvider implements IQuickAssistProvider
{
	
	@Override
	public ICompletionProposal[] getProposals(IQuickAssistInvocationContext invocationContext)
	{
		ISourceViewer viewer = invocationContext.getSourceViewer();
		int offset = invocationContext.getOffset();
		
		List<ICompletionProposal> results = new ArrayList<ICompletionProposal>();
		
		// Documents that are not backed by a file get no proposals, and an empty array is
		// returned.
		if (viewer.getDocument() instanceof IFlexDocument && ((IFlexDocument)viewer.getDocument()).getIFile() != null)
		{
			getFunctionProposals(viewer, offset, results);
			Collections.sort(results, new ActionScriptQuickAssistProvider.QuickAssistProposalComparator());
		}
		
		return results.toArray(new ICompletionProposal[results.size()]);
	}

	@Override
	public int getRelevance()
	{
		return 98765;
	}

	@Override
	public boolean hasProposals(IQuickAssistInvocationContext invocationContext) 
	{
		// Reports true for every context; getProposals does the real filtering and may return an
		// empty array.
		return true;
	}
	
	/**
	 * Adds a proposal to generate an event handler or a special function
	 * named by the attribute value at the offset.
	 * 
	 * @param viewer
	 * @param offset
	 * @param results
	 */
	private void getFunctionProposals(ISourceViewer viewer, int offset, List<ICompletionProposal> results) 
	{
		IDocument doc = viewer.getDocument();
		if(!(doc instanceof MXMLDocument))
		{
			return;
		}
		MXMLDocument document = (MXMLDocument)doc;
		// Project, tag index and definition lookups all happen while holding the shared code model
		// lock.
		Object lock = CMFactory.getLockObject();
		synchronized(lock)
		{
			IProject curProj = CMFactory.getManager().getProjectForDocument((IFlexDocument)viewer.getDocument());
			if(curProj == null)
			{
				return;
			}
			
			MXMLOffsetInformation info = new MXMLOffsetInformation(offset, document);
			ITagInformationIndex tagIndex = (ITagInformationIndex)curProj.getIndex("tagInfo"); 
			
			/* The offset is inside the value region (need not lie at the end
			 * of the value region
			 */  
			boolean isInsideAttributeValue = info.isInsideAttributeValue();
			// A caret anywhere inside the value qualifies, not only at its end.
			if (!isInsideAttributeValue)
			{	
				return;
			}
			
			String attrName = info.getAttributeName();
			String tagName = info.getTagName();
			MXMLTagData containingTag = info.getContainingTag();
			// The parent tag's name is passed as well, so that the same tag name can resolve
			// differently depending on where it sits.
			ITagInformation tagInfo = tagIndex.getTagInformation(tagName, (containingTag != null) ? containingTag.getName() : null, document);
			
			if(tagInfo == null)
			{
				return;
			}
			
			ITagAttribute attr = tagInfo.getTagAttribute(attrName);
			
			// Surrounding spaces are trimmed, so " onClick " is handled as "onClick".
			String attrValue = info.getRawAttributeValue().trim();
			if(attr instanceof ITagEventAttribute)
			{
				ITagEventAttribute tagEvent = (ITagEventAttribute)attr;
				
				IEventDefinition eventAttribute = tagEvent.getEventTag();
				if(eventAttribute == null)
				{
					return;
				}
				String eventType = eventAttribute.getTypeAsDisplayString();
				
				boolean setArgs = false;
				String expr = null;
				// A bare identifier such as "onClick" gets "(event)" appended on apply; any other
				// value is passed to isFunction to pull out a function name, and no argument is
				// added.
				if (CMFactory.getASIdentifierAnalyzer().isValidIdentifierName(attrValue))
				{
					expr = attrValue;
					setArgs = true;
				}
				else
				{
					expr = EventHandlerUtility.isFunction(attrValue);
				}
				
				if(expr == null || expr.length() == 0)
				{
					return;
				}
				
				// The existence check uses the caret offset, before offset is moved below.
				if(document.definitionExists(expr, offset)){
					return;
				}
				
				// The proposal offset moves to just past the name: with the value starting at 40
				// and the name "onClick", offset becomes 47.
				offset = info.getTagAttributeData().getValueStart() + expr.length();
				MXMLEventHandlerProposal proposal = new MXMLEventHandlerProposal(viewer, offset);
				proposal.setHandlerName(expr);
				proposal.setEventType(eventType);
				proposal.setAddArgs(setArgs);
				proposal.setRelevance(30);
				proposal.setEventAttributeValueEndOffset(info.getTagAttributeData().getEnd());
				results.add(proposal);
			}
			else
			{
				IClassDefinition iClass = tagInfo.getClassForTag();
				if(iClass == null)
					{
					return;
					}
				
				// Special functions need the whole trimmed value to be a plain identifier; call
				// expressions are not accepted here.
				if(!CMFactory.getASIdentifierAnalyzer().isValidIdentifierName(attrValue)){
					return;
				}
				
				if(document.definitionExists(attrValue, offset)){
					return;
				}
				
				ClassDescriptorManager manager = ClassDescriptorManager.getInstance();
				IClassDescriptor descriptor = manager.getDescriptor(iClass.getQualifiedName());
				
				// If the class itself does not support the property, check for the base classes
				if(descriptor == null || (! descriptor.isValidProperty(attrName)))
				{
					IClassDefinition[] ancestries = iClass.resolveAncestry(curProj.getCompilerProject());
					for(IClassDefinition ancester : ancestries)
					{
						descriptor = manager.getDescriptor(ancester.getQualifiedName());
						if(descriptor != null && descriptor.isValidProperty(attrName))
						{
							// If at least one of the base classes support the property, we break and leave
							// the value of the descriptor assigned to it
							break;
						}
					}
				}	
				
				// Checked again because the loop can end on a null or non-matching descriptor when
				// no ancestor supports the property.
				if(descriptor == null || (! descriptor.isValidProperty(attrName)))
				{
					return;
				}
			
				// Offset is placed just past the name, the same way as for event handlers: value
				// start 40 and "myFunc" give 46.
				offset = info.getTagAttributeData().getValueStart() + attrValue.length();
				MXMLSpecialFunctionProposal proposal = new MXMLSpecialFunctionProposal(viewer, offset, attrValue);
				proposal.setDescriptor(descriptor);
				proposal.setPropertyName(attrName);
				proposal.setRelevance(30);
				results.add(proposal);
			}
		}
	}


}
