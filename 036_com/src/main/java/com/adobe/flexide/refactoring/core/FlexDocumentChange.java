package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.search.IOccurrence;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.ContentStamp;
import org.eclipse.ltk.core.refactoring.TextEditBasedChangeGroup;
import org.eclipse.ltk.core.refactoring.TextEditChangeGroup;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.text.edits.TextEditGroup;
import org.eclipse.text.edits.UndoEdit;

/**
 * Need a text file change that will record per edit the symbol that is being
 * edited. As the change will be a multi edit there is no other way to succinctly
 * say what edit the user browser clicked on.
 * 
 */
@SuppressWarnings("restriction")
public class FlexDocumentChange extends TextFileChange implements
		Comparable<FlexDocumentChange> {
	/**
	 * Maps each added edit back to its occurrence so the preview can show which symbol a selected
	 * edit touches.
	 */
	protected HashMap<TextEdit, IOccurrence> fEditMap;
	protected boolean fTypeChange = false;

	public FlexDocumentChange(String name, IFile file) {
		super(name, file);
		// The root must be a MultiTextEdit because addEdit appends each edit to it as a child.
		setEdit(new MultiTextEdit());
		fEditMap = new HashMap<TextEdit, IOccurrence>();
	}

	public FlexDocumentChange(String name, IFile file, boolean typeChange) {
		this(name, file);
		fTypeChange = typeChange;
	}

	public void setIsTypeChange(boolean typeChange) {
		fTypeChange = typeChange;
	}

	@Override
	protected Change createUndoChange(UndoEdit edit,
			ContentStamp stampToRestore) {
		// Type changes get a TypeUndoTextFileChange; every other change uses the default undo.
		if (fTypeChange) {
			// Type changes are undone through a dedicated undo change.
			return new TypeUndoTextFileChange(getName(), getFile(), edit,
					stampToRestore, getSaveMode());
		}

		return super.createUndoChange(edit, stampToRestore);
	}

	public IOccurrence getOccurenceForEdit(TextEdit edit) {
		return fEditMap.get(edit);
	}

	protected void addEdit(String title, TextEdit edit, IOccurrence occurence) {
		TextEditGroup group = new TextEditGroup(title);
		TextEditChangeGroup group2 = new TextEditChangeGroup(this, group);
		group.addTextEdit(edit);

		// The group is registered before the edit joins the root; overlapping edits are rejected
		// by addChild.
		addTextEditChangeGroup(group2);
		getEdit().addChild(edit);
		// Now map the text edit to the occurence
		fEditMap.put(edit, occurence);
	}

	
	// Catch any assertion failure so we don't throw an error to the end
	// user. 
	@Override
	public String getPreviewContent(TextEditBasedChangeGroup[] changeGroups,
			IRegion region, boolean expandRegionToFullLine,
			int surroundingLines, IProgressMonitor pm) throws CoreException
	{
		try {
			return super.getPreviewContent(changeGroups, region,
					expandRegionToFullLine, surroundingLines, pm);
		} catch (AssertionFailedException e) {
			// A failed assertion gives an empty preview instead of an error.
			return "";			
		}
		
	}

	@Override
	public int compareTo(FlexDocumentChange o) 
	{
		// Sort by file name.
		String thisFileName = this.getFile().getName();
		String otherFileName = o.getFile().getName();
		
		// Compares only the file name, so equally named files in different folders compare as
		// equal.
		return thisFileName.compareToIgnoreCase(otherFileName);
	}	
}
