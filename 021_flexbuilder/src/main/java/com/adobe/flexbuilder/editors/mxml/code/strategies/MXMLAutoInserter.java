/*
 * Builds the text that is auto-inserted when '>' closes an MXML start tag: an optional CDATA block
 * or empty xmlns attribute, followed by a matching close tag. run reads the tag at the trigger
 * offset through MXMLOffsetInformation and checks several boolean preferences from the MXML plugin
 * store. It also queries the active code-model project, holding the CMFactory lock, to decide
 * between a CDATA block and an inline close tag. createCDATAInsertData appends into the caller's
 * StringBuffer, so the close tag is added after the CDATA text in the same buffer. The result is
 * returned only when a close tag is added; otherwise run returns null.
 */
package com.adobe.flexbuilder.editors.mxml.code.strategies;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.PrefixedXMLName;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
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
import com.adobe.flexbuilder.editors.common.inserters.AutoInsertData;
import com.adobe.flexbuilder.editors.common.inserters.IAutoInsertData;
import com.adobe.flexbuilder.editors.common.inserters.IAutoInserter;
import com.adobe.flexbuilder.editors.common.strategies.WhitespaceUtility;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.util.HashSet;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class MXMLAutoInserter implements IAutoInserter
{

	public IAutoInsertData run(IDocument document, int offset, char lastTrigger)
	{
		MXMLOffsetInformation mxmlOffsetInformation = new MXMLOffsetInformation(offset, (MXMLDocument)document);

		if(mxmlOffsetInformation == null)
		{
			return null;
		}

		// The tag's start, when known, is used only to find the leading whitespace of the line
		// where the tag begins, so inserted lines line up with the open tag rather than with the
		// '>'.
		int nameStart = offset;

		if(mxmlOffsetInformation.getTagData() != null)
		{
			nameStart = mxmlOffsetInformation.getTagData().getStart();
		}

		XMLName tagName = new PrefixedXMLName(mxmlOffsetInformation.getTagName(), (MXMLDocument)document);

		boolean extraLineNeeded = true;

		// An empty tag name gives nothing to close, so no insertion is made.
		if(tagName.getName().length() == 0)
		{
			return null;
		}

		try
		{
			AutoInsertData data = new AutoInsertData();
			// The offset points at the typed '>', since offset - 1 is checked for '/' below; text
			// goes in just after it and replaces nothing.
			data.setOffset(offset + 1);
			data.setReplaceLength(0);

			IPreferenceStore settings = MXMLPlugin.getDefault().getPreferenceStore();
			boolean isCDataNeeded = false;
			String lineWS = WhitespaceUtility.getLineWhitespace(document, nameStart);
			String indentString = FlexProjectCore.getDefault().getIndentString();

			StringBuffer buf = new StringBuffer();

			// Use the document's line delimiter, falling back to the platform's
			String lineDelimiter = document.getLineDelimiter(document.getLineOfOffset(offset));
			if(lineDelimiter == null)
			{
				lineDelimiter = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// MXML open tags: CDATA sections and xmlns=""
			if(tagName.getXmlNamespace().equals("http://www.adobe.com/2006/mxml"))
			{
				// This applies only to a start tag that is not self-closing, so it is skipped for
				// "</x>" and for "<x/>".
				if(mxmlOffsetInformation.getTagData() != null &&
						!mxmlOffsetInformation.getTagData().isCloseTag() &&
						(!document.get(offset - 1, 1).equals("/")))
				{

					/* If setting for inserting CDATA tag in Script tag is on, and it is a script tag without 
					 * "source" attribute, insert CDATA tag. */
					if (tagName.getName().equals("Script") && settings.getBoolean("insertCdata"))
					{
						// A Script tag with a source attribute takes its code from elsewhere, so
						// no CDATA block is prepared for it.
						if (mxmlOffsetInformation.getTagData().getRawAttributeValue("source") == null)
						{
							data = createCDATAInsertData(offset, lineWS,
		 							indentString, lineDelimiter,
		 							buf); 
							extraLineNeeded = false;
							isCDataNeeded = true;
						}																
					}
					/* If setting for inserting attribute xmlns="" of XML and XMLList and request tag is on,
					 * insert xmlns="" attribute */
					else
					{
						if ((tagName.getName().equals("XML") ||
								tagName.getName().equals("request") ||
								tagName.getName().equals("XMLList")) &&
								settings.getBoolean("xmlAttrInsert"))
						{
							
							// Replacing the single '>' at offset with ` xmlns="">` puts the
							// attribute inside the tag. Because replaceLength becomes 1, the
							// cursor step below does not add its extra 1.
							if(mxmlOffsetInformation.getTagData().getRawAttributeValue("xmlns") == null)
							{
								buf.append(" xmlns=\"\">");
								data.setText(buf.toString());
								data.setReplaceLength(1);
								data.setOffset(offset);
							}
						}
						/* If setting for inserting CDATA in <htmlText> is on, insert CDATA in <htmlText>.*/
						else if(tagName.getName().equals("htmlText") && settings.getBoolean("cdataHTMLText"))
						{
							data = createCDATAInsertData(offset, lineWS,
		 							indentString, lineDelimiter,
		 							buf); 
							extraLineNeeded = false;
							isCDataNeeded = true;
						}
						else
						{
							/* If setting for inserting CDATA in event is on, insert CDATA */
							synchronized (CMFactory.getLockObject())
							{
								IProject codeModelProject = EditorUtility.getActiveCodeModelProject(false);
								
								if(codeModelProject != null)
								{
									// Any tag name that the project's eventAttributes index
									// reports as an event gets a CDATA block when the
									// insertCdataEvent preference is on.
									if (settings.getBoolean("insertCdataEvent") &&
											((IEventAttributeIndex)codeModelProject.getIndex("eventAttributes")).hasEventName(tagName.getName()))
									{
										isCDataNeeded = true;
										data = createCDATAInsertData(offset, lineWS,
					 							indentString, lineDelimiter,
					 							buf); 
										extraLineNeeded = false;
									}													
								}
							}
						}
					}
				}
			}

			// autoinsert the close tag. auto-insert can only occur if:
			// 1. the preference store has auto-insert set to true
			// 2. the previous character is not a forward slash "/"
			// 3. there are no end tags forward in a stack
			if(settings.getBoolean("insertClose") &&
					(!document.get(offset - 1, 1).equals("/")) &&
					mxmlOffsetInformation.getTagData() != null &&
					!mxmlOffsetInformation.getTagData().hasEndTag())
			{
				boolean addLineBreak = MXMLPlugin.getDefault().getPreferenceStore().getBoolean("insertNL");
				
				// String, Number and Boolean tags hold a short value, so their close tag stays on
				// the same line.
				if(fExcludeList.contains(tagName.getName()))
				{
					addLineBreak = false;
					extraLineNeeded = false;
				}
				else
				{
					// If this tag names a public variable of the enclosing tag's class, its
					// resolved type decides the layout. For example, a child tag that resolves to
					// a String property keeps its close tag inline.
					MXMLTagData containerTag = mxmlOffsetInformation.getContainingTag();
					
					synchronized (CMFactory.getLockObject())
					{
						IProject codeModelProject = EditorUtility.getActiveCodeModelProject(false);
						
						if(codeModelProject != null && containerTag != null)
						{
							ITagInformationIndex tagInformationIndex = (ITagInformationIndex)codeModelProject.getIndex("tagInfo");
							
							ITagInformation tagInfo = tagInformationIndex == null ? null : tagInformationIndex.getTagInformation(containerTag.getName(), (IMXMLDataProvider)document);
							
							if(tagInfo != null)
							{
								IClass tagType = tagInfo.getClassForTag();
								
								if(tagType != null)
								{
									IDefinition propertyDefinition = tagType.getMemberByName(tagName.getName(), new ASDefinitionFilter(
																											ASDefinitionFilter.ClassificationValue.VARIABLES, 
																											ASDefinitionFilter.SearchScopeValue.ALL_SCOPES, 
																											ASDefinitionFilter.AccessValue.PUBLIC, 
																											(IASNode)(tagType)));
									
									if(propertyDefinition instanceof IVariable)
									{
										IType variableType = ((IVariable)propertyDefinition).resolveVariableType(new ASDefinitionCache());
										

										if (variableType != null &&
												(variableType.isInstanceOf("String") ||
												variableType.isInstanceOf("Number") ||
												variableType.isInstanceOf("Boolean") ||
												variableType.isInstanceOf("int") ||
												variableType.isInstanceOf("uint")))
										{
											addLineBreak = false;
											extraLineNeeded = false;
										}
									}
								}
							}
						}
					}
				}
				
				if(extraLineNeeded)
				{
					if (addLineBreak)
		 			{
		 				// This adds an empty, indented line for the tag's content, one level
		 				// deeper than the open tag's line.
		 				buf.append(lineDelimiter + lineWS + indentString);
		 			}					
				}
				
				if (!data.hasCursorOffset()) {
					// For example, with lineWS "", indent "\t" and delimiter "\n", buf is "\n\t".
					// The cursor becomes offset + 2, and the step below adds 1, which puts it
					// after the tab.
					data.setCursorOffset(offset + buf.length());
				}

				// The text is inserted at offset + 1, but cursor positions are computed from
				// offset, so 1 is added. This includes the position set by createCDATAInsertData.
				// In the xmlns case the text starts at offset, so nothing is added.
				if (data.getReplaceLength() == 0)
					data.setCursorOffset(data.getCursorOffset() + 1);
				
 				if (addLineBreak || isCDataNeeded)
 				{
 					// Starting a new line with the open tag's whitespace lines the close tag up
 					// with the open tag.
 					buf.append(lineDelimiter + lineWS);
 				}

 				// The raw tag name keeps its prefix, for example "</mx:Box>".
 				buf.append("</" + mxmlOffsetInformation.getTagName() + ">");

				data.setText(buf.toString());
			}
			else
			{
				// An empty buffer makes the length check below fail, so run returns null and any
				// CDATA or xmlns text prepared above is not applied.
				buf = new StringBuffer();
			}
			if(buf.length() > 0)
			{
				// Place the cursor after the inserted text if no position was set yet
				if (!data.hasCursorOffset()) {
					data.setCursorOffset(offset + buf.length());
				}

				return data;
			}
		}
		catch(BadLocationException e)
		{
		}
		// This is reached for an empty result and when reading the document throws
		// BadLocationException.
		return null;

	}

	/**
	 * The caller's buffer is extended in place, so run can append the close tag after "]]>". With
	 * lineWS "", indent "\t" and "\n", the text is "\n\t<![CDATA[\n\t\t\n\t]]>".
	 */
	private AutoInsertData createCDATAInsertData(int offset, String lineWS, String indentString, String lineDelimiter, StringBuffer buf)
	{
		AutoInsertData data;
		
		buf.append(lineDelimiter);
		buf.append(lineWS + indentString + "<![CDATA[");
		buf.append(lineDelimiter + lineWS + indentString);
		buf.append(indentString);
		
		// The cursor goes to the end of the doubly indented line inside the CDATA block. In the
		// example this is offset + 14; run adds 1 when it inserts a close tag.
		int cursorOffset = offset + buf.length();
		
		buf.append(lineDelimiter + lineWS + indentString + "]]>");
		// Like the default data in run, this inserts after the '>' at offset + 1 and replaces
		// nothing.
		data = new AutoInsertData(buf.toString(), cursorOffset, offset + 1, 0);
		
		return data;
	}
	
	public char[] getTriggerCharacters()
	{
		return new char[] {
			'>'
		};
	}

	/**
	 * Holds tag names whose close tag is always placed on the same line with no blank content
	 * line, whatever the insertNL preference says.
	 */
	private HashSet fExcludeList;

	public MXMLAutoInserter()
	{
		fExcludeList = new HashSet();
		fExcludeList.add("String");
		fExcludeList.add("Number");
		fExcludeList.add("Boolean");
		
	}
}
