/*
 * Wraps a selection in a CDATA block in the MXML code editor, putting the delimiters on lines of
 * their own and indenting the content between them. The action is offered in g and t partitions.
 * It is also offered in ag partitions when the MXML model shows that the insertion point is in
 * plain text that is not yet CDATA. Arrow-key releases refresh the inherited selection state so
 * that this check follows the cursor.
 */
package com.adobe.flexbuilder.mxml.editor.code.ui.actions;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.mxml.IMXMLTextData;
import org.apache.flex.compiler.mxml.IMXMLUnitData;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import java.util.HashSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

public class AddCdataBlockAction extends MxmlAddBlockAction
{
	/**
	 * Contexts g and t; isValidSelection also requires both ends to share one of these types.
	 */
	private HashSet<String> fSet;
	public AddCdataBlockAction()
	{
		fSet = new HashSet<String>();
		fSet.add("g");
		fSet.add("t");

		setText(Messages.getString("AddCdataBlockAction.0"));
	}
	
	public String getPrefix()
	{
		return "<![CDATA[";
	}	
	
	public String getSuffix()
	{
		return "]]>";
	}

	@Override
	public HashSet<String> getValidContexts()
	{
		return fSet;
	}

	public ISelection getSelection()
	{
		if(EditorUtility.getActiveEditor() instanceof MXMLEditor)
		{
			return ((MXMLEditor)EditorUtility.getActiveEditor()).getCodeEditor().getSelectionProvider().getSelection();
		}	
		else
			return null;
	}

	protected AbstractFlexEditor getEditor()
	{
		if(EditorUtility.getActiveEditor() instanceof MXMLEditor)
		{
			return ((MXMLEditor)EditorUtility.getActiveEditor()).getCodeEditor();
		}	
		else
			return null;
	}
	
	
	protected HashSet<String> getPartitionCommentIdentifier()
	{
		return new HashSet<String>(0);
	}

	protected int getEndPartitionOffset(String partition)
	{
			return 0;
	}

	protected int getStartParititionOffset(String partition)
	{
		return 0;
	}

	protected void writeChange(IFlexDocument document, ITextSelection sel) throws BadLocationException
	{
		String indent = FlexProjectCore.getDefault().getIndentString();

		// Skip the leading whitespace of the selection
		int s;
		// Stops at the first character that is not a space, a tab or equal to the indent string,
		// so s is that character's index, or the text length if there is none.
		for (s=0; s<sel.getText().length(); s++)
		{
			String c = sel.getText().substring(s, s+1);
			if (!c.equals(" ") && !c.equals("\t") && !c.equals(indent))
				break;
		}
				
		int offset = sel.getOffset() + s;
		
		String whitespace = document.getLineWhitespace(offset);
		int whitespaceLength = whitespace.length();
		int lineOffset = document.getLineOffset(sel.getStartLine());
		int startLine = sel.getStartLine();
		int endLine = sel.getEndLine();
		
		String newline = document.getLineDelimiter(startLine);
		
		// Fall back to the default line delimiter
		if (newline == null)
			newline = EditorUtility.getWorkspaceOrSystemLineDelimiter();
		
		// insert prefix
		document.replace(lineOffset + whitespaceLength, 0, getPrefix() + newline + indent + whitespace);
		
		// insert indent around the content
		for (int i = 1; i <= endLine-startLine; i++)
		{
			document.replace(document.getLineOffset(startLine + i + 1), 0, indent);
		}
		
		// Check whether the content ends on the last line of the document
		if (endLine + 2 < document.getNumberOfLines())
		{
			// insert suffix as its own line after the content
			document.replace(document.getLineOffset(endLine + 2), 0, whitespace + getSuffix() + newline);
		}
		else
		{
			// insert suffix as its own line at the end of the document, preceded by a delimiter
			document.replace(document.getLength(), 0, newline + whitespace + getSuffix() + newline);
		}
	}
	
	@Override
	public void keyPressed(KeyEvent e)
	{
	}
	
	@Override
	public void keyReleased(KeyEvent e)
	{
		// if the arrow keys are used, the cursor moves directionally
		if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_DOWN)
		{
			// Possible new location of insertion point; get an updated version of the selection
			ISelection selection = fEditor.getSelectionProvider().getSelection();
			// After an arrow key moves the caret, the editor's current selection goes to the
			// inherited handleSelectionChanged so that the action's context follows the cursor.
			this.handleSelectionChanged(selection);
		}
	}
	
	/**
	 * Finds the MXML unit at fEditor's insertion point. Returns true when no unit is found or the
	 * unit is non-CDATA text, and false for any other unit, for CDATA text, or when the document
	 * provides no MXML data.
	 */
	private boolean canInsertCDATAIntoScript()
	{
		IFlexDocument document = fEditor.getCurrentActiveDocument();
		if(document instanceof IMXMLDataProvider)
		{
			IMXMLUnitData unitData = ((IMXMLDataProvider) document).getMXMLData().findUnitContainingOffset(fEditor.getInsertionPointOffset());

			// only plain text that is not already a CDATA block can be wrapped
			if(unitData != null && (!(unitData instanceof IMXMLTextData)
					|| ((IMXMLTextData) unitData).getTextType() == IMXMLTextData.TextType.CDATA))
			{
				return false;
			}
			
			return true;
		}
		return false;
	}
	
	@Override
	protected boolean isSingleSelectionValid(String region)
	{
		// An ag partition is valid only where canInsertCDATAIntoScript agrees; other types follow
		// the inherited rule.
		if (region.equals("ag"))
		{
			return canInsertCDATAIntoScript();
		}
		
		return super.isSingleSelectionValid(region);
	}
	
	@Override
	public boolean isValidSelection(ITypedRegion region1, ITypedRegion region2)
	{
		// Both ends must have the same type: two ag ends defer to canInsertCDATAIntoScript, two g
		// or two t ends pass, and mixed types such as g with t fail.
		if (region1.getType().equals("ag") && (region1.getType().equals(region2.getType())))
		{
			return canInsertCDATAIntoScript();
		}
		else
		{
			if((this.getValidContexts().contains(region1.getType())) && (region1.getType().equals(region2.getType())))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
}
