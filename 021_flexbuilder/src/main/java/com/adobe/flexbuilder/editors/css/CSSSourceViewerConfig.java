/*
 * Sets up a source viewer for editing CSS: partition content types, a double-click strategy, tab
 * width from project settings, syntax coloring, content assist, auto-closing braces and brace
 * highlighting. Coloring runs from getPresentationReconciler through addDamagerRepairers into
 * getPartitionScannerMap, which builds a fresh scanner map on each call. The "cs" partition gets a
 * CSSScanner wrapped in a CSSDamagerRepairer, while "csml" and "css" get a TrivialScanner drawing
 * in the comment style. Completion, auto-insertion and highlighting are registered for "cs" only.
 */
package com.adobe.flexbuilder.editors.css;

import com.adobe.flexbuilder.codemodel.partitioner.IPartitionerConstants;
import com.adobe.flexbuilder.editors.common.color.ColorConfig;
import com.adobe.flexide.editorcore.color.TrivialScanner;
import com.adobe.flexbuilder.editors.common.editor.FlexSourceViewerConfiguration;
import com.adobe.flexbuilder.editors.common.hightlighter.HighlightProcessor;
import com.adobe.flexbuilder.editors.common.hightlighter.IHighlightProcessor;
import com.adobe.flexbuilder.editors.common.inserters.AutoInsertProcessor;
import com.adobe.flexbuilder.editors.common.inserters.IAutoInsertProcessor;
import com.adobe.flexbuilder.editors.css.highlighter.CSSBraceHighlighter;
import com.adobe.flexbuilder.editors.css.inserters.CSSCloseBraceInserter;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistant;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.HashMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.source.ISourceViewer;

public class CSSSourceViewerConfig extends FlexSourceViewerConfiguration
{
    
	/**
	 * The doubleclick strategy, lazily initialized.
	 */
	private CSSDoubleClickStrategy doubleClickStrategy;

	/**
	 * Creates a CSS source viewer configuration
	 */
  public CSSSourceViewerConfig(GraphicsManager gMgr)
	{
		super(gMgr);
	}

  @Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
	{         
        	return IPartitionerConstants.CSS_PARTITION_TYPES;
	}

	@Override
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType)
	{
		// Created on the first request, then the same instance is returned for every content type.
		if (doubleClickStrategy == null)
			doubleClickStrategy = new CSSDoubleClickStrategy();
		return doubleClickStrategy;
	}

  @Override
	public int getTabWidth(ISourceViewer sourceViewer)
	{
		return FlexProjectCore.getDefault().getTabWidth();
	}
  

	/**
	 * Static, so addDamagerRepairers can build the map without a configuration instance. Each call
	 * creates new scanners, so two reconcilers never share scanner state.
	 */
	public static HashMap<String, ITokenScanner> getPartitionScannerMap(GraphicsManager gMgr)
	{
		// map between content type and scanner
    HashMap<String, ITokenScanner> map = new HashMap<String, ITokenScanner>();
    ColorConfig colorConfig = ColorConfig.getInstance();

    // associate the CSS code scanner with the code partition
    map.put( "cs", new CSSScanner( gMgr ) );
    // the remaining partitions are colored as comments
    map.put( "csml", new TrivialScanner(gMgr, colorConfig.getTextStyle( 
        ICSSColorConstants.ID_COMMENT)));

    // "css" gets its own TrivialScanner instance, even though it uses the same comment style as
    // "csml".
    map.put( "css", new TrivialScanner(gMgr, colorConfig.getTextStyle( 
        ICSSColorConstants.ID_COMMENT)));

    return map;
  }

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getPresentationReconciler(org.eclipse.jface.text.source.ISourceViewer)
	 */
	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
	{
		PresentationReconciler reconciler = new PresentationReconciler();
		// Scanners are built here, once per reconciler, from this viewer's graphics manager.
		addDamagerRepairers(reconciler,getGraphicsManager());
		return reconciler;
	}

	public static void addDamagerRepairers(PresentationReconciler pr, GraphicsManager gMgr)
	{
    HashMap<String, ITokenScanner> map = getPartitionScannerMap(gMgr);
    
    // associate damager-repairer for each partition type
		CSSDamagerRepairer dr = new CSSDamagerRepairer( (CSSScanner) map.get("cs"));
		// The "cs" entry must be a CSSScanner, since it is cast for the damager-repairer; the same
		// object serves as both damager and repairer.
		pr.setDamager(dr, "cs");
		pr.setRepairer(dr, "cs");

		// The comment-styled partitions use the inherited default pairing, looked up in the same
		// map by key.
		addDefaultDamagerRepairer(pr, map, "csml");
		addDefaultDamagerRepairer(pr, map, "css");
	}	
	
	/**
	 * Returns a content assistant using the {@link CSSCompletionProcessor}. 
	 */
	@Override
	protected FlexContentAssistant createContentAssistant()
	{
		FlexContentAssistant ca = super.createContentAssistant();		
		// Completion proposals are offered only inside "cs" partitions.
		ca.setContentAssistProcessor( new CSSCompletionProcessor(),
							   	                "cs");
    
    // cause the dialog settings to be configured
    ca.setRestoreCompletionProposalSize( CSSEditorPlugin.getDefault().getDialogSettings() );
		return ca;
	}

/** Content types in which braces are indented. */
  @Override
	public String[] getBraceIndentContentTypes() 
  {
	  // A new array is built on every call, so a caller can change it without affecting later
	  // calls.
	  return new String[]{"cs", "csu"};
	}

  @Override
	public IPreferenceStore getPluginPreferenceStore()
  {
	  return CSSEditorPlugin.getDefault().getPreferenceStore();
	}

  /** Auto-close curly braces. */
  @Override
	public IAutoInsertProcessor getAutoInsertProcessor()
  {
    AutoInsertProcessor proc = new AutoInsertProcessor();

    // The closing-brace inserter is active only in "cs" partitions.
    proc.addAutoInserter(new CSSCloseBraceInserter(), new String[]{"cs"});

	  return proc;
	}

	/** Highlight curly braces. */
  @Override
  public IHighlightProcessor getHighlightProcessor()
  {
    HighlightProcessor proc = new HighlightProcessor();

    // Brace highlighting is likewise limited to "cs" partitions.
    proc.addHighlighter(new CSSBraceHighlighter(), new String[]{"cs"});
	
	  return proc;
	}

}
