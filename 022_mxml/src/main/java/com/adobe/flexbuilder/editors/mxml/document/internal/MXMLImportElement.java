/*
 * Formats an import statement for the offset an MXMLImportLocation gives. It indents the statement
 * one unit deeper than that line and, if the preference asks for it, wraps it in a new CDATA
 * block. When no location was found (offset -1), it returns an empty string and may put an error
 * on the status line instead.
 */
package com.adobe.flexbuilder.editors.mxml.document.internal;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.editors.actionscript.document.InsertLocation;
import com.adobe.flexbuilder.editors.actionscript.document.internal.ImportElement;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.text.BadLocationException;

public class MXMLImportElement extends ImportElement
{
	public String generate(IFlexDocument doc, InsertLocation offset)
	{
		if (offset.getOffset() != -1) {
			try
			{
				if( offset instanceof MXMLImportLocation)
				{
					int insertionOffset = offset.getOffset();
					// The inserted lines reuse the indentation and line delimiter of the line at
					// the insertion point. They fall back to the system line separator, then to
					// "\n".
					String spacing = doc.getLineWhitespace(insertionOffset);
					int line = doc.getLineOfOffset(insertionOffset);
					String die = doc.getLineDelimiter(line);
					if (die == null)
						die = System.getProperty("line.separator", "\n");
					// A package prefix becomes a wildcard import, so "mx.controls." becomes
					// "mx.controls.*".
					if (fStatement.charAt(fStatement.length()-1) == '.')
						fStatement = fStatement + "*";
					StringBuffer output = new StringBuffer();
					// The Script body has no CDATA yet and the "insertCdata" preference is on, so
					// a new CDATA block is written. The statement sits two indent units in from
					// the line, and the final delimiter plus the original indent line up whatever
					// text follows the insertion point.
					if (!((MXMLImportLocation) offset).hasCDATA() && MXMLPlugin.getDefault().getPreferenceStore().getBoolean("insertCdata"))
					{
						String currentIndent = spacing;
						spacing += FlexProjectCore.getDefault().getIndentString();
						output.append(die);
						output.append(spacing);
						output.append("<![CDATA[");
						output.append(die);
						output.append(spacing);
						output.append(FlexProjectCore.getDefault().getIndentString());
						output.append(fStatement);
						output.append(die);
						output.append(spacing);
						output.append("]]>");
						output.append(die);
						output.append(currentIndent);
					}
					else
					{
						output.append(die);
						output.append(spacing);
						output.append(FlexProjectCore.getDefault().getIndentString());
						output.append(fStatement);
						// With a CDATA section already present, the offset sits just after
						// "<![CDATA[", so only a new line and the statement are added. Without
						// one, a trailing line break keeps the following text on its own line.
						if (!((MXMLImportLocation) offset).hasCDATA())
						{
							output.append(die);
							output.append(spacing);
						}
					}
					return output.toString();
				}
			}
			catch (BadLocationException e)
			{
			}
			// A location of another type, or an out-of-range offset, inserts nothing.
			return "";
		}
		else
		{// no insert location: report an invalid document on the status line
		 	IFlexEditor editor = EditorUtility.getActiveEditor();
		 	if(editor instanceof MXMLEditor)
		 	{
		 		
		 		try
				{
					final IMXMLModel model = ((MXMLEditor) editor).getModel();
					
					// The error is shown only while the active editor's model is invalid. The
					// listener clears it at the first change that makes the model valid and then
					// removes itself, so it fires at most once.
					if(!model.isValid())
					{
						final IStatusLineManager manager = EditorUtility.getActiveEditor().getEditorSite().getActionBars().getStatusLineManager();
						manager.setErrorMessage(Messages.getString("MXMLSmartImportProcessor.WellFormedError") + fStatement); //$NON-NLS-1$
				
						model.addModelListener(new IDesignModelListener(){
							public void modelAboutToBeChanged(DesignModelEvent event){}
							public void modelChanged(DesignModelEvent event)
							{
								if(model.isValid()){
									manager.setErrorMessage(null);
									model.removeModelListener(this);
								}
							}
						});
					}
					
				}
				catch (Exception e)
				{	
				}
		 	}
		}
		
		return "";
	}
	
}
