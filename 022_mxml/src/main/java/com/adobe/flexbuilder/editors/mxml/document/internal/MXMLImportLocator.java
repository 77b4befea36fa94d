/*
 * Finds where a new import goes in the MXML file shown by the active MXML editor.
 * getInsertLocation syncs the model to the source and works out the scope that holds the reference
 * offset. It prefers a non-empty Script tag in that scope containing the offset, then any
 * non-empty Script tag in the same scope, and otherwise creates a new Script tag. build turns the
 * chosen tag into an offset just past its open tag, or past its CDATA start. connect must run
 * first because scope lookup reads fModel. Every failure returns a location at -1.
 */
package com.adobe.flexbuilder.editors.mxml.document.internal;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IASScope;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IComponentScopeNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.editors.actionscript.document.IASModel;
import com.adobe.flexbuilder.editors.actionscript.document.ILocationProcessor;
import com.adobe.flexbuilder.editors.actionscript.document.InsertLocation;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;

public class MXMLImportLocator implements ILocationProcessor
{
	IASModel fModel;
	
	public void connect(IASModel document)
	{
		fModel = document;
	}

	
	public InsertLocation getInsertLocation(int referenceOffset)
	{
		MXMLImportLocation location = new MXMLImportLocation(-1);
		//work on MXML files
	 	IFlexEditor editor = EditorUtility.getActiveEditor();
	 	if(editor instanceof MXMLEditor)
	 	{
	 		try
			{
				final IMXMLModel model = ((MXMLEditor) editor).getModel();
				model.getTextProvider().syncToSource();
				// An invalid model returns the -1 location, which makes MXMLImportElement report
				// the error on the status line.
				if (!model.isValid())
					return location; //cannot modify model with invalid text
				IASScope scope = getImportScopeForLocation(referenceOffset);
				//	look for an mx:Script tag that we can put this import into
				XMLName fullName = new XMLName("http://www.adobe.com/2006/mxml", "Script");
				Collection scriptTags = model.findElementsByName(fullName);
				if (scriptTags.size() > 0)
				{
					Iterator iter = scriptTags.iterator();
					IMXMLItem scriptNode = null;
					boolean matchedAnyOffset = false;
					
					// first look for a non-empty mx:Script tag containing the reference offset
					while (iter.hasNext())
					{
						scriptNode = (IMXMLItem) iter.next();
						int offset = scriptNode.getOffset();
						int length = scriptNode.getLength();
							
						// Both ends are inclusive, so an offset exactly at the end of a Script tag
						// still counts as inside it.
						if (offset <= referenceOffset && (offset + length) >= referenceOffset)
						{
							IASScope s = getImportScopeForLocation(offset);
							// Requiring the same scope keeps an import from landing in a Script
							// tag of a different component than the reference offset.
							if (scope.equals(s) && isNotEmptyTag(scriptNode))
							{
								matchedAnyOffset = true;
								break;
							}
						}
					}
					
					if (matchedAnyOffset)
						return build(scriptNode);
						
					// Search for the next mx:Script tag in the same scope (ie, don't cross component boundaries)
					iter = scriptTags.iterator();
					while (iter.hasNext())
					{
						scriptNode = (IMXMLItem) iter.next();
						int offset = scriptNode.getOffset();
						IASScope s = getImportScopeForLocation(offset);
						if (scope.equals(s) && isNotEmptyTag(scriptNode))
							return build(scriptNode);
					}
	
				}			
				
				//	no usable mx:Script tag: create a new one under the insertion tag
				ITag insertionTag = getTagForNewScriptTag(referenceOffset, model);
				if (insertionTag == null)
				{
					return location;
				}
				ITag  tag = insertionTag.newChildTag(fullName, new DesignModelSelection(insertionTag, false), 2);
				return build((IMXMLItem)tag);
				
	
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return location;
			}
	 	}
	 	else
	 		return location;
	}
	
	static Class componentScopeNodeClass;
	static Class classNodeClass;
	static Class scopedNodeClass;
	
	/** Returns the IASScope we'll add the import list to, given the <param>present</param> location */
	private IASScope getImportScopeForLocation(int offset)
	{
		IScopedNode result = null;
		IASNode node = new ASOffsetInformation(offset, this.fModel.getBaseFileNode()).getContainingNode();
		
		// use the enclosing component scope if there is one
		if (node instanceof IComponentScopeNode)
			result = (IScopedNode) node;
		else {
            Class componentScopeClass = componentScopeNodeClass;
        	if (componentScopeClass == null)
        		try {
        			componentScopeClass = Class.forName("com.adobe.flexbuilder.codemodel.tree.IComponentScopeNode");
        		} catch (ClassNotFoundException e) {
        			throw new NoClassDefFoundError(e.getMessage());
        		}
        	componentScopeNodeClass = componentScopeClass;
			result = (IScopedNode) node.getAncestorOfType(componentScopeClass);
		}
			
		if(result != null)
			return result.getScope();
			
		// otherwise climb to the outermost class and use the scoped node enclosing it
		IASNode lastNode = null, ancestorNode = node;
		do{
			// When the loop ends, lastNode is the outermost class ancestor, or the starting node
			// if it has none.
			lastNode = ancestorNode;
            Class classNode = classNodeClass;
        	if (classNode == null)
        		try {
        			classNode = Class.forName("com.adobe.flexbuilder.codemodel.definitions.IClass");
        		} catch (ClassNotFoundException e) {
        			throw new NoClassDefFoundError(e.getMessage());
        		}
        	classNodeClass = classNode;
			ancestorNode = ancestorNode.getAncestorOfType(classNode);
			if (ancestorNode == null)
			{
				Class scopedNode = scopedNodeClass;
	        	if (scopedNode == null)
	        		try {
	        			scopedNode = Class.forName("com.adobe.flexbuilder.codemodel.tree.IScopedNode");
	        		} catch (ClassNotFoundException e) {
	        			throw new NoClassDefFoundError(e.getMessage());
	        		}
	        	scopedNodeClass = scopedNode;
				result = (IScopedNode) lastNode.getAncestorOfType((Class) scopedNode);
				break;
			}
		} while (true);
		
		return result.getScope();
	}
	
	private ITag getTagForNewScriptTag(int offset, IMXMLModel model)
	{
		IMXMLModel baseModel = model;
		// A stateful model is swapped for its base model, so the new tag goes into the base
		// document.
		if (model instanceof IStatefulMXMLModel)
			baseModel = ((IStatefulMXMLModel)model).getBaseModel();
		
		XMLName mxComponent = new XMLName("http://www.adobe.com/2006/mxml", "Component");
		DesignModelSelection sel = baseModel.findSelection(offset, offset);
		IDesignItem searchItem = sel.getParent();
		if (searchItem == null)
			searchItem = (IDesignItem)sel.getFirstElement();

		
		// Climbs until the item's parent is the document root or an mx:Component tag. The new
		// Script tag then sits in the top-level tag of the file or of that inline component.
		while (searchItem.getParentItem() != null && !searchItem.getParentItem().getName().equals(mxComponent))
		{
			searchItem = searchItem.getParentItem();
		}
		
		if (searchItem instanceof IMXMLItem)
			return ((IMXMLItem)searchItem).getTag();
		return null;
	}

	
//	 build an MXMLImportLocation out of this node and return it
	private InsertLocation build(IMXMLItem tag)
    {
		// The offset is just past the open tag: a tag at 40 whose open range is 40..52 gives 40 +
		// 12 + 1 = 53.
		MXMLImportLocation loc = new MXMLImportLocation( tag.getOffset() + tag.getTag().getOpenRange().getLast() - tag.getTag().getOpenRange().getFirst() + 1);
		try
		{
			// The body is the text between the open tag's end and the close tag's start. A body
			// starting with "\n<![CDATA[" gives a match end of 10, which moves the offset from 53
			// to 63.
			String string = fModel.get(tag.getTag().getOpenRange().getLast() + 1, tag.getTag().getCloseRange().getFirst() - tag.getTag().getOpenRange().getLast() - 1);
			//		if the tag body has a CDATA section, insert after its start
			Pattern emptyCdata = Pattern.compile("<!\\[CDATA\\["); //$NON-NLS-1$
			Matcher matcher = emptyCdata.matcher(string);
			if (matcher.find())
			{
				loc.setOffset(loc.getOffset() + matcher.end());
				loc.setHasCDATA(true);
			}
		}
		catch (BadLocationException e)
		{
		}
		return loc;

	}

	/**
	 * A tag whose close range starts where its open range starts has no separate closing tag, so
	 * it has no body to hold an import.
	 */
	private boolean isNotEmptyTag(IMXMLItem scriptNode)
	{
		ITag sTag = scriptNode.getTag();
		 if(sTag.getCloseRange().getFirst() != sTag.getOpenRange().getFirst())
			 return true;
		return false;
	}


}
