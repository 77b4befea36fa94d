package com.adobe.flexbuilder.editors.actionscript.contentassist;

import com.adobe.flexbuilder.editors.actionscript.imports.ISmartImportProcessor;
import com.adobe.flexbuilder.editors.actionscript.imports.ImportUtility;
import com.adobe.flexbuilder.editors.actionscript.imports.SmartImportManager;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.editor.FlexCompletionProposal;

import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

/**
 * A completion proposal that can insert an import before inserting itself. It sorts by priority,
 * then by display string.
 */
public class ActionScriptCompletionProposal
	extends FlexCompletionProposal
{
	private ASHintType fType = null;

	// the priority used when sorting this completion proposal
	private HintPriority fPriority = null;

	// Flag for whether we need to add an import to the file
	private boolean fAddImport = false;
	private String fQualifiedNameForImport;

	// This is useful as a specific lighter-weight case when you're only
	// going to display text and not deal with context information
	public ActionScriptCompletionProposal(String displayString,
										  String replacementString,
						  				  Image image,
										  ASHintType type)
	{
		fReplacementString = replacementString;
		fDisplayString = displayString;
		fType = type;
		fImage = image;		
	}
	
	public ActionScriptCompletionProposal(int initialOffset, String replacementString,
					 int replacementOffset, int replacementLength, int cursorOffset,
					 Image image, String displayString, IContextInformation info, 
					 String additionalProposalInfo)
	{
		super(initialOffset, replacementString, replacementOffset, replacementLength,
			cursorOffset, image, displayString, info, additionalProposalInfo);		
	}	
	
	/**
	 * HIGH is 1 and LOW is 0. compareTo subtracts these values, so LOW sorts before HIGH.
	 */
	public static class HintPriority
	{
		private int fValue = -1; 
		private HintPriority(int value) { fValue = value; }
		public int getValue()
		{
			return fValue;
		}
		
		public static HintPriority HIGH 	    = new HintPriority(1);
		public static HintPriority LOW          = new HintPriority(0);
	}	
	
	/**
	 * Indicates we need to add an import for this item.  The specific import can
	 * be specified immediately, or can be determined lazily via the logic in
	 * ImportUtility.determineImportForShortName().
	 * 
	 * @param shouldAddImport
	 */
	public void setAddImport(boolean shouldAddImport)
	{
		fAddImport = shouldAddImport;
	}
	
	/**
	 * Set the qualified name to add an import for.  Otherwise, we'll figure out the
	 * import lazily.
	 * 
	 * @param qualifiedName
	 */
	public void setQualifiedImportName(String qualifiedName)
	{
		fQualifiedNameForImport = qualifiedName;
	}
	
	
	public void setDisplayString(String displayString)
	{
		fDisplayString = displayString;		
	}
	
	public void setReplacementString(String replacement)
	{
		fReplacementString = replacement;		
	}
	
	public void setReplacementOffset(int offset)
	{
		fReplacementOffset = offset;
	}
	
	public void setReplacementLength(int length)
	{
		fReplacementLength = length;
	}

	public void setPriority(HintPriority priority)
	{
		fPriority = priority;
	}

	public void setHintType(ASHintType type)
	{
		fType = type;
	}
	
	public ASHintType getHintType()
	{
		return fType;
	}
	
	public boolean isType(ASHintType type)
	{
		if (type == fType)
			return true;
		else
			return false;
	}
	
	public void setIntialOffset(int offset)
	{
		fInitialOffset = offset;
	}
	
	public void setCursorOffset(int offset)
	{		
		fCursorOffset = offset;
	}
	
	/*
	 * Replace the document piece between offset and the end of the replacementString
	 * with the replacementString, adding a pending import first if needed.
	 * 
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#apply(org.eclipse.jface.text.IDocument)
	 */
	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset)
	{
		int adjust = 0;
		
		IDocument doc = viewer.getDocument();
		
		// Auto imports, if necessary
		DocumentRewriteSession session = null;
    	// Grouping the import and the replacement in one sequential rewrite session treats them as
    	// a single edit. The finally block ends the session even if applying throws.
    	if (doc instanceof IDocumentExtension4)
    	{
    		session = ((IDocumentExtension4)doc).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
    		try
    		{
	    			// Shift the offset by the length of any import inserted above it.
	    			adjust = applyImport(offset, doc);
    				super.apply(viewer, trigger, stateMask, offset + adjust);
    		}
    		finally
    		{
	    		((IDocumentExtension4)doc).stopRewriteSession(session);
    		}
    	}
    	else
    	{
    		adjust = applyImport(offset, doc);
			super.apply(viewer, trigger, stateMask, offset + adjust);
    	}    	
	}
	
	public int applyImport(int cursorOffset, IDocument document)
	{
		int adjust = 0;
		if (fAddImport)
		{
			try
			{
				// If we're given a fully qualified name, just use that.
				if (fQualifiedNameForImport != null && !fQualifiedNameForImport.equals(""))
					adjust = doSmartImport(document, cursorOffset, ImportUtility.determineImportForQualifiedName(fQualifiedNameForImport, document, cursorOffset));
				else // determine this import lazily.
					adjust = doSmartImport(document, cursorOffset, ImportUtility.determineImportForShortName(getDisplayString(), document, cursorOffset));
			}
			finally
			{
				// Cleared in finally, so the import is attempted at most once, even after a
				// failure or a later call from the post-processor.
				fAddImport = false;
			}
		}
		
		return adjust;
	}
	
	private int doSmartImport(IDocument doc, int cursorOffset, String resultImport)
	{
		int adjust = 0;
		
		if (resultImport != null)
		{
			// Step 1: Get the Processor
			ISmartImportProcessor proc = SmartImportManager.Instance().getProcessor((IFlexDocument)doc, fReplacementOffset);

			// Step 2: Set the string we want to insert
			if (proc != null)
			{
				proc.setImportName(resultImport);
				
				// Step 3: Perform the insert, and get the resultant offset adjustment.
				IRegion region = proc.doInsert();
				// Only an insertion before the cursor moves the text being replaced. For example,
				// a 20-character import at offset 50 with the cursor at 300 gives adjust 20.
				if (region != null && region.getOffset() < cursorOffset)
					adjust = region.getLength();
			}
			
			// Adjust offset
			addToInitialOffset(adjust);
			fReplacementOffset += adjust;
		}
		
		return adjust;
	}

	/**
	 * Returns the replacement text up to the first '(', e.g. "foo(a, b)" gives "foo".
	 */
	public String getName()
	{
		int pos = fReplacementString.indexOf("(");
		String name = fReplacementString;

		if (pos != -1)
		{
			name = fReplacementString.substring(0, pos);
		}
		
		return name;
	}

	/**
	 * Order by priority first, then by dictionary.
	 */
	public int compareTo(ICompletionProposal right)
	{
		if (right instanceof ActionScriptCompletionProposal)
		{
			if (((ActionScriptCompletionProposal)right).fPriority == fPriority)
				return fDisplayString.compareToIgnoreCase(((ActionScriptCompletionProposal)right).getDisplayString());
			else if (fPriority == null)
				return 1;
			else if (((ActionScriptCompletionProposal)right).fPriority == null)
				return -1;
			else
				return fPriority.getValue() - ((ActionScriptCompletionProposal)right).fPriority.getValue();
		}
		else
			return -1;
	}
}
