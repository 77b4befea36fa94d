/*
 * Builds the source viewer setup for an MXML editor whose documents mix MXML, embedded
 * ActionScript and CSS partitions. Each feature is keyed by partition content type: scanners and
 * damager/repairers for coloring, content assist processors, auto inserters, highlighters, hovers,
 * comment prefixes and indent strategies. getPartitionScannerMap is static and builds the scanner
 * table that getPresentationReconciler then wires into the reconciler. Content assist, hovers and
 * formatting also take factories from MXMLExtensionPointManager, so extensions can add or replace
 * behaviour per partition type.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.codemodel.partitioner.IPartitionerConstants;
import com.adobe.flexbuilder.editors.actionscript.ActionScriptDoubleClickStrategy;
import com.adobe.flexbuilder.editors.actionscript.ActionScriptSourceViewerConfig;
import com.adobe.flexbuilder.editors.actionscript.TextHoverChooser;
import com.adobe.flexbuilder.editors.actionscript.color.ActionScriptDamagerRepairer;
import com.adobe.flexbuilder.editors.actionscript.color.ActionScriptScanner;
import com.adobe.flexbuilder.editors.actionscript.contentassist.ActionScriptContentAssistantPostProcessor;
import com.adobe.flexbuilder.editors.actionscript.highlighter.BracketHighlighter;
import com.adobe.flexbuilder.editors.actionscript.inserters.CloseBraceBalancer;
import com.adobe.flexbuilder.editors.actionscript.inserters.CloseBraceInserter;
import com.adobe.flexbuilder.editors.actionscript.ui.hyperlink.ActionScriptHyperlinkDetector;
import com.adobe.flexbuilder.editors.actionscript.ui.strategies.ASDocNewlineStrategy;
import com.adobe.flexbuilder.editors.actionscript.ui.strategies.StringNewlineStrategy;
import com.adobe.flexbuilder.editors.common.ColoringAndStylingPreferenceManager;
import com.adobe.flexbuilder.editors.common.color.TrivialScanner;
import com.adobe.flexbuilder.editors.common.editor.FlexSourceViewerConfiguration;
import com.adobe.flexbuilder.editors.common.extensions.IContentAssistProcessorFactory;
import com.adobe.flexbuilder.editors.common.extensions.IContentFormatterFactory;
import com.adobe.flexbuilder.editors.common.hightlighter.HighlightProcessor;
import com.adobe.flexbuilder.editors.common.hightlighter.IHighlightProcessor;
import com.adobe.flexbuilder.editors.common.inserters.AutoInsertProcessor;
import com.adobe.flexbuilder.editors.common.inserters.IAutoInsertProcessor;
import com.adobe.flexbuilder.editors.common.quickfix.FlexQuickFixCompletionProcessor;
import com.adobe.flexbuilder.editors.css.code.CSSSourceViewerConfig;
import com.adobe.flexbuilder.editors.css.highlighter.CSSBraceHighlighter;
import com.adobe.flexbuilder.editors.css.inserters.CSSCloseBraceInserter;
import com.adobe.flexbuilder.editors.derived.contentassist.FlexContentAssistant;
import com.adobe.flexbuilder.editors.mxml.MXMLExtensionPointManager;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.code.quickfix.MXMLQuickFixProcessor;
import com.adobe.flexbuilder.editors.mxml.code.strategies.MXMLAutoInserter;
import com.adobe.flexbuilder.editors.mxml.code.strategies.MXMLTagIndentStrategy;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.DefaultUndoManager;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.EditorsUI;

/**
 * Sets up SourceViewerConfig for MXML editor.
 */
public class MXMLSourceViewerConfig
	extends FlexSourceViewerConfiguration
{
	public MXMLSourceViewerConfig(GraphicsManager manager)
	{
        // The superclass must be set up first, because the indent overrides below register against
        // state it creates.
        super(manager);

        // Tag partitions get tag-aware indenting, while the "as" and "ad" partitions get newline
        // handling for strings and ASDoc blocks.
        overrideAutoIndentStrategy("t", new MXMLTagIndentStrategy());

        overrideAutoIndentStrategy("as", new StringNewlineStrategy());

        overrideAutoIndentStrategy("ad", new ASDocNewlineStrategy());
    }
    
    public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
    {
    	try
    	{
        	// The list holds the MXML types first, then ActionScript, then CSS, so duplicate names
        	// across the constant arrays are kept rather than merged.
        	ArrayList types = new ArrayList();
        	
        	types.addAll(Arrays.asList(IPartitionerConstants.MXML_PARTITION_TYPES));
        	types.addAll(Arrays.asList(IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES));
        	types.addAll(Arrays.asList(IPartitionerConstants.CSS_PARTITION_TYPES));
        	
        	return (String[])types.toArray(new String[0]);
    	}
    	catch (Exception ex)
    	{
    		// If building the combined list throws for any reason, the viewer still gets the MXML
    		// partition types, so ActionScript and CSS partitions are then left unconfigured.
    		return IPartitionerConstants.MXML_PARTITION_TYPES;
    	}
    }
    
    /* (non-Javadoc)
     * Method declared on SourceViewerConfiguration
     */
    public ITextDoubleClickStrategy getDoubleClickStrategy(
        ISourceViewer sourceViewer,
        String contentType)
    {
    	// These six script partition types get ActionScript word selection on double-click.
    	if (contentType == "ag" ||
    		contentType == "ac" ||
    		contentType == "mc" ||
    		contentType == "as" ||
    		contentType == "ae" ||
    		contentType == "s")
    		return new ActionScriptDoubleClickStrategy();
    	
        // Any type not matched above, including CSS partitions, falls through to MXML word
        // selection.
        return new MXMLDoubleClickStrategy();
    }

	/* @see com.adobe.flexbuilder.editors.common.editor.FlexSourceViewerConfiguration#getContentAssistant(org.eclipse.jface.text.source.ISourceViewer) */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer)
    {
        // The cast requires the superclass to return a FlexContentAssistant; any other assistant
        // type throws ClassCastException here.
        FlexContentAssistant assistant = 
        	(FlexContentAssistant)super.getContentAssistant(sourceViewer);
        // Each content type gets its own new processor instance, so processors for "t", "ct" and
        // the rest share no state.
        assistant.setContentAssistProcessor(new MXMLCompletionProcessor(), "t");
        assistant.setContentAssistProcessor(new MXMLCompletionProcessor(), "ct");
        assistant.setContentAssistProcessor(new MXMLCompletionProcessor(), "__dftl_partition_content_type");
        assistant.setContentAssistProcessor(new MXMLCompletionProcessor(), "g");
        assistant.setContentAssistProcessor(new MXMLCompletionProcessor(), "dt");
        assistant.setContentAssistProcessor(new MXMLCompletionProcessor(), "aq");
        
        assistant.setContentAssistProcessor(new MXMLActionScriptCompletionProcessor(), "s");
        assistant.setContentAssistProcessor(new MXMLActionScriptCompletionProcessor(), "ae");
        assistant.setContentAssistProcessor(new MXMLActionScriptCompletionProcessor(), "ag");
        // The faceless processor is given a label naming the block kind ("Model", "XML" or
        // "Metadata") for its partition.
        assistant.setContentAssistProcessor(new FacelessCompletionProcessor("Model"), "md");
        assistant.setContentAssistProcessor(new FacelessCompletionProcessor("XML"), "x");
        assistant.setContentAssistProcessor(new FacelessCompletionProcessor("Metadata"), "m");
        
        assistant.setContentAssistProcessor(new MXMLCSSCompletionProcessor(), "cs");
        
        assistant.addPostProcessListener(new ActionScriptContentAssistantPostProcessor());
        // Proposal popup size is saved to and restored from the MXML plugin's dialog settings.
        assistant.setRestoreCompletionProposalSize(MXMLPlugin.getDefault().getDialogSettings());
        
        // Extension factories are applied after the built-in processors, so a factory naming an
        // already-registered type replaces that processor.
        IContentAssistProcessorFactory[] asFactories = MXMLExtensionPointManager.getInstance().getFactories();
        for (int i = 0; i < asFactories.length; i++)
        {
            // Each factory creates one processor that is shared across all of the content types it
            // lists.
            IContentAssistProcessor processor = asFactories[i].create();
            String[] contentTypes = asFactories[i].getContentTypes();
            for (int j = 0, jend = contentTypes.length; j < jend; j++)
            {
                assistant.setContentAssistProcessor(processor, contentTypes[j]);
            }
        }
        
        // Supplies the control used to show details for a selected proposal.
        assistant.setInformationControlCreator(new IInformationControlCreator() {
            public IInformationControl createInformationControl(Shell parent)
            {
                return new DefaultInformationControl(parent);
            }
        });
           
        return assistant;
    }
	
	/**
	 * Gets a key-value pair used for auto inserting characters or
	 * snippets of code based on proceeding identifiers.
	 * 
	 * @see {@link AutoInsertProcessor}
	 */
	@Override
	public IAutoInsertProcessor getAutoInsertProcessor()
	{
		// Each call returns a new processor, so inserter state is never shared between callers.
		AutoInsertProcessor proc = new AutoInsertProcessor();
		
		// MXML tag completion runs in the "t" and "g" partitions.
		proc.addAutoInserter(new MXMLAutoInserter(), new String[] { "t", "g" });
		
		// Balancing and auto insertion of closing braces
		proc.addAutoInserter(new CloseBraceBalancer(), 
							 new String[] { "ag" });
		// "ag" has two inserters, the balancer and then the inserter, registered in that order.
		proc.addAutoInserter(new CloseBraceInserter(),
							 new String[] { "ag" });
							
		
		// CSS uses its own brace inserter, limited to the "cs" partition.
		proc.addAutoInserter(new CSSCloseBraceInserter(),
				 			 new String[] { "cs" });
		
		return proc;
	}
    
    /**
     * Builds the map of partition content types to their scanners.
     */
    public static HashMap getPartitionScannerMap(GraphicsManager graphicsManager)
    {
        // The map is raw and maps content type strings to scanner objects; callers cast the
        // values.
        HashMap map = new HashMap();

        ColoringAndStylingPreferenceManager manager =
            ColoringAndStylingPreferenceManager.getManager();
        // The cast assumes the "MXML" entry in the preference manager is an
        // MXMLColoringAndStylingConfiguration; anything else throws ClassCastException.
        MXMLColoringAndStylingConfiguration config =
            (MXMLColoringAndStylingConfiguration)manager.getColoringAndStylingConfiguration("MXML");

        MXMLScanner mxmlScanner = new MXMLScanner(graphicsManager);
        MXMLTagScanner mxmlTagScanner = new MXMLTagScanner(graphicsManager);
        
        // "t" and "ct" share a single tag scanner instance, and the default type and "g" share a
        // single MXMLScanner.
        map.put("t", mxmlTagScanner);
        map.put("ct", mxmlTagScanner);
        map.put("__dftl_partition_content_type", mxmlScanner);
        map.put("g", mxmlScanner);
        // "ae" and "s" each get their own ActionScriptScanner instance.
        map.put("ae", new ActionScriptScanner(graphicsManager));
        
        // Each plain partition type uses a TrivialScanner that applies a single style to the whole
        // partition, such as the Comment style for "c" and "ctg".
        map.put("c", new TrivialScanner(graphicsManager, config.getTextStyleSpec("Comment")));
        map.put("ctg", new TrivialScanner(graphicsManager, config.getTextStyleSpec("Comment")));
        map.put("cd", new TrivialScanner(graphicsManager, config.getTextStyleSpec("Default Text")));
        map.put("cdt", new TrivialScanner(graphicsManager, config.getTextStyleSpec("Default Text")));
        map.put("aq", new TrivialScanner(graphicsManager, config.getTextStyleSpec("String")));
        map.put("csg", new TrivialScanner(graphicsManager, config.getTextStyleSpec("Default Text")));
        
        map.put("m", new TrivialScanner(graphicsManager, config.getTextStyleSpec("Default Text")));
        map.put("n", new TrivialScanner(graphicsManager, config.getTextStyleSpec("String")));
        map.put("dt", new TrivialScanner(graphicsManager, config.getTextStyleSpec("Default Text")));
        map.put("md", new TrivialScanner(graphicsManager, config.getTextStyleSpec("Default Text")));
        map.put("x", new TrivialScanner(graphicsManager, config.getTextStyleSpec("Processing Instruction")));

        map.put("s", new ActionScriptScanner(graphicsManager));

        return map;
    }
  
    /* (non-Javadoc)
     * Method declared on SourceViewerConfiguration
     */
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
    {
        // The scanner map is rebuilt on every call, so scanners pick up the current coloring
        // configuration.
        HashMap map = getPartitionScannerMap(getGraphicsManager());
        
        PresentationReconciler reconciler = new PresentationReconciler();
        
        addDefaultDamagerRepairer(reconciler, map, "t");
        addDefaultDamagerRepairer(reconciler, map, "ct");
        addDefaultDamagerRepairer(reconciler, map, "__dftl_partition_content_type");
        addDefaultDamagerRepairer(reconciler, map, "g");
        // "ae" uses an ActionScript-specific damager/repairer around the map's scanner instead of
        // the default pairing; the cast depends on getPartitionScannerMap storing an
        // ActionScriptScanner under "ae".
        ActionScriptDamagerRepairer ar = new ActionScriptDamagerRepairer((ActionScriptScanner)map.get("ae"));
        reconciler.setDamager(ar, "ae");
        reconciler.setRepairer(ar, "ae");

        addDefaultDamagerRepairer(reconciler, map, "c");
        addDefaultDamagerRepairer(reconciler, map, "ctg");
        addDefaultDamagerRepairer(reconciler, map, "cd");
        addDefaultDamagerRepairer(reconciler, map, "cdt");
        addDefaultDamagerRepairer(reconciler, map, "aq");
        addDefaultDamagerRepairer(reconciler, map, "csg");
        addDefaultDamagerRepairer(reconciler, map, "m");
        addDefaultDamagerRepairer(reconciler, map, "n");
        addDefaultDamagerRepairer(reconciler, map, "dt");
        addDefaultDamagerRepairer(reconciler, map, "md");
        addDefaultDamagerRepairer(reconciler, map, "x");
        
        // "s" gets a new ActionScriptScanner here, not the one stored under "s" in the map.
        ActionScriptDamagerRepairer asdr = new ActionScriptDamagerRepairer(new ActionScriptScanner(getGraphicsManager()));
        reconciler.setDamager(asdr, "s");
        reconciler.setRepairer(asdr, "s");
 
        // The ActionScript and CSS configurations then register their own partition types on this
        // same reconciler.
        ActionScriptSourceViewerConfig.addDamagerRepairers(reconciler, getGraphicsManager());
        
        CSSSourceViewerConfig.addDamagerRepairers(reconciler, getGraphicsManager());
        
        return reconciler;
    }
    
	/**
	 * Returns an array of MXML partitions that can be used to
	 * fire up a brace auto indenter.
	 * 
	 * @returns - String[] array of partition content types.
	 */
    public String[] getBraceIndentContentTypes()
	{
		// Two ActionScript types and two CSS types; a new array is returned on each call.
		return new String[] 
		{ 
			"ag",
			"au",
			"cs",
			"csu"
		};
	}
    
    /**
     * Returns a processor pairing highlighters with the
     * content types they apply to.
     * 
	 * @see HighlightProcessor
     */
    public IHighlightProcessor getHighlightProcessor()
    {
		// Bracket matching is limited to "ag" partitions, and CSS brace matching to "cs".
		HighlightProcessor proc = new HighlightProcessor();

		proc.addHighlighter(new BracketHighlighter(), new String[] { "ag" });
		proc.addHighlighter(new CSSBraceHighlighter(), new String[] { "cs" });		

		return proc;
    }
    
	/**
	 * Callback receiving a notification object.
	 */
    public interface Notifier
	{
		public void notify(Object ev);
	}
	

	/**
	 * Undo manager that is adaptable through its source viewer.
	 */
	public class MXMLUndoManager extends DefaultUndoManager implements IAdaptable
	{
		
		/**
		 * The viewer this manager adapts through, fixed at construction.
		 */
		private ISourceViewer fViewer;
		
		/* (non-Javadoc)
		 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
		 */
		public Object getAdapter(Class adapter)
		{
			// Adapter lookups are delegated to the viewer; a viewer that is not IAdaptable yields
			// null for every adapter type.
			if (fViewer instanceof IAdaptable)
			{
				return ((IAdaptable) fViewer).getAdapter(adapter);
			}
			return null;
		}

		/**
		 * The class is an inner class and the constructor is package-private, so instances are
		 * created only through the enclosing config, as getUndoManager does.
		 */
		MXMLUndoManager(int undoLevel, final ISourceViewer viewer)
		{
			super(undoLevel);
			fViewer = viewer;
		}
	}


	/**
	 * Gets an undo manager for the source viewer.
	 * This overridden method returns an instance of MXMLUndoManager.
	 */
	public IUndoManager getUndoManager(ISourceViewer sourceViewer)
	{
		IPreferenceStore fPreferenceStore = EditorsUI.getPreferenceStore();
		// The history depth defaults to 25 and is replaced only when the editors preference store
		// exists and holds an "undoHistorySize" value.
		int undoHistorySize = 25;
		if ((fPreferenceStore != null) && (fPreferenceStore.contains("undoHistorySize")))
		{
			undoHistorySize = fPreferenceStore.getInt("undoHistorySize");
		}
		
		return new MXMLUndoManager(undoHistorySize, sourceViewer);
	}
    
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer)
	{
	    // One ActionScript hyperlink detector is returned for the viewer, whatever the partition.
	    return new IHyperlinkDetector[] { new ActionScriptHyperlinkDetector() };
	}
	
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType)
    {
        // contentType must not be null, since equals is called on it; the third argument is true
        // only for "t", "ag" and "ae".
        return new TextHoverChooser(
            contentType, 
            MXMLExtensionPointManager.getInstance().getTextHoverFactories(),
            contentType.equals("t")
			|| contentType.equals("ag")
			|| contentType.equals("ae"));
    }
    
	public IPreferenceStore getPluginPreferenceStore()
	{
		// Preferences are read from the MXML plugin's store rather than the shared editors store.
		return MXMLPlugin.getDefault().getPreferenceStore();
	}   

	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer)
	{
        // The first registered formatter factory supplies the formatter; when none is registered
        // the superclass formatter is used.
        IContentFormatterFactory[] factories = MXMLExtensionPointManager.getInstance().getFormatterFactories();
        
        for (int i = 0; i< factories.length; i++)
        {
            return factories[i].create(sourceViewer);
        }
    
	    return super.getContentFormatter(sourceViewer);
	}
	
    /**
     * Sets up the <code>ContentAssistant</code> for quick fixes.
     * 
     * @param viewer The viewer to get the assistant for
     * @return The created assistant
     */
    public ContentAssistant getQuickFixAssistant(ISourceViewer viewer)
    {
		// A fresh assistant is built on each call, separate from the main content assistant.
		ContentAssistant assistant = new ContentAssistant();

	    FlexQuickFixCompletionProcessor qfc = new MXMLQuickFixProcessor();
		
		// The quick fix processor is registered only for the "g" partition type.
		assistant.setContentAssistProcessor(qfc, "g");

		return assistant;
    }
   
       
    public IInformationControlCreator getQuickFixInformationControlCreator()
    {
	    return new IInformationControlCreator() {
	       public IInformationControl createInformationControl(Shell parent) {
	            // The quick fix detail popup uses the JFace text font by its symbolic name.
	            return new MXMLInformationControl(parent, "org.eclipse.jface.textfont");
	        }
	    };
    }
    
    public String getCommentPrefix(ISourceViewer sourceViewer, String contentType)
    {
    	// Script partition types use ActionScript line comments; every other type takes the
    	// superclass prefix.
    	if (contentType == "ag" ||
        		contentType == "ac" ||
        		contentType == "mc" ||
        		contentType == "as" ||
        		contentType == "ae" ||
        		contentType == "s")
        		return "//";
    	
    	return super.getCommentPrefix(sourceViewer, contentType);
    }
}
