package com.adobe.flexbuilder.editors.common.editor;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.hightlighter.HighlightProcessor;
import com.adobe.flexbuilder.editors.common.hightlighter.IHighlightProcessor;
import com.adobe.flexbuilder.editors.common.inserters.AutoInsertProcessor;
import com.adobe.flexbuilder.editors.common.inserters.IAutoInsertProcessor;
import com.adobe.flexbuilder.editors.common.strategies.FlexBraceIndentStrategy;
import com.adobe.flexbuilder.editors.common.strategies.FlexDefaultIndentStrategy;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistant;
import org.eclipse.jface.text.hyperlink.DefaultHyperlinkPresenter;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.HashMap;
import java.util.LinkedHashSet;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IAutoIndentStrategy;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

/**
 * Base configuration for Flex source viewers; subclasses supply the content types that get a brace
 * indent strategy.
 */
public abstract class FlexSourceViewerConfiguration extends SourceViewerConfiguration {
	// Default hint background color for content assist
	protected static final RGB HINT_BACKGROUND_COLOR  = new RGB(255, 255, 255);

	private GraphicsManager graphicsManager;
	
	/**
	 * Registers a damager and repairer for the given content type, using the
	 * token scanner stored in the map under that type.
	 */
	protected static void addDefaultDamagerRepairer(PresentationReconciler pr, HashMap map, String type) {
		// The map must hold an ITokenScanner under the type; any other value makes this cast
		// throw.
		DefaultDamagerRepairer ddr = new DefaultDamagerRepairer((ITokenScanner) map.get(type));
		// The same object serves as damager and repairer so both use one scanner for the type.
		pr.setDamager(ddr, type);
		pr.setRepairer(ddr, type);
	}
	
	public FlexSourceViewerConfiguration (GraphicsManager graphicsManager) {
		this.graphicsManager = graphicsManager;
		
		// This abstract method runs from the superclass constructor, before subclass fields are
		// set, so overrides must not depend on their own instance state.
		String[] brace = getBraceIndentContentTypes();
        // A null list leaves the brace map empty, and then getBraceIndentStrategy returns null for
        // every type.
        if (brace == null) return;
        for (int i = 0; i < brace.length; i++) 
            fBraceList.put(brace[i], new FlexBraceIndentStrategy());
	}

	public int getTabWidth (ISourceViewer sourceViewer) {
		return FlexProjectCore.getDefault().getTabWidth();
	}
    
    /**
     * Setup an override indent strategy and register it for the given content type.
     *
     * @param contentType the content type for which an indent strategy is registered
     * @param strategy an auto indent strategy used for the specified content type
     */
    public void overrideAutoIndentStrategy(String contentType, IAutoIndentStrategy strategy)
    {
        // A later call for the same content type replaces the earlier strategy.
        fOverrideAutoIndent.put(contentType, strategy);
    }
    
    /**
     * Return a list of content types that can have the curly brace indent strategy
     * applied.
     * Plugins need to overide this method
     *  
     * @return a list of content types
     */
    public abstract String[] getBraceIndentContentTypes(); 
    
    /**
     * Returns the override strategy registered for the content type, or a
     * {@link com.adobe.flexbuilder.editors.common.strategies.FlexDefaultIndentStrategy}
     * @return an <code>IAutoIndentStrategy</code>
     */
    public IAutoIndentStrategy getAutoIndentStrategy(ISourceViewer sourceViewer, String contentType) 
    {
    	// Check if this editor happens to have an override.
        if ( fOverrideAutoIndent.containsKey( contentType ) ) {
            return ( IAutoIndentStrategy ) fOverrideAutoIndent.get( contentType );
        }
        
    	// A new default strategy is built on each call when no override exists, so none is shared
    	// between callers.
    	return new FlexDefaultIndentStrategy();
    }
    
    /**
     * Returns null when the content type was not listed by getBraceIndentContentTypes at
     * construction; callers must check.
     */
    public FlexBraceIndentStrategy getBraceIndentStrategy(String contentType) {
        if ( fBraceList.containsKey( contentType ) )
            return ( FlexBraceIndentStrategy ) fBraceList.get( contentType );
        return null;
    }
    
    /**
     * Returns a <code>FlexAnnotationHover</code>.
     * 
     * @see SourceViewerConfiguration#getAnnotationHover(ISourceViewer)
     */
    public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
        return new FlexAnnotationHover();
    }

    /*
     * @see SourceViewerConfiguration#getContentAssistant(ISourceViewer)
     */
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
            return createContentAssistant();
    }
    
    public IAutoInsertProcessor getAutoInsertProcessor() {
    	return new AutoInsertProcessor();
    }
    
    public IHighlightProcessor getHighlightProcessor() {
    	return new HighlightProcessor();
    }

    /**
     * Preferences are read once here, so later changes to "autoDelay" or "autoEnable" affect only
     * assistants created afterwards.
     */
    protected FlexContentAssistant createContentAssistant() 
    {
        FlexContentAssistant ca = new FlexContentAssistant();
        
        IPreferenceStore preferenceStore = CommonPlugin.getDefault().getPreferenceStore();

        ca.setAutoActivationDelay(preferenceStore.getInt("autoDelay"));
        ca.enableAutoActivation(preferenceStore.getBoolean("autoEnable"));
        ca.enableAutoInsert(true);
     
        // The graphics manager given to the constructor must be non-null, or this throws.
        ca.setProposalSelectorBackground(graphicsManager.getColor(HINT_BACKGROUND_COLOR));
        ca.setContextInformationPopupBackground(graphicsManager.getColor(HINT_BACKGROUND_COLOR));
        
        ca.setProposalPopupOrientation(ContentAssistant.PROPOSAL_OVERLAY);
        ca.setContextInformationPopupOrientation(ContentAssistant.CONTEXT_INFO_ABOVE);
        return ca;
    }
    
    /**
     * Gets the Graphics Manager 
     * @return GraphicsManager
     */
    protected GraphicsManager getGraphicsManager()
    {
        return graphicsManager;
    }
    
    /*
     * @see SourceViewerConfiguration#getHyperlinkPresenter(ISourceViewer)
     */
    public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
        return new DefaultHyperlinkPresenter(CommonPlugin.getDefault().getPreferenceStore() );
    }

    /**
     * No quick fix support at this level; subclasses override to provide one.
     */
    public ContentAssistant getQuickFixAssistant(ISourceViewer viewer) {
        return null;
    }
    
    public IInformationControlCreator getQuickFixInformationControlCreator() {
                return null;
	}
	
    public IPreferenceStore getPluginPreferenceStore() {
        return CommonPlugin.getDefault().getPreferenceStore();
    }

    /**
     * These maps are assigned by field initializers, which run before the constructor body that
     * fills fBraceList.
     */
    private HashMap fBraceList = new HashMap();
    private HashMap fOverrideAutoIndent = new HashMap();
    
    
    public String[] getDefaultPrefixes(ISourceViewer sourceViewer, String contentType) {
        return new String[] { FlexProjectCore.getDefault().getIndentString() };
    }

    /**
     * The project indent string goes first and duplicates from the superclass are dropped while
     * order is kept; for example a default of a tab and a project indent of a tab yields one
     * entry.
     */
    public String[] getIndentPrefixes(ISourceViewer sourceViewer, String contentType) {
        try {
            String[] indentPrefixes = super.getIndentPrefixes(sourceViewer, contentType);
            LinkedHashSet set = new LinkedHashSet();
            set.add(FlexProjectCore.getDefault().getIndentString());
            for (int i = 0; i < indentPrefixes.length; i++) {
                set.add(indentPrefixes[i]);
            }
            return (String[]) set.toArray(new String[0]);
        } catch (Exception e) {
            // On any failure the plain superclass prefixes are returned without the project indent
            // string.
            return super.getIndentPrefixes(sourceViewer, contentType);
        }
    }
    
    public String getCommentPrefix(ISourceViewer sourceViewer, String contentType) {
        // No comment prefix is defined at this level.
        return null;
    }

}
