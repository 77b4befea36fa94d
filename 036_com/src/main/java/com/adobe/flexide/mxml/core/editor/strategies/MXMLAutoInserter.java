package com.adobe.flexide.mxml.core.editor.strategies;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.ITagConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.common.PrefixMap;
import org.apache.flex.compiler.common.PrefixedXMLName;
import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import org.apache.flex.compiler.mxml.IMXMLTagData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.inserters.AutoInsertData;
import com.adobe.flexide.editorcore.inserters.IAutoInsertData;
import com.adobe.flexide.editorcore.inserters.IAutoInserter;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.HashSet;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;

public class MXMLAutoInserter implements IAutoInserter
{
	private HashSet<String> fExcludeList = new HashSet<String>();

	public MXMLAutoInserter()
	{
		fExcludeList.add(ITypeConstants.String);
		fExcludeList.add(ITypeConstants.Number);
		fExcludeList.add(ITypeConstants.Boolean);
	}

	public IAutoInsertData run(IFlexDocument document, int offset, char triggerChar)
	{
		// Create a new offset info.
		MXMLOffsetInformation info = new MXMLOffsetInformation(offset, (MXMLDocument)document);

		MXMLVersion version = MXMLVersion.CURRENT;

		// If this is a data provider then use the version specified in it
		if (document instanceof IMXMLDataProvider)
		{
			// Get the MXML version to use
			version = ((IMXMLDataProvider)document).getMXMLVersion();
		}

		// Determine the start offset for the tag
		int start = offset;
		if (info.getTagData() != null)
			start = info.getTagData().getStart();

		// Make sure that the cursor even falls within the bounds
		// of the expected end of tag name
		String tagName = info.getTagName();

		// If the tag end does not match, then we're done...
		if (offset < start + tagName.length())
			return null;

		// Create the name that we are completing on
		XMLName name = new PrefixedXMLName(tagName, ((MXMLDocument)document).getPrefixToXmlNamespaceMap());

		// we don't want to continue processing if the tag name length is zero
		if (name.getName().length() == 0)
			return null;

		try
		{
			boolean insertExtraLine = true;
			boolean isScriptInsert = false;

			AutoInsertData data = new AutoInsertData();
			// The inserted text goes after the trigger character at offset, and nothing is
			// replaced.
			data.setOffset(offset + 1);
			data.setReplaceLength(0);

			IPreferenceStore preferenceStore = MXMLCorePlugin.getDefault().getPreferenceStore();

			int lineColumn = document.getStartColumnForLineAtOffset(start);
			int indentSize = FlexProjectCore.getDefault().getEffectiveIndentSize();
			StringBuilder buffer = new StringBuilder();
			// The buffer starts with the trigger character. Every offset worked out from
			// buffer.length() counts it, and the xmlns branch removes it again.
			buffer.append(triggerChar);
			String newLine = document.getLineDelimiter(document.getLineOfOffset(offset));
			if (newLine == null)
			{
				newLine = EditorUtility.getWorkspaceOrSystemLineDelimiter();
			}

			// Special content is only considered for open tags not closed by "/".
			// document.get(offset - 1, 1) throws BadLocationException at offset 0, which ends with
			// null.
			if (info.getTagData() != null && !info.getTagData().isCloseTag()
					// Check that the trigger character is not
					// part of a self closing tag.
					&& !document.get(offset - 1, 1).equals("/"))
			{
				// Style namespaces are only added for MXML 2009 documents. They go into the Style
				// tag body only when it has no source attribute.
				if (version.isEquivalent(MXMLVersion.MXML_2009)
						&& preferenceStore.getBoolean("insertNamespaces")
						&& version.getCoreLanguage().resolveStyle().equals(name))
				{
					// make sure we are doing an <s:Style && that it doesn't have a source attribute
					if (info.getTagData().getRawAttributeValue("source") == null)
					{
						data = createStyleNamespaceInsertData(document, offset, lineColumn, indentSize, newLine, buffer);
						insertExtraLine = false;
						isScriptInsert = false;
					}
				}
				else if (preferenceStore.getBoolean("insertCdata")
						&& version.getCoreLanguage().resolveScript().equals(name))
				{
					// make sure we are doing an <s:Script && that it doesn't have a source attribute
					if (info.getTagData().getRawAttributeValue("source") == null)
					{
						data = createCDATAInsertData(offset, lineColumn, indentSize, newLine, buffer);
						insertExtraLine = false;
						isScriptInsert = true;
					}
				}
				// check and make sure the preference is set and is an xml attribute tag type
				// (e.g. <mx:XML, <mx:request <mx:XMLList)
				else if (preferenceStore.getBoolean("xmlAttrInsert")
						&& (name.getName().equals(ITagConstants.XML) || name.getName().equals("request") //$NON-NLS-1$
								|| name.getName().equals(ITagConstants.XMLList)))
				{
					// make sure the namespace is not defined
					if (info.getTagData().getRawAttributeValue("xmlns") == null)
					{
						// The xmlns attribute is inserted before the '>', so the trigger character
						// is removed and then appended after the attribute.
						buffer.deleteCharAt(0);
						buffer.append(" xmlns=\"\">");
						data.setText(buffer.toString());
						data.setReplaceLength(0);
						data.setOffset(offset + 1);
					}
				}

				// If the user wants us to add CDATA when htmlText is passed and the name of the the tag is htmlText
				else if (preferenceStore.getBoolean("cdataHTMLText")
						&& name.getName().equals("htmlText")) //$NON-NLS-1$
				{
					data = createCDATAInsertData(offset, lineColumn, indentSize, newLine, buffer);
					insertExtraLine = false;
					isScriptInsert = true;
				}
				
				// If we're in an event attribute, then we add CDATA as per the preference
				else if (preferenceStore.getBoolean("insertCdataEvent"))
				{
					synchronized (CMFactory.getLockObject())
					{
						IProject project = CMFactory.getManager().getProjectForDocument(document);

						if (project != null)
						{
							ITagInformationIndex tagIndex = (ITagInformationIndex)project
									.getIndex("tagInfo");

							// Attempt to find out what attribute we came from
							// Try to retrieve the tag info for the xml name
							ITagInformation tagInfo = null;

							if (tagIndex != null && document instanceof IMXMLDataProvider)
							{
								tagInfo = tagIndex.getTagInformation(name, (IMXMLDataProvider)document);

								if (tagInfo == null && info.getTagData() != null)
								{
									IMXMLTagData parent = info.getTagData().getParentTag();

									if (parent != null)
									{
										// Look the name up as an attribute of the parent tag
										XMLName parentName = parent.getXMLName();

										tagInfo = tagIndex.getTagInformation(parentName, (IMXMLDataProvider)document);

										if (tagInfo != null)
										{
											ITagAttribute tagAttribute = tagInfo.getTagAttribute(name.getName());

											if (tagAttribute instanceof ITagEventAttribute)
											{
												data = createCDATAInsertData(offset, lineColumn, indentSize, newLine,
														buffer);
												insertExtraLine = false;
												isScriptInsert = true;
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// The closing tag is added only when the tag being finished is an open tag, isn't
			// self-closed with "/", and has no end tag yet. Any special content built above is
			// kept and the close tag is appended after it.
			if (preferenceStore.getBoolean("insertClose")
					&&
					// Check that the trigger character is not
					// part of a self closing tag.
					!document.get(offset - 1, 1).equals("/") && info.getTagData() != null
					&& !info.getTagData().isCloseTag() && !info.getTagData().hasEndTag())
			{
				boolean addWhitespace = MXMLCorePlugin.getDefault().getPreferenceStore()
						.getBoolean("insertNL");

				// Tags named String, Number or Boolean hold a single inline value, so the close
				// tag goes on the same line.
				if (fExcludeList.contains(name.getName()))
				{
					addWhitespace = false;
					insertExtraLine = false;
				}
				else
				{
					// The property is looked up on the class of the enclosing tag, since a child
					// tag here names a member of its parent's class.
					MXMLTagData tag = info.getContainingTag();

					// Code model lookups happen while holding the shared model lock.
					synchronized (CMFactory.getLockObject())
					{
						IProject project = CMFactory.getManager().getProjectForDocument(document);

						if (project != null && tag != null)
						{
							// Unlike the event check above, the document is cast to
							// IMXMLDataProvider without testing it
							// first.
							ITagInformationIndex tagIndex = (ITagInformationIndex)project
									.getIndex("tagInfo");

							// Try to retrieve the tag info for the xml name
							ITagInformation tagInfo = tagIndex == null ? null : tagIndex.getTagInformation(tag.getName(),
									(IMXMLDataProvider)document);
							if (tagInfo != null)
							{
								IClassDefinition cls = tagInfo.getClassForTag();

								if (cls != null)
								{
									// Get class related to name
									IDefinition def = MemberedDefinitionUtils.getMemberByName(cls, project.getCompilerProject(), name.getName(), new ASDefinitionFilter(
											ASDefinitionFilter.ClassificationValue.VARIABLES,
											ASDefinitionFilter.SearchScopeValue.ALL_SCOPES,
											ASDefinitionFilter.AccessValue.PUBLIC, cls));

									IVariableDefinition var;
									ITypeDefinition varType;
									if (def instanceof IVariableDefinition)
									{
										var = (IVariableDefinition)def;

										varType = var.resolveType(project.getCompilerProject());
										// Child tags that set a property of a simple type (String,
										// Number, Boolean, int, uint) get their close tag inline
										// as well, for example a String property written as a tag.
										if (varType != null
												&& (varType.isInstanceOf(ITypeConstants.String, project.getCompilerProject())
														|| varType.isInstanceOf(ITypeConstants.Number, project.getCompilerProject())
														|| varType.isInstanceOf(ITypeConstants.Boolean, project.getCompilerProject())
														|| varType.isInstanceOf(ITypeConstants._int, project.getCompilerProject()) || varType
														.isInstanceOf(ITypeConstants.uint, project.getCompilerProject())))
										{
											addWhitespace = false;
											insertExtraLine = false;
										}
									}
								}
							}
						}
					}
				}

				// The indented blank line for the body is skipped for CDATA and Style inserts,
				// which already end with their own indented content line.
				if (insertExtraLine && addWhitespace)
				{
					buffer.append(newLine);
					buffer.append(WhitespaceUtility.convertColumnToWhitespace(lineColumn + indentSize));
				}

				// CDATA and Style inserts set their own cursor inside the inserted block, so this
				// default (just after the text built so far) only applies when none was set.
				if (!data.hasCursorOffset())
				{
					data.setCursorOffset(offset + buffer.length());
				}
				// If the insert length is zero we'll need to modify the cursor position
				// because no characters got replaced by the new text.
				if (data.getReplaceLength() == 0)
				{
					data.setCursorOffset(data.getCursorOffset() + 1);
				}

				// The line break before the closing tag is kept for CDATA blocks even when
				// addWhitespace is off, so "]]>" and the close tag sit on separate lines.
				if (addWhitespace || isScriptInsert)
				{
					buffer.append(newLine);
					buffer.append(WhitespaceUtility.convertColumnToWhitespace(lineColumn));
				}

				// MXML 2006 has no state-qualified tags. In later versions a state suffix such as
				// ".over" is repeated on the closing tag.
				if (version.isEquivalent(MXMLVersion.MXML_2006))
				{
					buffer.append("</");
					buffer.append(info.getTagName());
					buffer.append(">");
				}
				else
				{
					MXMLTagData tagData = info.getTagData();
					if (tagData != null && tagData.getStateName().length() > 0)
					{
						buffer.append("</");
						buffer.append(info.getTagName());
						buffer.append(".");
						buffer.append(tagData.getStateName());
						buffer.append(">");
					}
					else
					{
						buffer.append("</");
						buffer.append(info.getTagName());
						buffer.append(">");
					}
				}

				data.setText(buffer.toString());
			}
			else
			{
				// With no closing tag inserted, the buffer is cleared, so whatever was built above
				// (CDATA, namespaces, xmlns) is dropped and nothing is returned.
				buffer = new StringBuilder();

			}

			if (buffer.length() > 0)
			{
				if (!data.hasCursorOffset())
				{
					data.setCursorOffset(offset + buffer.length());
				}
				return data;
			}
			return null;
		}
		catch (BadLocationException localBadLocationException)
		{
		}

		return null;
	}

	private AutoInsertData createCDATAInsertData(int offset, int lineColumn, int indentSize, String newLine,
			StringBuilder buffer)
	{
		/*
		 * Example Code 01: <mx:Script> 02: <![CDATA[ 03: | // Offset 04: ]]> 05: </mx:Script>
		 */
		int cdataCol = lineColumn;
		// Example: with lineColumn 4 and indentSize 4, the CDATA markers go in column 8 when
		// indenting is on (4 when off), and the content line goes in column 12 (or 8).
		if (MXMLCorePlugin.getDefault().getPreferenceStore()
				.getBoolean("mxmlIndentCdata"))
		{
			cdataCol += indentSize;
		}
		String cdataWhitespace = WhitespaceUtility.convertColumnToWhitespace(cdataCol);
		String cdataContentWhitespace = WhitespaceUtility.convertColumnToWhitespace(cdataCol + indentSize);

		buffer.append(newLine);
		buffer.append(cdataWhitespace + "<![CDATA[" + newLine); //$NON-NLS-1$
		buffer.append(cdataContentWhitespace); // <-- Location after insertion
		// The cursor is set right after the content indentation, before the line break and "]]>"
		// are added.
		int selectionOffset = offset + buffer.length();
		buffer.append(newLine);
		buffer.append(cdataWhitespace + "]]>"); //$NON-NLS-1$
		return new AutoInsertData(buffer.toString(), selectionOffset, offset + 1, 0);
	}

	private AutoInsertData createStyleNamespaceInsertData(IFlexDocument document, int offset, int lineColumn,
			int indentSize, String newLine, StringBuilder buffer)
	{

		/*
		 * Example Code 01: <s:Style> 02: | // Offset 03: </s:Style>
		 */

		String indentedWhitespace = WhitespaceUtility.convertColumnToWhitespace(lineColumn + indentSize);
		StringBuilder namespacesStr = new StringBuilder();

		// The cast assumes the document provides MXML data. It is reached only after a version was
		// read from that interface.
		PrefixMap map = ((IMXMLDataProvider)document).getPrefixToXmlNamespaceMap();
		for (String prefix : map.getAllPrefixes())
		{
			String namespace = map.getNamespaceForPrefix(prefix);

			// Language namespaces and null prefixes are skipped. An empty prefix writes
			// "@namespace" followed by the URI as the default namespace.
			if (NamespaceUtils.isLanguageNamespace(namespace) || prefix == null)
				continue;

			namespacesStr.append(indentedWhitespace);
			namespacesStr.append("@namespace ");
			namespacesStr.append(prefix.length() > 0 ? prefix : "");
			namespacesStr.append(" \"");
			namespacesStr.append(namespace);
			namespacesStr.append("\";");
			namespacesStr.append(newLine);
		}

		buffer.append(newLine);
		buffer.append(namespacesStr);
		buffer.append(indentedWhitespace); // cursor here
		int selectionOffset = offset + buffer.length();

		return new AutoInsertData(buffer.toString(), selectionOffset, offset + 1, 0);
	}

	public char[] getTriggerCharacters()
	{
		return new char[] { '>' };
	}
}
