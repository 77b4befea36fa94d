/*
 * Decides what to insert after a '>' is typed in an MXML document. The result may be a CDATA
 * block, an empty xmlns attribute or a matching end tag. The answer is returned as an
 * AutoInsertData holding the text, the offset, the replace length and the cursor position. The
 * first branch handles special MXML-namespace tags. The second appends the end tag and decides
 * whether it goes on its own line, using preferences and the code model. Code-model queries are
 * made while holding the CMFactory lock.
 */
package com.adobe.flexbuilder.editors.mxml.code.strategies;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.PrefixedXMLName;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter.AccessValue;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter.ClassificationValue;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter.SearchScopeValue;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.IEventAttributeIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.inserters.AutoInsertData;
import com.adobe.flexbuilder.editors.common.inserters.IAutoInsertData;
import com.adobe.flexbuilder.editors.common.inserters.IAutoInserter;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.util.HashSet;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;

public class MXMLAutoInserter implements IAutoInserter 
{
	
	/**
	 * List of element names that should not ever auto-insert the end-tag.
	 */
	private HashSet fExcludeList = new HashSet();
	
	
	public MXMLAutoInserter()
	{
		fExcludeList.add("String");
		fExcludeList.add("Number");
		fExcludeList.add("Boolean");
	}
		
	/**
	 * Analyze the last opened tag to determine if we should auto-insert the end tag
	 * and place it on a new line.
	 */
	public IAutoInsertData run(IFlexDocument document, int offset, char triggeredCharacter) 
	{		
		// The caller must pass an MXMLDocument; any other IFlexDocument throws ClassCastException
		// here.
		MXMLDocument doc = (MXMLDocument) document;
	
		// Create the mxml offset info object.		
		MXMLOffsetInformation info = new MXMLOffsetInformation(offset, doc);
		if (info == null)
			return null;
		
		// Indentation is taken from the line where the tag starts, not the cursor line, so a tag
		// whose attributes span several lines indents from its opening line.
		int startingTagLocation = offset;

		if (info.getTagData() != null)
			startingTagLocation = info.getTagData().getStart();

		XMLName xmlName = new PrefixedXMLName(info.getTagName(), doc);

		// An unnamed tag gives no insertion.
		if (xmlName.getName().length() == 0)
			return null;

		boolean newlineAfterTag = true;
		boolean isScriptInsert = false;
		AutoInsertData result = null;
		StringBuffer text;
		
		try
		{		
			result = new AutoInsertData();
			// The typed '>' sits at offset (the character before it is checked for '/'), so
			// inserted text normally goes right after it.
			result.setOffset(offset + 1);
			result.setReplaceLength(0);
						
			IPreferenceStore store = MXMLPlugin.getDefault().getPreferenceStore();
									
			String indentString = document.getLineWhitespace(startingTagLocation);
			String indentBuffer = FlexProjectCore.getDefault().getIndentString();
			text = new StringBuffer();
			
			String delimiter = document.getLineDelimiter(document.getLineOfOffset(offset));
			// A document line may report no delimiter; the platform separator is used then.
			if (delimiter == null)
				delimiter = System.getProperty("line.separator", "\n");
						
			// Special handling applies only to open, non-self-closing tags in the MXML 2006
			// namespace.
			if (xmlName.getXmlNamespace().equals("http://www.adobe.com/2006/mxml")	
					&& info.getTagData() != null 
						&& info.getTagData().isCloseTag() == false 
							&& document.get(offset - 1, 1).equals("/") == false)
			{
				if (xmlName.getName().equals("Script") && store.getBoolean("insertCdata"))
				{
					// Check if the script has a source input.
					String sourceValue = info.getTagData().getRawAttributeValue("source");
					
					// A Script tag with a source attribute loads its code from elsewhere, so it
					// gets no CDATA block.
					if (sourceValue == null)
					{
						result = this.createCDATAInsertData(offset, indentString, indentBuffer, delimiter, text);
						newlineAfterTag = false;
						isScriptInsert = true;
					}
				}	
				else if ((xmlName.getName().equals("XML") 
							|| xmlName.getName().equals("request") 
								|| xmlName.getName().equals("XMLList")) 
									&& store.getBoolean("xmlAttrInsert"))
				{
					String value = info.getTagData().getRawAttributeValue("xmlns");					
					
					if (value == null)
					{
						// Replaces the typed '>' itself (offset, length 1) with the attribute plus
						// a new '>'. The end tag added below then follows it.
						text.append(" xmlns=\"\">");
						result.setText(text.toString());					
						result.setReplaceLength(1);
						result.setOffset(offset);
					}
				}
				else if (xmlName.getName().equals("htmlText") && store.getBoolean("cdataHTMLText"))
				{
					result = this.createCDATAInsertData(offset, indentString, indentBuffer, delimiter, text);
					newlineAfterTag = false;
					isScriptInsert = true;
				}
				else
				{
					synchronized (CMFactory.getLockObject()) 
					{
						IProject project = EditorUtility.getActiveCodeModelProject(false);
						
						if (project != null && store.getBoolean("insertCdataEvent"))
						{
							// A tag named after an event in the project's event index holds
							// handler code, so it gets a CDATA block like Script.
							IEventAttributeIndex index = (IEventAttributeIndex) project.getIndex("eventAttributes");
							if (index.hasEventName(xmlName.getName()))
							{
								result = this.createCDATAInsertData(offset, indentString, indentBuffer, delimiter, text);
								newlineAfterTag = false;
								isScriptInsert = true;
							}						
						}
					}
				}
			}
		
			// The end tag is added only when the tag is open and not self-closing, and has no end
			// tag yet.
			if (store.getBoolean("insertClose") 
					&& document.get(offset - 1, 1).equals("/") == false 
						&& info.getTagData() != null 
							&& info.getTagData().hasEndTag() == false)
			{				
				boolean addNewline = MXMLPlugin.getDefault().getPreferenceStore().getBoolean("insertNL");

				// Tags named String, Number or Boolean keep the end tag on the same line, for
				// example <String></String>.
				if (fExcludeList.contains(xmlName.getName()))
				{
					addNewline = false;
					newlineAfterTag = false;					
				}
				else
				{					
					// If the enclosing tag's class has a public variable named like this tag, with
					// a String, Number, Boolean, int or uint type, the value stays inline.
					MXMLTagData parentTag = info.getContainingTag();
					
					synchronized (CMFactory.getLockObject())
					{
						// Get the active CodeModel project
						IProject project = EditorUtility.getActiveCodeModelProject(false);
						if (project != null)
						{
							if (parentTag != null)
							{
								ITagInformationIndex index = (ITagInformationIndex) project.getIndex("tagInfo");
								
								ITagInformation tagInfo = index == null ? null : index.getTagInformation(parentTag.getName(), (IMXMLDataProvider) doc);
								if (tagInfo != null)
								{
									IClass iclass  = tagInfo.getClassForTag();
									if (iclass != null)
									{					
										ASDefinitionFilter filter = new ASDefinitionFilter(
												ClassificationValue.VARIABLES, SearchScopeValue.ALL_SCOPES,
												AccessValue.PUBLIC, (IASNode) iclass);
										IDefinition definition = iclass.getMemberByName(xmlName.getName(), filter);
										
										if (definition instanceof IVariable)
										{
											IType type = ((IVariable) definition).resolveVariableType(new ASDefinitionCache());
											
											if (type != null && (type.isInstanceOf("String") 
													|| type.isInstanceOf("Number") 
													|| type.isInstanceOf("Boolean")
													|| type.isInstanceOf("int") 
													|| type.isInstanceOf("uint")))
											{											
												addNewline = false;
												newlineAfterTag = false;
											}
										}
									}
								}
							}
						}
					}			
				}					
			
				// Example: with delimiter "\n", empty indent and a tab as indent unit, "\n\t" is
				// added here. The cursor becomes offset+2+1 = offset+3, after the tab. The end tag
				// is then placed on the next line.
				if (newlineAfterTag && addNewline)
				{					
					text.append(delimiter + indentString + indentBuffer);					
				}
	
				// CDATA results already carry a cursor inside the block; only other cases put it
				// at the end of the text built so far.
				if (result.hasCursorOffset() == false) 
					result.setCursorOffset(offset + text.length());
		
				// With replace length 0 the text is inserted at offset+1, so the cursor moves one
				// more. The xmlns case starts at offset and needs no shift.
				if(result.getReplaceLength() == 0)
					result.setCursorOffset(result.getCursorOffset() + 1);
	
				// Puts the end tag on its own line, at the opening tag's indentation.
				if (addNewline || isScriptInsert)
					text.append(delimiter + indentString);
					
				// Uses the tag name as typed, prefix included, so the end tag matches the opening
				// tag.
				text.append("</" + info.getTagName() + ">");    
				result.setText(text.toString());
			} 
			else
			{
				// When no end tag is added, all text built above is dropped, including any CDATA
				// or xmlns text, and the method returns null.
				text = new StringBuffer();
			}
			
		}
		catch(BadLocationException e)
		{
			// An offset outside the document gives no insertion instead of an exception.
			return null;
		}
	
		if(text.length() <= 0) 
			return null;
	
		if (result.hasCursorOffset() == false) 
			result.setCursorOffset(offset + text.length());
		
		return result;
	}
	
	/**
	 * Create an AutoInsertData object that wraps the insertion in a CDATA block
	 * and places the cursor inside it.
	 */
	private AutoInsertData createCDATAInsertData(int offset, String indentString, String indentBuffer, String delimiter, StringBuffer text)
	{				
		text.append(delimiter);						
		text.append(indentString + indentBuffer + "<![CDATA[");					
		text.append(delimiter + indentString +indentBuffer);					
		text.append(indentBuffer);					
		// Example: delimiter "\n", empty indent and a tab as indent unit give
		// "\n\t<![CDATA[\n\t\t" (14 characters), so the cursor is offset+14. run then adds 1
		// because the insertion starts at offset+1.
		int cursorOffset = offset + text.length();										
		text.append(delimiter + indentString +indentBuffer + "]]>");
		AutoInsertData result = new AutoInsertData(text.toString(), cursorOffset, offset + 1, 0);
		return result;
	}

	public char[] getTriggerCharacters() 
	{
		// Only '>' triggers run, which is why run treats the character at offset as the
		// just-closed tag.
		return new char[] { '>' };
	}	
}
