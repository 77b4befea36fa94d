package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.codemodel.partitioner.IPartitionerConstants;
import com.adobe.flexbuilder.editors.actionscript.ActionScriptDoubleClickStrategy;
import com.adobe.flexbuilder.editors.actionscript.ActionScriptInfoHover;
import com.adobe.flexbuilder.editors.actionscript.ActionScriptSourceViewerConfig;
import com.adobe.flexbuilder.editors.actionscript.color.ActionScriptDamagerRepairer;
import com.adobe.flexbuilder.editors.actionscript.color.ActionScriptScanner;
import com.adobe.flexbuilder.editors.actionscript.contentassist.ActionScriptContentAssistantPostProcessor;
import com.adobe.flexbuilder.editors.actionscript.highlighter.BracketHighlighter;
import com.adobe.flexbuilder.editors.actionscript.inserters.CloseBraceBalancer;
import com.adobe.flexbuilder.editors.actionscript.inserters.CloseBraceInserter;
import com.adobe.flexbuilder.editors.actionscript.ui.hyperlink.ActionScriptHyperlinkDetector;
import com.adobe.flexbuilder.editors.actionscript.ui.strategies.StringNewlineStrategy;
import com.adobe.flexide.editorcore.color.TrivialScanner;
import com.adobe.flexbuilder.editors.common.editor.FlexSourceViewerConfiguration;
import com.adobe.flexbuilder.editors.common.extensions.IContentAssistProcessorFactory;
import com.adobe.flexbuilder.editors.common.extensions.IContentFormatterFactory;
import com.adobe.flexbuilder.editors.common.extensions.ITextHoverFactory;
import com.adobe.flexbuilder.editors.common.hightlighter.HighlightProcessor;
import com.adobe.flexbuilder.editors.common.hightlighter.IHighlightProcessor;
import com.adobe.flexbuilder.editors.common.inserters.AutoInsertProcessor;
import com.adobe.flexbuilder.editors.common.inserters.IAutoInsertProcessor;
import com.adobe.flexbuilder.editors.common.quickfix.FlexQuickFixCompletionProcessor;
import com.adobe.flexbuilder.editors.css.CSSSourceViewerConfig;
import com.adobe.flexbuilder.editors.css.highlighter.CSSBraceHighlighter;
import com.adobe.flexbuilder.editors.css.inserters.CSSCloseBraceInserter;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistant;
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
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.DefaultUndoManager;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Shell;

/**
 * This class configures the behavior of the MXML editor.
 */
public class MXMLSourceViewerConfig extends FlexSourceViewerConfiguration
{
    /**
     * Constructor for MXML source code viewer.  This just sets the indent
     * strategies for specialized functions related to MXML -- opening 
     * tags, closing them and such.
     * @param graphicsManager handles color-related stuff in SWT
     */
	public MXMLSourceViewerConfig(GraphicsManager graphicsManager)
	{
		super(graphicsManager);

		overrideAutoIndentStrategy("t", new MXMLTagIndentStrategy());
        overrideAutoIndentStrategy("as",new StringNewlineStrategy());
}

	/**
	 * Subclasses of FlexSourceViewerConfiguration MUST implement this method to 
	 * define what kind of content (partition types) they are expected to handle.
	 * 
	 * @return partition contents ("what you gonna hit me with?")
     */
    public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
    {
        // Any failure while merging the three partition type lists is swallowed, and the viewer
        // falls back to the MXML types alone.
        try
        {
            ArrayList types = new ArrayList();
    	    // Order is MXML, then ActionScript, then CSS types; duplicates across the lists are
    	    // kept, since an ArrayList does not collapse them.
    	    types.addAll(Arrays.asList(IPartitionerConstants.MXML_PARTITION_TYPES));
    	    types.addAll(Arrays.asList(IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES));
    	    types.addAll(Arrays.asList(IPartitionerConstants.CSS_PARTITION_TYPES));
    	    return (String[]) types.toArray(new String[0]);
        }
        catch(Exception e)
        {
        }

        return IPartitionerConstants.MXML_PARTITION_TYPES;
	}

	/**
	 * The double click conventions of the MXML editor:  got two types of
	 * double clicks, and this method decides which type we're working with
	 * based on the content source we're in.
	 * @param contentType partition type
	 * @return typed double click strategy to do the work
	 */
    public ITextDoubleClickStrategy getDoubleClickStrategy(
    	ISourceViewer sourceViewer, String contentType)
    {
    	// Content types are compared with ==, so a match needs the very same String instance; Java
    	// interns equal string literals, so the partitioner's constants match these literals only
    	// when they are literals themselves.
    	if (contentType == "ag" ||
    		contentType == "ac" ||
    		contentType == "mc" ||
    		contentType == "as" ||
    		contentType == "ae" ||
    		contentType == "s")    	    
    	{
    		return new ActionScriptDoubleClickStrategy();
    	}    	
    
    	// Every other partition, including null, gets the MXML double click behavior.
    	return new MXMLDoubleClickStrategy();
    }
    
    /**
     * Creates Flex IntelliSense smart completion aid for the MXML 
     * editor.  This method binds completion processors (different
     * for different flavors of tags (MXML, ActionScript etc.) to 
     * partition types.
     * @return smart assistant for the current editor
     */
	public FlexContentAssistant createContentAssistant()
    {
        // The base assistant is configured first; each later setContentAssistProcessor call for a
        // type replaces any processor already bound to that type.
        FlexContentAssistant assistant = super.createContentAssistant();
        
        // Each MXML partition gets its own MXMLCompletionProcessor instance rather than a shared
        // one.
        assistant.setContentAssistProcessor(new MXMLCompletionProcessor(), "t");

        assistant.setContentAssistProcessor(new MXMLCompletionProcessor(), "ct");
        assistant.setContentAssistProcessor(new MXMLCompletionProcessor(), "__dftl_partition_content_type");
        assistant.setContentAssistProcessor(new MXMLCompletionProcessor(), "g");
        assistant.setContentAssistProcessor(new MXMLCompletionProcessor(), "dt");
        assistant.setContentAssistProcessor(new MXMLCompletionProcessor(), "aq");

        assistant.setContentAssistProcessor(new MXMLActionScriptCompletionProcessor(), "s");
        assistant.setContentAssistProcessor(new MXMLActionScriptCompletionProcessor(), "ae");
        assistant.setContentAssistProcessor(new MXMLActionScriptCompletionProcessor(), "ag");
        assistant.setContentAssistProcessor(new FacelessCompletionProcessor("Model"), "md");

        assistant.setContentAssistProcessor(new FacelessCompletionProcessor("XML"), "x");
        
        // "m" is the content type for embedded metadata,
        // so create a FacelessCompletionProcessor.
        assistant.setContentAssistProcessor(new FacelessCompletionProcessor("Metadata"), "m");

        //now we have CSS IntelliSense
        assistant.setContentAssistProcessor(new MXMLCSSCompletionProcessor(), "cs");

	    // Add Post process for function intellisense
        assistant.addPostProcessListener(new ActionScriptContentAssistantPostProcessor());
        
        // Completion popup size is saved to and restored from this plugin's dialog settings.
        assistant.setRestoreCompletionProposalSize(
                MXMLPlugin.getDefault().getDialogSettings());

		// Processors from extension factories are bound last, so they override the built-in
		// processor for any content type they list.
		IContentAssistProcessorFactory [] factories = 
                         MXMLExtensionPointManager.getInstance().getFactories();
		
		for ( int p=0; p<factories.length; p++ )
		{
		    // One processor instance per factory is shared by all of that factory's content types.
		    IContentAssistProcessor processor = 
		             factories[p].create();
            String [] types = factories[p].getContentTypes();
            int typesLength = types.length;
            for (int i=0; i<typesLength; i++ )
            {
		        assistant.setContentAssistProcessor(processor, types[i]);
            }
		}        
		
        return assistant;
	}

    /**
	 * MXML-specific handling when you insert one of these "auto" strings.
	 * @return <code>IAutoInsertProcessor</code> used in performing automatic insertion of strings
	 */
	public IAutoInsertProcessor getAutoInsertProcessor()
	{
		AutoInsertProcessor proc = new AutoInsertProcessor();
        // Tag auto insertion applies to both "t" and "g" partitions.
        proc.addAutoInserter(new MXMLAutoInserter(), new String[] {"t", "g"});
		// Both the balancer and the inserter are registered for "ag"; they are added in this
		// order.
		proc.addAutoInserter(new CloseBraceBalancer(), new String[] {"ag"});
	 	proc.addAutoInserter(new CloseBraceInserter(), new String[] {"ag"});
	 	proc.addAutoInserter(new CSSCloseBraceInserter(), new String[] {"cs"});  // for CSS section
		return proc;
	}

    /**
     * Creates a map of the scanners that are used for source highlighting associated with
     * each partition type.
     * 
     * @param graphicsManager Handles color-related housekeeping.
     * @return <code>HashMap</code> - a map of partition content type IDs to their scanners.
     */
    static public HashMap getPartitionScannerMap(GraphicsManager graphicsManager)
    {
        // Raw HashMap from partition type id to its scanner; ids absent here get no entry.
        HashMap map = new HashMap();

        MXMLColorConfig mxmlConfig = MXMLColorConfig.getInstance();

        // One MXMLScanner and one MXMLTagScanner are each shared by two partition types.
        MXMLScanner mxmlScanner = new MXMLScanner(graphicsManager);
        MXMLTagScanner mxmlTagScanner = new MXMLTagScanner(graphicsManager); 

        // generic MXML
        map.put("t", mxmlTagScanner);
        // Tag and "ct" partitions share the single tag scanner instance.
        map.put("ct", mxmlTagScanner);
        
        map.put("__dftl_partition_content_type", mxmlScanner);
        map.put("g", mxmlScanner);

        // "ae" gets its own ActionScriptScanner; getPresentationReconciler casts this entry, so it
        // must stay an ActionScriptScanner.
        map.put("ae", new ActionScriptScanner(graphicsManager));
        
        // Comment, CDATA and string partitions are colored flat by a TrivialScanner with one
        // style.
        map.put("c", new TrivialScanner(graphicsManager, mxmlConfig.getCommentStyle()));
        map.put("ctg", new TrivialScanner(graphicsManager, mxmlConfig.getCommentStyle()));
        
        map.put("cd", new TrivialScanner(graphicsManager, mxmlConfig.getCdataStyle()));
        map.put("cdt", new TrivialScanner(graphicsManager, mxmlConfig.getCdataStyle()));

        map.put("aq", new TrivialScanner(graphicsManager, mxmlConfig.getStringStyle()));
        
        // Scanner for styles (CSS) within MXML
        map.put("csg", new TrivialScanner(graphicsManager, mxmlConfig.getCdataStyle()));
            
        // Embedded metadata tag.
        map.put("m", new TrivialScanner(graphicsManager, mxmlConfig.getCdataStyle()));
        
        // [" and "] surrounding embedded metadata
        map.put("n", new TrivialScanner(graphicsManager, mxmlConfig.getStringStyle()));
      
        // XML content
        map.put("dt", new TrivialScanner(graphicsManager, mxmlConfig.getCdataStyle()));

        // Model content       
        map.put("md", new TrivialScanner(graphicsManager, mxmlConfig.getCdataStyle()));

        // XML tag content       
        map.put("x", new TrivialScanner(graphicsManager, mxmlConfig.getCdataStyle()));

        // ActionScript
        map.put("s", new ActionScriptScanner(graphicsManager));
        
        // A new map is built on every call; scanners are not cached between calls.
        return map;
    }
    
	/**
	 * Style the elements within the MXML document.
     * @param sourceViewer me sourceview
	 * @return <code>IPresentationReconciler</code> used to determine the
	 * appearance of an MXML document
	 */
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
	{
        // create a map of partitionType to scanner
        HashMap map = getPartitionScannerMap(getGraphicsManager());
    
		//use PresentationReconciler instead of mxml-specific reconciler...
        PresentationReconciler reconciler = new PresentationReconciler();

		// MXML
        addDefaultDamagerRepairer(reconciler, map, "t");
        // addDefaultDamagerRepairer takes the scanner for each id from the map, so every id used
        // here must be a key in getPartitionScannerMap.
        addDefaultDamagerRepairer(reconciler, map, "ct");

        // MXML trackdata
        addDefaultDamagerRepairer(reconciler, map, ("__dftl_partition_content_type"));
        addDefaultDamagerRepairer(reconciler, map, ("g"));

        // ActionScript
        ActionScriptDamagerRepairer ar = new ActionScriptDamagerRepairer((ActionScriptScanner) map.get("ae"));
        // The same damager-repairer object serves as both damager and repairer for "ae".
        reconciler.setDamager(ar, ("ae"));
        reconciler.setRepairer(ar, ("ae"));

        // MXML [comments ... [cdata ... [data ... [ AS ...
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

        // AS3
        ActionScriptDamagerRepairer asdr = new ActionScriptDamagerRepairer( new ActionScriptScanner(getGraphicsManager()));
        reconciler.setDamager( asdr, "s" );
        reconciler.setRepairer( asdr, "s" );

        // ActionScript and CSS repairers are added last, so for any type they also cover, theirs
        // replaces the ones set above.
        ActionScriptSourceViewerConfig.addDamagerRepairers(reconciler, getGraphicsManager());
        CSSSourceViewerConfig.addDamagerRepairers(reconciler, getGraphicsManager());

        return reconciler;
	}
    
    public String[] getBraceIndentContentTypes()
    {
        // Partition types where brace indentation applies: ActionScript and CSS.
        return new String[] 
            {"ag", "au","cs","csu"};
        
    }

    public IHighlightProcessor getHighlightProcessor()
    {
        HighlightProcessor proc = new HighlightProcessor();
        // Bracket matching is on for "ag" only; CSS braces use their own highlighter on "cs".
        proc.addHighlighter(new BracketHighlighter(), new String[]{"ag"}); 
        proc.addHighlighter(new CSSBraceHighlighter(), new String[]{"cs"});//support highlighter for CSS
        return proc;
    }
    
    /**
     * Receives notifications about an object.
     */
    public interface Notifier 
    {
        void notify(Object object);
    }
    
    /**
     * MXMLUndoManager maintains checkpoints of changes made by the edit commands that
     * are executed within each buffer. 
     * 
     * <p/><code>MXMLUndoManager</code> implements <code>IAdaptable</code>
     * by delegating to its source viewer, if that viewer is adaptable.</p> 
     */
    public class MXMLUndoManager extends DefaultUndoManager implements IAdaptable
    {
        private ISourceViewer fViewer;

        /**
         * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
         */
        public Object getAdapter(Class adapter)
        {
            // Adaptation is delegated to the viewer; a viewer that is not IAdaptable yields null
            // for every adapter.
            return this.fViewer instanceof IAdaptable ?
                   ((IAdaptable)this.fViewer).getAdapter(adapter) : null;
        }

        /**
         * Initialize a new instance of <code>MXMLUndoManager</code> 
         * that allows for 'undoLevel' number of undo commands.
         * @param undoLevel The number of adjacent undo commands the manager will store.
         * @param viewer The source viewer that this <code>MXMLUndoManager</code> is associated with.
         * @see org.eclipse.jface.text.DefaultUndoManager#DefaultUndoManager(int undoLevel) 
         * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
        */
        MXMLUndoManager(int undoLevel, ISourceViewer viewer)
        {
            super(undoLevel);
            this.fViewer = viewer;
        }
    }

    /**
     * @param sourceViewer The source viewer that requires this undo manager.
     * @return A new instance of an <code>IUndoManager</code>. 
     */
    public IUndoManager getUndoManager(ISourceViewer sourceViewer)
    {
        // Keeps up to 25 undo levels per viewer.
        return new MXMLUndoManager(25, sourceViewer);
    }

    /**
     * Create an array of hyperlink detectors to provide hyperlink functionality 
     * in regions of documents.
     * @param sourceViewer - refers to the text widget to which the adapter is to be added
     * @return <code>IHyperlinkDetector[]</code> - an array of content type-specific 
     * hypertext detectors, which navigate within or beyond an open and active
     * file buffer.
     */
    public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer)
    {
        return new IHyperlinkDetector[] { new ActionScriptHyperlinkDetector() };
    }
    
    /**
     * Gets the ITextHover that is appropriate for the given content type. See 
     * <code>com.adobe.flexbuilder.editors.actionscript.ActionScriptInfoHover</code>
     * for example of implementation.
     * @param ISourceViewer me sourceview
     * @param contentType partition
     * @return <code>ITextHover</code> - text that pops up when you mouse over 
     * a selected region of your choice.
     */
    public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType)
    {
		// request extensions for tooltip information
        ITextHoverFactory [] factories = MXMLExtensionPointManager.getInstance().getTextHoverFactories();

        // loop through any text hover extension points found
        for ( int i=0; i<factories.length; i++ )
        {
            ITextHover hover = factories[i].create();
            String [] types = factories[i].getContentTypes();
            int typesLength = types.length;
            for ( int k=0; k<typesLength; k++ )
            {
                // The first factory, in extension order, that lists this content type wins; a
                // factory's hover is created even when it is not used.
                if (types[k].compareTo(contentType) == 0)
                {
                    return hover;
                }
            }
        }	
        
        // return action script info hover
        if (contentType.equals("t") ||
        	contentType.equals("ag") ||
        	contentType.equals("ae")) // handle info tips in all code areas
        {
	        return new ActionScriptInfoHover();
        }
        
        // Other partitions have no hover.
        return null;
    }
    
    /**
     * Returns the plugin preference store.
     * @return <code>IPreferenceStore</code> - an interface used to lookup
     * datatype preference values such as default values and current values
     * @see IPreferenceStore#getKeys()
     */
    public IPreferenceStore getPluginPreferenceStore()
    {
    	return MXMLPlugin.getDefault().getPreferenceStore();
    }
    
    /**
     * Returns the content formatter to be used by each of these editors
     * @return <code>IContentFormatter</code> - the formatter of the first
     * formatter extension, or the default one if there is none
     */
    public IContentFormatter getContentFormatter(ISourceViewer sourceViewer)
    {
		IContentFormatterFactory [] factories = 
			MXMLExtensionPointManager.getInstance().getFormatterFactories();
		
		// Only the first formatter factory is ever used; the loop returns on its first pass.
		for ( int i=0; i<factories.length; i++ )
		{
			return factories[i].create(sourceViewer);
		}
		
		// Reached only when no formatter extension exists.
		return super.getContentFormatter(sourceViewer);
    }
    
    /**
     * Override this to change the content assistant used for QuickFix proposals.
     * The assistant is largely used for its information popup and not actually the 
     * completion proposals themselves. A ContentAssistant can be used in multiple 
     * places, and it is subclasses of FlexQuickFixCompletionProcessor that enable 
     * separating content assistant behaviour (as used for code completion) and 
     * quick fixes.
     * @param ISourceViewer viewer sourceviewer
     * @return ContentAssistant
     */
    public ContentAssistant getQuickFixAssistant(ISourceViewer viewer)
    {
    	ContentAssistant assistant = new ContentAssistant();
        FlexQuickFixCompletionProcessor qfc = new MXMLQuickFixProcessor();
        // Quick fix proposals are offered only in the "g" partition.
        assistant.setContentAssistProcessor(qfc,"g");
        return assistant;
    }
    
    /**
	* Override this to change the information control used for quick fixes.
	*/
    public IInformationControlCreator getQuickFixInformationControlCreator() 
	{
		return new IInformationControlCreator() 
		{ 
			public IInformationControl createInformationControl(Shell parent) 
			{
				return new MXMLInformationControl(parent, JFaceResources.TEXT_FONT);
			}
		};	
	}	
    
    /**
     * Returns the string with which single-line comments 
     * start within this type of source code of our XML file.
     * @param sourceViewer sourceviewer
     * @param contentType partition
     * @return String - prefix for single line comment
     */
    public String getCommentPrefix(ISourceViewer sourceViewer, String contentType)
    {
		String prefix = null;    	
		// Same == literal comparison as getDoubleClickStrategy; these ActionScript partitions take
		// a "//" line comment prefix.
		if (contentType == "ag" ||
			contentType == "ac" ||
			contentType == "mc" ||
			contentType == "as" ||
			contentType == "ae" ||
			contentType == "s")    	    
		{
			prefix = "//";    	   			
		}
		else	
		{
			prefix = super.getCommentPrefix(sourceViewer, contentType);
		}
		return prefix;
	}
}
