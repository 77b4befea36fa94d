/*
 * Configures the ActionScript source viewer per partition content type: auto-edit strategies,
 * coloring scanners, content assist, bracket highlighting, hovers and hyperlinks. The partition
 * keys "ag", "ac", "mc", "ad", "as" and "ar" tie these pieces together. getPartitionScannerMap
 * builds one scanner per key, addDamagerRepairers registers those scanners on a reconciler, and
 * content assist, highlighters and the information presenter each cover only some of the keys. The
 * static helpers let other configurations reuse the same scanner and highlighter setup. Most
 * getters build new objects on each call, but the double-click strategy is created once and
 * shared.
 */
package com.adobe.flexide.as.core;

import com.adobe.flexbuilder.codemodel.partitioner.IPartitionerConstants;
import com.adobe.flexide.as.core.asdoc.ASDocControlCreator;
import com.adobe.flexide.as.core.color.ActionScriptColoringAndStylingConfiguration;
import com.adobe.flexide.as.core.color.ActionScriptDamagerRepairer;
import com.adobe.flexide.as.core.color.FastActionScriptScanner;
import com.adobe.flexide.as.core.contentassist.ActionScriptCompletionProcessor;
import com.adobe.flexide.as.core.contentassist.ActionScriptContentAssistantPostProcessor;
import com.adobe.flexide.as.core.contentassist.metadata.MetadataCompletionProcessor;
import com.adobe.flexide.as.core.highlighter.BraceHighlighter;
import com.adobe.flexide.as.core.highlighter.BracketHighlighter;
import com.adobe.flexide.as.core.highlighter.ParenHighlighter;
import com.adobe.flexide.as.core.highlighter.VectorHighlighter;
import com.adobe.flexide.as.core.ui.hyperlink.ActionScriptHyperlinkDetector;
import com.adobe.flexide.as.core.ui.strategies.ASAutoEditStrategy;
import com.adobe.flexide.as.core.ui.strategies.ASDocAutoEditStrategy;
import com.adobe.flexide.as.core.ui.strategies.StringLiteralAutoEditStrategy;
import com.adobe.flexide.editorcore.ColoringAndStylingPreferenceManager;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;
import com.adobe.flexide.editorcore.color.TrivialScanner;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistant;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;
import com.adobe.flexide.editorcore.hightlighter.HighlightProcessor;
import com.adobe.flexide.editorcore.hightlighter.IHighlightProcessor;
import com.adobe.flexide.editorcore.inserters.AutoInsertProcessor;
import com.adobe.flexide.editorcore.inserters.IAutoInsertProcessor;

import java.util.HashMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Shell;

public class ASCoreSourceViewerConfig extends FlexSourceViewerConfiguration {

    /**
     * Created lazily by getDoubleClickStrategy and reused for every content type after that.
     */
    private ITextDoubleClickStrategy fDoubleClickStrategy;
    
    public ASCoreSourceViewerConfig(GraphicsManager graphicsManager) 
    {
      super(graphicsManager);
    }

	/**
	 * "ad" and "as" get a single dedicated strategy each, and any other content type, including
	 * unknown ones, gets ASAutoEditStrategy; new instances are returned on every call.
	 */
	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceviewer, String s) 
    {
    	// ASDoc comments
        if ("ad".equals(s))
            return new IAutoEditStrategy[] {new ASDocAutoEditStrategy()}; //$NON-NLS-1$
        // The "as" partition gets only string-literal handling, so ASAutoEditStrategy does not act
        // inside it.
        if ("as".equals(s))
			return new IAutoEditStrategy[] {new StringLiteralAutoEditStrategy()}; //$NON-NLS-1$
        // AS Auto Edit
		return new IAutoEditStrategy[] {new ASAutoEditStrategy() }; //$NON-NLS-1$
    }

	  public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceviewer) {

	    PresentationReconciler pr = new PresentationReconciler();
	    // Goes through the static helper so that other configurations can install the same
	    // damagers and repairers on their own reconcilers.
	    addDamagerRepairers(pr, getGraphicsManager());
	    return pr;
	  }
	  
	  public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer){
		  return new IInformationControlCreator(){
			  public IInformationControl createInformationControl(Shell parent){
				  // Passing false makes this a non-resizable plain-text control.
				  DefaultInformationControl defaultInformationControl = new DefaultInformationControl(parent, false);
				  return defaultInformationControl;
			  }
		  };
	  }
	  
	  // The information control creator used for folding
	  public IInformationControlCreator getFoldingInformationControlCreator()
	  {
	    return new IInformationControlCreator() {
	      public IInformationControl createInformationControl(Shell shell) {
	       // Folding hovers use ActionScriptInformationControl with the editor text font, unlike
	       // the plain control above.
	       return new ActionScriptInformationControl(shell, JFaceResources.TEXT_FONT);
	      }
	    }; 
	  }
	  public IInformationPresenter getInformationPresenter(ISourceViewer sourceViewer){
	  
	  	InformationPresenter pres = new InformationPresenter(ASDocControlCreator.createHoverControlControl());
		// Partitioning must match the viewer's, or the presenter would look up content types in a
		// different partitioning and miss the "ag" provider.
		pres.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		
		// Information is provided only in the "ag" partition, so the other partitions show
		// nothing.
		pres.setInformationProvider(new ActionScriptInfoHover(),
									"ag");
		
	  return pres;
	  }
	    
	  /**
	   * Returns new scanner instances on every call. The cast requires the "ActionScript" entry to
	   * be an ActionScriptColoringAndStylingConfiguration, or it throws ClassCastException.
	   */
	  public static HashMap<String, ManagedRuleBasedScanner> getPartitionScannerMap(GraphicsManager graphicsManager){
	    ColoringAndStylingPreferenceManager prefMgr = ColoringAndStylingPreferenceManager.getManager();
	    ActionScriptColoringAndStylingConfiguration config = (ActionScriptColoringAndStylingConfiguration)
	       prefMgr.getColoringAndStylingConfiguration("ActionScript");
	    
	    HashMap<String, ManagedRuleBasedScanner> ptnScannerMap = new HashMap<String, ManagedRuleBasedScanner>();
	    // Only "ag" gets a rule-based scanner. The other keys use TrivialScanner with one style:
	    // Comment for "ac" and "mc", ASDoc for "ad", String for "as" and "ar", each pair sharing a
	    // style but not a scanner instance.
	    ptnScannerMap.put("ag", new FastActionScriptScanner(graphicsManager));
	    ptnScannerMap.put("ac", new TrivialScanner(graphicsManager, config.getTextStyleSpec("Comment"))); //$NON-NLS-1$
		ptnScannerMap.put("mc", new TrivialScanner(graphicsManager, config.getTextStyleSpec("Comment"))); //$NON-NLS-1$
		ptnScannerMap.put("ad", new TrivialScanner(graphicsManager, config.getTextStyleSpec("ASDoc"))); //$NON-NLS-1$
		ptnScannerMap.put("as", new TrivialScanner(graphicsManager, config.getTextStyleSpec("String"))); //$NON-NLS-1$
		ptnScannerMap.put("ar", new TrivialScanner(graphicsManager, config.getTextStyleSpec("String"))); //$NON-NLS-1$
	    return ptnScannerMap;
	  }
    
	  public static void addDamagerRepairers(PresentationReconciler pr, GraphicsManager graphicsManager)
	  {
		HashMap<String, ManagedRuleBasedScanner> ptnScannerMap = getPartitionScannerMap(graphicsManager);
		
		// One ActionScriptDamagerRepairer object serves as both damager and repairer for "ag", so
		// damage and repair use the same scanner.
		ActionScriptDamagerRepairer asdr =
		  new ActionScriptDamagerRepairer(ptnScannerMap.get("ag"));
		  pr.setDamager(asdr, "ag");
		  pr.setRepairer(asdr, "ag");

		// Each key passed here must exist in the map built above.
		addDefaultDamagerRepairer(pr, ptnScannerMap, "ac");
		addDefaultDamagerRepairer(pr, ptnScannerMap, "mc");
		addDefaultDamagerRepairer(pr, ptnScannerMap, "ad");
		addDefaultDamagerRepairer(pr, ptnScannerMap, "as");
		addDefaultDamagerRepairer(pr, ptnScannerMap, "ar");

	  }

	  public IContentAssistant getContentAssistant(ISourceViewer sourceviewer) {
	    // The cast requires the superclass to return a FlexContentAssistant.
	    FlexContentAssistant assistant = (FlexContentAssistant)super.getContentAssistant(sourceviewer);

	    assistant.addPostProcessListener(new ActionScriptContentAssistantPostProcessor());
	    // Completion is registered only for "ag" (ActionScript) and "as" (metadata), so the other
	    // partitions offer no proposals.
	    assistant.setContentAssistProcessor(new ActionScriptCompletionProcessor(), "ag");
	    assistant.setContentAssistProcessor(new MetadataCompletionProcessor(), "as");

	    assistant.setStatusLineVisible(true);
	    assistant.enableAutoInsert(true);
	    assistant.enableColoredLabels(true);
	    // The proposal popup size is saved in and restored from the plugin's dialog settings.
	    assistant.setRestoreCompletionProposalSize(ASCorePlugin.getDefault().getDialogSettings());
	    return assistant;
	}

	public IAutoInsertProcessor getAutoInsertProcessor()
	{
	  	AutoInsertProcessor proc = new AutoInsertProcessor();
	    addASAutoInserters(proc);
	    return proc;
    }

    public static void addASAutoInserters(AutoInsertProcessor proc)
	{
    }

    public IHighlightProcessor getHighlightProcessor()
	{
	  HighlightProcessor proc = new HighlightProcessor();
	  addASHighlightProcessors(proc);
	  return proc;
	}

	public static void addASHighlightProcessors(HighlightProcessor proc)
	{
	  // Bracket matching applies only in "ag", while parentheses, braces and vector brackets are
	  // also matched in "as".
	  proc.addHighlighter(new BracketHighlighter(), new String[] {"ag"});
	  proc.addHighlighter(new ParenHighlighter(),
        new String[] {"ag", "as"});
      proc.addHighlighter(new BraceHighlighter(),
        new String[] {"ag", "as"});
	  proc.addHighlighter(new VectorHighlighter(),
	    new String[] {"ag", "as"});
	}

	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer)
	{	
		return new IHyperlinkDetector[]{new ActionScriptHyperlinkDetector()};
	}
	
	/**
	 * Return the configured content types. 
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
	   // The viewer installs per-type services such as auto-edit and double-click strategies only
	   // for the types listed here, so a partition key missing from this constant gets none of
	   // them.
	   return IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES;

	}

	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
		// Lazy creation means every content type receives the same instance.
		if (fDoubleClickStrategy == null)
			fDoubleClickStrategy= new ActionScriptDoubleClickStrategy();
		
		return fDoubleClickStrategy;
	}
	
	public IPreferenceStore getPluginPreferenceStore()
	{
	    return ASCorePlugin.getDefault().getPreferenceStore();
	}
}
