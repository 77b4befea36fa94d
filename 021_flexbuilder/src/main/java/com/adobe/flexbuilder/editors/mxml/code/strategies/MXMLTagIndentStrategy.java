/*
 * When Enter is pressed in an MXML document, this keeps the new line's indentation. It adds one
 * indent level when the caret is on the same line where the enclosing tag's name starts.
 */
package com.adobe.flexbuilder.editors.mxml.code.strategies;

import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagData;
import com.adobe.flexbuilder.editors.common.strategies.FlexDefaultIndentStrategy;
import com.adobe.flexbuilder.editors.common.strategies.WhitespaceUtility;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;

public class MXMLTagIndentStrategy extends FlexDefaultIndentStrategy
{
	public void customizeDocumentCommand(IDocument document, DocumentCommand command)
	{
		try
		{
			String[] legalLineDelimeters = document.getLegalLineDelimiters();

			for(int i=0; i < legalLineDelimeters.length; i++)
			{
				// Only a command whose text is exactly one of the document's legal line
				// delimiters, such as a single Enter keystroke, is changed. Pasted text passes
				// through unchanged.
				if(legalLineDelimeters[i].equals(command.text))
				{
					String lineWS = WhitespaceUtility.getLineWhitespace(document, command.offset);

					MXMLOffsetInformation mxmlOffsetInformation = new MXMLOffsetInformation(command.offset, (MXMLDocument)document);

					MXMLTagData tagData = mxmlOffsetInformation.getTagData();

					if(tagData != null)
					{
						int tagStart = tagData.getNameStart();

						int tagStartLine = document.getLineOfOffset(tagStart);
						int offsetLine = document.getLineOfOffset(command.offset);

						// For example, pressing Enter inside "\t<mx:Button label=..." on that line
						// gives "\n" + "\t" + the indent string. On later lines of the same tag,
						// only "\t" is kept.
						if(tagStartLine == offsetLine)
						{
							// indent one level deeper
							command.text += lineWS + FlexProjectCore.getDefault().getIndentString();
						}
						else
						{
							// preserve indentation
							command.text += lineWS;
						}
					}
					else
					{
						// preserve indentation
						command.text += lineWS;
					}

					// Stops after the first matching delimiter, so the whitespace is appended only
					// once.
					break;
				}
			}

		}
		catch(BadLocationException e)
		{
		}
	}
}
