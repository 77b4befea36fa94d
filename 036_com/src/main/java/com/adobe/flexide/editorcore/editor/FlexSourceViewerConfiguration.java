/*
 * Base viewer setup shared by the Flex editors. Tab width and indent strings come from the Flex
 * project core, content assist and hyperlink presentation read the editor-core preference store,
 * and undo size and hyperlink modifier keys come from the Eclipse text editor preferences.
 * getCommentPrefix returns null here, so comment toggling in FlexSourceViewer gets prefixes only
 * from subclasses that override it. getHyperlinkStateMask turns a modifier string into an SWT mask
 * through computeStateMask and findLocalizedModifier, and falls back to a stored integer mask when
 * the string cannot be parsed.
 */
package com.adobe.flexide.editorcore.editor;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistant;
import com.adobe.flexide.editorcore.hightlighter.HighlightProcessor;
import com.adobe.flexide.editorcore.hightlighter.IHighlightProcessor;
import com.adobe.flexide.editorcore.inserters.AutoInsertProcessor;
import com.adobe.flexide.editorcore.inserters.IAutoInsertProcessor;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

public abstract class FlexSourceViewerConfiguration extends SourceViewerConfiguration {
	/**
	 * White background for the proposal and context-information popups, turned into an SWT color
	 * through the graphics manager.
	 */
	protected static final RGB HINT_BACKGROUND_COLOR = new RGB(255, 255, 255);
	
	/**
	 * Resolves RGB values to colors for the popups; subclasses reach it through
	 * getGraphicsManager.
	 */
	private GraphicsManager graphicsManager;
	
	/**
	 * One DefaultDamagerRepairer over the scanner mapped to the type serves as both damager and
	 * repairer, so damage and repair follow the same token rules.
	 */
	protected static void addDefaultDamagerRepairer(PresentationReconciler pr, Map<String, ? extends ITokenScanner> map, String type) {
		DefaultDamagerRepairer ddr = new DefaultDamagerRepairer(map.get(type));
		pr.setDamager(ddr, type);
		pr.setRepairer(ddr, type);
	}
	
	//Constructor
	public FlexSourceViewerConfiguration(GraphicsManager graphicsManager) {
		this.graphicsManager = graphicsManager;
	}
	
	/*
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getTabWidth(org.eclipse.jface.text.source.ISourceViewer)
	 */
	@Override
	public int getTabWidth(ISourceViewer sourceViewer)
	{
		// Tab width follows the Flex project setting, not the viewer or the text editor
		// preferences.
		return FlexProjectCore.getDefault().getTabWidth();
	}
	
	public IInformationControlCreator getFoldingInformationControlCreator()
	{
		// No folding hover control by default; subclasses can override to supply one.
		return null;
	}
	
	/*
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getAnnotationHover(org.eclipse.jface.text.source.ISourceViewer)
	 */
	@Override
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		return new FlexAnnotationHover();
	}
	
	/*
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getContentAssistant(org.eclipse.jface.text.source.ISourceViewer)
	 */
	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
        // Create the content assistant
        FlexContentAssistant ca = new FlexContentAssistant();

        // Auto-activation delay and enablement are read on each call, so every new assistant
        // reflects the current preference values.
        IPreferenceStore store = EditorCore.getDefault().getPreferenceStore();
        ca.setAutoActivationDelay(store.getInt("autoDelay"));
        ca.enableAutoActivation(store.getBoolean("autoEnable"));
        ca.enableAutoInsert(true);
        ca.setInformationControlCreator(new IInformationControlCreator() {
            public IInformationControl createInformationControl(Shell parent) {
                return null;
            }
        });
        
        // The same white RGB is used for both popups.
        ca.setProposalSelectorBackground(graphicsManager.getColor(HINT_BACKGROUND_COLOR));
        ca.setContextInformationPopupBackground(graphicsManager.getColor(HINT_BACKGROUND_COLOR));
        
        // Proposals overlay the text, and context information is shown above the line.
        ca.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
        ca.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
        
        return ca;
	}
	
	public IAutoInsertProcessor getAutoInsertProcessor(){
		return new AutoInsertProcessor();
	}
	
	public IHighlightProcessor getHighlightProcessor(){
		return new HighlightProcessor();
	}
	
	protected GraphicsManager getGraphicsManager(){
		return graphicsManager;
	}
	
	public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
		// A new presenter is built on each call; it logs assertion failures during document
		// changes instead of throwing them.
		return new FlexHyperLinkPresenter(EditorCore.getDefault().getPreferenceStore());
	}
	
	public IPreferenceStore getPluginPreferenceStore(){
		return EditorCore.getDefault().getPreferenceStore();
	}
	
	public String[] getDefaultPrefixes(ISourceViewer sourceViewer, String contentType) {
		// One-element array holding only the Flex project's indent string.
		return new String[] {FlexProjectCore.getDefault().getIndentString()};
	}
	
	@Override
	public String[] getIndentPrefixes(ISourceViewer sourceViewer,
			String contentType) {
		// Puts the Flex indent string first and keeps the superclass prefixes after it, and the
		// LinkedHashSet drops duplicates without changing that order. Example: with a four-space
		// indent string and superclass prefixes of tab, four spaces and empty string, the result
		// is four spaces, tab, empty string.
		try {
			String[] indentPrefixes = super.getIndentPrefixes(sourceViewer, contentType);
			LinkedHashSet<String> set = new LinkedHashSet<String>();
			set.add(FlexProjectCore.getDefault().getIndentString());
			for (int i = 0; i < indentPrefixes.length; i++) {
				set.add(indentPrefixes[i]);
			}
			
			return set.toArray(new String[0]);
		} catch (Exception e) {
			// Any failure while merging falls back to the plain superclass prefixes.
			return super.getIndentPrefixes(sourceViewer, contentType);
		}
	}
	
	public String getCommentPrefix(ISourceViewer sourceViewer, String contentType) {
		// FlexSourceViewer.configure records only content types whose prefix is non-null, so with
		// this default its comment map stays empty.
		return null;
	}
	
	@Override
	public IUndoManager getUndoManager(ISourceViewer sourceViewer) {
		IPreferenceStore fPreferenceStore = EditorsUI.getPreferenceStore();
		// An undo history size from the text editor preferences sets the undo limit; otherwise the
		// superclass undo manager is used.
		if ((fPreferenceStore != null) && fPreferenceStore.contains("undoHistorySize")) {
			int undoHistorySize=fPreferenceStore.getInt("undoHistorySize");
			return new TextViewerUndoManager(undoHistorySize);
		}
		else 
			return super.getUndoManager(sourceViewer);
	}
	
	/* (non-Javadoc)
	 * Method declared on SourceViewerConfiguration
	 */
	public IReconciler getReconciler(ISourceViewer sourceViewer) {
		
		// Incremental reconciler that runs the live error strategy for this viewer, with a 500 ms
		// delay.
		IReconcilingStrategy strategy = new LiveErrorHighlightStrategy(sourceViewer);		
		MonoReconciler reconciler= new MonoReconciler(strategy, true);
		reconciler.setDelay(500);
		return reconciler;
	}
	
	/*
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getHyperlinkStateMask(org.eclipse.jface.text.source.ISourceViewer)
	 */
	@Override
	public int getHyperlinkStateMask(ISourceViewer sourceViewer) {
		// Prefers the modifier-name string preference. Only when that cannot be parsed (-1) is the
		// older integer mask read, and without the editors store the superclass mask is returned.
		IPreferenceStore editorsPreferenceStore = EditorsPlugin.getDefault().getPreferenceStore();
		if (editorsPreferenceStore != null) {
			String modifiers = editorsPreferenceStore.getString("hyperlinkKeyModifier");
			
			int modifierMask = computeStateMask(modifiers);
			
			if (modifierMask == -1) {
				// Get the old preference value
				modifierMask = editorsPreferenceStore.getInt("hyperlinkKeyModifierMask");
			}
			return modifierMask;
		} else {
			return super.getHyperlinkStateMask(sourceViewer);
		}
	}
	
	/**
	 * Computes the state mask for the given modifier string.
	 * <p>
	 * The modifier string is a list of modifier names separated by any of
	 * <code>",;.:+-* "</code>. Each name is matched case-insensitively against
	 * the modifier strings of Ctrl, Command, Shift and Alt.
	 * </p>
	 * 
	 * @param modifiers the string with modifier specification
	 * @return int the state mask, or <code>-1</code> if an error happens
	 * @see Action#findModifierString(int)
	 * @see #findLocalizedModifier(String)
	 */
	private int computeStateMask(String modifiers) {
		// A null string is an error (-1), while an empty string means no modifier keys (0).
		if (modifiers == null)
			return -1;

		if (modifiers.length() == 0)
			return 0;

		int stateMask= 0;
		// Each token must name a known modifier and may appear once. An unknown name (0) or a
		// repeat makes the whole string invalid. Example: names matching Ctrl and then Shift give
		// SWT.CONTROL | SWT.SHIFT, while Ctrl followed by Ctrl returns -1 at the second token
		// because its bit is already set.
		StringTokenizer modifierTokenizer= new StringTokenizer(modifiers, ",;.:+-* "); //$NON-NLS-1$
		while (modifierTokenizer.hasMoreTokens()) {
			int modifier= findLocalizedModifier(modifierTokenizer.nextToken());
			if (modifier == 0 || (stateMask & modifier) == modifier)
				return -1;
			stateMask= stateMask | modifier;
		}
		return stateMask;
	}

	/**
	 * Answers a mapping of the given modifier to a state mask.
	 * @param modifier the modifier string
	 * @return the state mask or <code>0</code> if the modifier string is <code>null</code> or invalid
	 * @see Action#findModifierString(int)
	 * @see #computeStateMask(String)
	 */
	private int findLocalizedModifier(String modifier) {
		
		// Matching is case-insensitive against the JFace name of each SWT modifier, tried in the
		// order control, command, shift, alt, and the first match wins.
		if (modifier == null)
			return 0;

		if (modifier.equalsIgnoreCase(Action.findModifierString(SWT.CONTROL)))
			return SWT.CONTROL;

		if (modifier.equalsIgnoreCase(Action.findModifierString(SWT.COMMAND)))
			return SWT.COMMAND;

		if (modifier.equalsIgnoreCase(Action.findModifierString(SWT.SHIFT)))
			return SWT.SHIFT;

		if (modifier.equalsIgnoreCase(Action.findModifierString(SWT.ALT)))
			return SWT.ALT;

		// Unrecognised names map to 0, which computeStateMask treats as invalid.
		return 0;
	}
}
