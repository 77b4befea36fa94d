/*
 * Renames a definition within one file through linked editing. Apply resolves the definition link
 * and asks the project's search index for every occurrence in the current file. It sorts the
 * occurrences so the one at or after the caret comes first, and puts them all into one linked-mode
 * group so typing in one edits them all. The definition link has to be set, either by the
 * three-argument constructor or by setDefinitionLink, before apply runs. Subclasses can add more
 * linked groups through createOtherGroups.
 */
package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalModel;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalModelPresenter;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalPositionGroup;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/** 
* Quick assist proposal that renames only occurrences of the name in the current file.
*/
public class LinkedRenameProposal extends QuickAssistProposal
{
	//--------------------------------------------------------------------------
	//
	//  Constructor
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Constructor
	 * @param offset
	 * @param definitionLink
	 */
	public LinkedRenameProposal(ITextViewer viewer, int offset, IDefinitionLink definitionLink)
	{
		super(viewer, offset);
		setDisplayString(QuickAssistMessages.getString("QuickAssist.RenameInFile")); //$NON-NLS-1$
		setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.RenameInFileInfo")); //$NON-NLS-1$
		fDefinitionLink = definitionLink;
	}	

	/**
	 * Constructor
	 * @param offset
	 */
	public LinkedRenameProposal(ITextViewer viewer, int offset)
	{
		// This constructor leaves the definition link null, so setDefinitionLink must be called
		// before apply.
		super(viewer, offset);
		setDisplayString(QuickAssistMessages.getString("QuickAssist.RenameInFile")); //$NON-NLS-1$
		setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.RenameInFileInfo")); //$NON-NLS-1$
	}
	//--------------------------------------------------------------------------
	//
	//  Properties
	//
	//--------------------------------------------------------------------------
	@Override
	public Image getImage()
	{
		return FlexImageDatabase.get("correctionRename"); //$NON-NLS-1$
	}
	
	//--------------------------------------------------------------------------
	//
	//  Methods
	//
	//--------------------------------------------------------------------------	
	public void apply(ITextViewer viewer, int offset)
	{
    	// Without a text widget there is nothing to edit in linked mode, so apply does nothing.
    	if( viewer.getTextWidget()==null )
    		return;

    	try
    	{
			IDocument document = viewer.getDocument();
	        if( !(document instanceof IFlexDocument) )
	        	return;
			
	        // The selection is captured before linked mode starts and restored, clamped, after it
	        // has been entered.
	        Point selection = viewer.getSelectedRange();
	        IFlexDocument doc = (IFlexDocument)document;
			
	        IPath path = doc.getLocation();
			
	        IOccurrence[] occurrences = null;
	        IDefinition definition = null;
	        synchronized (CMFactory.getLockObject())
	        {
	        	// The project, index lookup and link resolution run under the shared CMFactory
	        	// lock; only this search is locked, not the linked-mode setup.
	        	IProject iProject = CMFactory.getManager().getProjectForFile(path);
	        	ISearchIndex index = (ISearchIndex)iProject.getIndex( "searchIndex" ); //$NON-NLS-1$
	        	definition = fDefinitionLink.resolveLink();
	        	occurrences = index.getOccurrences(definition, 
	        										SearchScope.createFileScope(path), 
	        										SearchFilter.ALL_OCCURRENCES);
	        }
	        // No occurrences in this file means linked mode is not entered at all.
	        if (occurrences == null || occurrences.length < 1)
	       		return;
	
	        // make sure the occurrences start with the occurrence closest to the selection
	        // i.e. make sure they all follow the selection or overlap the selection.
	        // If the selection overlaps multiple occurrences, the first one is selected
	        //
	        final int nodeOffset = offset;
	        // Rank is the occurrence's end minus the caret offset, so occurrences ending at or
	        // after the caret sort by closeness. For example, with the caret at 20 an occurrence
	        // at 18 of length 4 ranks 2. Occurrences ending before the caret get Integer.MAX_VALUE
	        // plus a negative number and sort last, earliest in the file first. All ranks lie
	        // between 0 and Integer.MAX_VALUE, so the subtraction in compare cannot overflow.
	        Arrays.sort( occurrences, new Comparator<IOccurrence>()
	        {
				public int compare(IOccurrence o1, IOccurrence o2)
				{
					return rank(o1) - rank(o2);
				}
				
				private int rank(IOccurrence occurrence)
				{
					int relativeRank = occurrence.getStart()+occurrence.getLength()-nodeOffset;
					if (relativeRank < 0)
						return Integer.MAX_VALUE+relativeRank;
					return relativeRank;
				}
	        } );
	        
	        // enter linked mode
	        LinkedModeProposalModel linkModel = new LinkedModeProposalModel();
	        // An fEndOffset of -1 means no end offset was set, so the linked-mode exit position
	        // defaults to the caret offset.
	        int endOffset = (fEndOffset!=-1) ? fEndOffset : offset;
	        linkModel.setEndPosition(new Position(endOffset));
	        linkModel.setSequence(-1);
	        
	        // The occurrence group is added before any groups a subclass adds.
	        createOccurrencesGroup( linkModel, occurrences );
	        createOtherGroups( linkModel );

	        LinkedModeProposalModelPresenter presenter = new LinkedModeProposalModelPresenter();
	        presenter.enterLinkedMode(viewer, linkModel);
	
	        // make sure the selection is inside an occurrence so
	        // that we don't automatically exit link mode
	        //
			int start = occurrences[0].getStart();
	        // The end of the selection is clamped to the end of the first occurrence while its
	        // start is kept. For example, a selection from 10 of length 8 against an occurrence at
	        // 12 of length 4 becomes a selection from 10 of length 6.
	        int end = start + occurrences[0].getLength();
	        int selEnd = selection.x+selection.y;
	        if( selEnd>end )
	        	selEnd = end;
	        viewer.setSelectedRange(selection.x, selEnd-selection.x);
			
    	}
    	catch (BadLocationException e)
    	{
			// Bad locations from the linked-mode setup are logged, and apply returns without
			// rethrowing.
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
		
	}	
	
	protected void createOccurrencesGroup(LinkedModeProposalModel linkModel, IOccurrence[] occurrences) 
	{
        // All occurrences go into one group keyed name, each added with its index in the sorted
        // array, so the occurrence closest to the caret gets index 0.
        LinkedModeProposalPositionGroup group = new LinkedModeProposalPositionGroup("name"); //$NON-NLS-1$
        for (int i = 0; i < occurrences.length; i++)
        {
        	group.addPosition( new Position(occurrences[i].getStart(), occurrences[i].getLength()), i );
        }
        linkModel.addPositionGroup( group );
    }

	// for subclasses
	protected void createOtherGroups(LinkedModeProposalModel linkModel) 
	{
    }

	public void setDefinitionLink(IDefinitionLink definitionLink)
	{
		fDefinitionLink = definitionLink;
	}

	public void setEndOffset(int offset)
	{
		fEndOffset = offset;
	}
	
	//--------------------------------------------------------------------------
	//
	//  Variables
	//
	//--------------------------------------------------------------------------	
	
	protected IDefinitionLink fDefinitionLink;
	/**
	 * -1 marks the end offset as unset; see how apply picks the exit position.
	 */
	protected int fEndOffset = -1;
}
