package com.adobe.flexide.as.core.codetemplates;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.asdoc.ASDocControlCreator;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistDelegate;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.link.ILinkedModeListener;
import org.eclipse.jface.text.link.InclusivePositionUpdater;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedModeUI;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.eclipse.jface.text.link.ProposalPosition;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.swt.graphics.Image;

/**
 * Template proposal that adds Flex content-assist behaviour and, on insertion, links repeated
 * template variables so that editing one occurrence edits them all.
 */
public abstract class CodeTemplateCompletionProposal extends TemplateProposal implements ICodeTemplateCompletionProposal {
	protected InclusivePositionUpdater fUpdater;
	protected IRegion fRegion;
	protected IRegion fSelectedRegion;
	
	public CodeTemplateCompletionProposal(Template template, TemplateContext context, IRegion region, Image image, int relevance) {
		// relevance is ignored
		super(template, context, region, image);
		fRegion = region;
	}
	
	@Override
	public IInformationControlCreator getInformationControlCreator() {
		return ASDocControlCreator.createAssistControl(false);
	}
	
	@Override 
	public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
		IPreferenceStore prefs = ASCorePlugin.getDefault().getPreferenceStore();
		if (!prefs.getBoolean("asdocInHints")) { //$NON-NLS-1$
			return null;
		}
		else {
			String content = getAdditionalProposalInfo();
			content = indentProposalInfo(content);
			TemplateDocInput docInput = new TemplateDocInput(content);
			return docInput.hasContent() ? docInput : null;
		}
	}
	
	protected abstract String indentProposalInfo(String content);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAutoInsertable() {
		return getTemplate().isAutoInsertable();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return getTemplate().getName();
	}
	
	@Override
	public boolean matches(IFlexNameMatcher matcher) {
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void connect(FlexContentAssistDelegate delegate) {
		//Do nothing
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void disconnect(FlexContentAssistDelegate delegate) {
		//Do nothing
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getReplacementString() {
		return getTemplate().getPattern();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setIsCaseSensitive(boolean isCaseSensitve) {
	}
	
	/**
	 * The template's region sets where it is inserted, so the offsets are not used.
	 */
	@Override
	public void setIntialOffset(int offset) {
	}
	
	@Override
	public void setCursorOffset(int offset) {
	}
	
	@Override
	public void setReplacementOffset(int offset) {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IFlexNameMatcher getMatcher() {
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMatcherId() {
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(ICompletionProposal o) {
		return 0;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public char[] getTriggerCharacters() {
		// Trigger characters come from the preferences on every call. A space is appended when
		// completion on space is enabled: for "." with space enabled, the result is {'.', ' '}.
		IPreferenceStore prefs = ASCorePlugin.getDefault().getPreferenceStore();
		String triggerChars = prefs.getString("autoCompletionChars"); //$NON-NLS-1$
		//Now check if auto completion should be enabled on space
		if (prefs.getBoolean("autoCompletionOnSpace")) { //$NON-NLS-1$
			triggerChars += ' ';
		}
		return triggerChars.toCharArray();
	}
	
	/**
	 * Returns the context id.
	 * @return id  
	 */
	public final String getContextId() {
		return getContext().getContextType().getId();
	}
	
	
	protected String getCategory()
	{
		// The category name includes toString(), so each proposal instance registers its own
		// position category in the document.
		return "FlexCodeTemplateProposalCategory_"+toString(); //$NON-NLS-1$
	}
	
	/**
	 * Sets default indent on given range in the document
	 * @param document flex document
	 * @param offset offset
	 * @param length length
	 * @throws BadLocationException exception
	 */
	 protected void applyDefaultIndent(IFlexDocument document, int offset, int length) throws BadLocationException {
		 if (document instanceof BaseASModel) {
			 BaseAutoIndent autoIndenter = ((BaseASModel)document).getAutoIndenter();
			 int startLine = document.getLineOfOffset(offset);
			 int endLine = document.getLineOfOffset(offset+length);
			 autoIndenter.correctIndentation(document, startLine, endLine);
		 }
	 }
		
	/**
	 * Builds one linked group per variable that is not unambiguous. It enters linked mode only if
	 * at least one group was added; otherwise it just selects the caret offset. On a position
	 * error, fSelectedRegion falls back to the region the proposal was built with.
	 */
	protected void applyLinkedPositions(ITextViewer viewer, TemplateBuffer templateBuffer, Map<TemplateVariable, Position[]> variablePositionInfo, int offset) {
		IDocument document = viewer.getDocument();
		LinkedModeModel model= new LinkedModeModel();
		boolean mustInstallLinkedModel= false;
		try {
			for (Iterator<TemplateVariable> it= variablePositionInfo.keySet().iterator(); it.hasNext(); ) {
				TemplateVariable variable= it.next();
				if (variable.isUnambiguous())
					continue;
				int[] offsets = variable.getOffsets();
				//In case of multiple intension within the template, the length specified in the other places maynot be correct
				//TODO: Need to check if this really reqyures now.
				//The intension is to get the length from ProposalPosition. 
				int length= variable.getLength();
				Position[] positions= variablePositionInfo.get(variable);
				Position pos= positions[0];
				LinkedPositionGroup group= new LinkedPositionGroup();
								
				String[] values= variable.getValues();
				ICompletionProposal[] proposals= new ICompletionProposal[values.length];
				
				//As we are replaceing/ovverriding text, we need to add categgory carefully
				for (int i= 0; i < values.length; i++) {
					// Installs the category and its updater only on the first call for this
					// document; later values reuse them.
					ensurePositionCategoryInstalled(document, model);
					// Each value gets a fresh Position at the same offset, registered in the
					// category so document edits keep it in step. After the loop, pos is the one
					// made for the last value.
					pos= new Position(pos.getOffset(), length);
					document.addPosition(getCategory(), pos);
					proposals[i]= new PositionBasedCompletionProposal(values[i], pos, length);
				}
				LinkedPosition first;
				// More than one value shows a choice list at the first occurrence; a single value
				// gives a plain editable linked position.
				if (proposals.length > 1) {
					first= new ProposalPosition(document, pos.getOffset(), length, proposals);
				} else {
					first= new LinkedPosition(document, pos.getOffset(), length);
				}
				
				// Only the first occurrence carries the proposals. The others are plain linked
				// positions with the first occurrence's length, taken from positions[i], so
				// positions must hold at least as many entries as offsets.
				for (int i= 0; i != offsets.length; i++) {
					// Get the offset. The offsets are based on the template text.
					if (i == 0) {
						group.addPosition(first);
					} else {
						//For now keeping the length different for each intension, 
						//ideally length should match with group-0 position
						group.addPosition(new LinkedPosition(document, positions[i].getOffset(), length));
					}
	
				}
				model.addGroup(group);
				mustInstallLinkedModel= true;
			}
	
			if (mustInstallLinkedModel) {
				// Forced install, so existing linked mode is not a reason for installation to
				// fail.
				model.forceInstall();
				LinkedModeUI ui= new LinkedModeUI(model, viewer);
				// move cursor to end of completion
				ui.setExitPosition(viewer, getCaretOffset(templateBuffer, variablePositionInfo, offset), 0, Integer.MAX_VALUE);
				ui.enter();
				// by default the position of the selected region is taken
				fSelectedRegion = ui.getSelectedRegion();
			} else {
				// only insert template
				ensurePositionCategoryRemoved(document);
				// by default the end of the completion is selected
				// select inserted template
				fSelectedRegion = new Region(getCaretOffset(templateBuffer, variablePositionInfo, offset), 0);
			}
		} catch (BadLocationException e) {
			// The category is removed here, but not in the BadPositionCategoryException branch
			// below.
			ensurePositionCategoryRemoved(document);
			fSelectedRegion= fRegion;
		} catch (BadPositionCategoryException e) {
			fSelectedRegion= fRegion;
		}
	}
	
	/**
	 * Returns the first occurrence of the cursor variable. Without one, it returns offset plus the
	 * length of the buffer text: for offset 10 and a buffer of "for(){}", the result is 17.
	 */
	private int getCaretOffset(TemplateBuffer buffer, Map<TemplateVariable, Position[]> variablePositionInfo, int offset) {
		for (Iterator<TemplateVariable> it = variablePositionInfo.keySet().iterator(); it.hasNext(); ) {
			TemplateVariable variable= it.next();
			if (variable.getVariableType().getName().equals("cursor")) { //$NON-NLS-1$
				return (variablePositionInfo.get(variable))[0].getOffset();
			}
		}
		return offset+buffer.getString().length();
	}
	
	/**
	 * The listener removes the category and updater once linked mode is left, so positions do not
	 * stay attached to the document.
	 */
	private void ensurePositionCategoryInstalled(final IDocument document, LinkedModeModel model) {
		if (!document.containsPositionCategory(getCategory())) {
			document.addPositionCategory(getCategory());
			fUpdater= new InclusivePositionUpdater(getCategory());
			document.addPositionUpdater(fUpdater);
			model.addLinkingListener(new ILinkedModeListener() {
	
				public void left(LinkedModeModel environment, int flags) {
					ensurePositionCategoryRemoved(document);
				}
	
				public void suspend(LinkedModeModel environment) {}
				public void resume(LinkedModeModel environment, int flags) {}
			});
		}
	}
	
	/*
	 * Removes the position category and its updater from the document.
	 */
	private void ensurePositionCategoryRemoved(IDocument document) {
		if (document.containsPositionCategory(getCategory())) {
			try {
				document.removePositionCategory(getCategory());
			} catch (BadPositionCategoryException e) {
				// ignore
			}
			document.removePositionUpdater(fUpdater);
		}
	}
}
