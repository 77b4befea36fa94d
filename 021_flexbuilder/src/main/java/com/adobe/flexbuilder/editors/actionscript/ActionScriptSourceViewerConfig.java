/*
 * Source viewer configuration for the ActionScript editor. It wires each partition key ("ag",
 * "ac", "mc", "ad", "as", "ar") to scanners, damager-repairers, content assist, auto-insert,
 * highlighting, hovers and quick fix. Content assist, hovers and formatting first apply factories
 * supplied by ASExtensionPointManager and otherwise use the built-in ActionScript behaviour or the
 * base class. The static getPartitionScannerMap and addDamagerRepairers need only a
 * GraphicsManager, not an instance.
 */
package com.adobe.flexbuilder.editors.actionscript;

import com.adobe.flexbuilder.codemodel.partitioner.IPartitionerConstants;
import com.adobe.flexbuilder.editors.actionscript.color.ActionScriptColorConfig;
import com.adobe.flexbuilder.editors.actionscript.color.ActionScriptDamagerRepairer;
import com.adobe.flexbuilder.editors.actionscript.color.ActionScriptScanner;
import com.adobe.flexbuilder.editors.actionscript.contentassist.ActionScriptCompletionProcessor;
import com.adobe.flexbuilder.editors.actionscript.contentassist.ActionScriptContentAssistantPostProcessor;
import com.adobe.flexbuilder.editors.actionscript.highlighter.BracketHighlighter;
import com.adobe.flexbuilder.editors.actionscript.inserters.CloseBraceBalancer;
import com.adobe.flexbuilder.editors.actionscript.inserters.CloseBraceInserter;
import com.adobe.flexbuilder.editors.actionscript.quickfix.ActionScriptQuickFixProcessor;
import com.adobe.flexbuilder.editors.actionscript.ui.hyperlink.ActionScriptHyperlinkDetector;
import com.adobe.flexbuilder.editors.actionscript.ui.strategies.ASDocNewlineStrategy;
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
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistant;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.HashMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Shell;

public class ActionScriptSourceViewerConfig extends FlexSourceViewerConfiguration
{
	private ITextDoubleClickStrategy fDoubleClickStrategy;

	public ActionScriptSourceViewerConfig(GraphicsManager graphicsManager)
	{
		super(graphicsManager);
		
		// Newline handling is replaced for two partitions: the ASDoc strategy for "ad" and the
		// string strategy for "as".
		overrideAutoIndentStrategy("ad", new ASDocNewlineStrategy());
		overrideAutoIndentStrategy("as", new StringNewlineStrategy());
	}

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
	{
		// A new reconciler is built on each call and filled by the same static helper that other
		// callers can use.
		PresentationReconciler reconciler = new PresentationReconciler();
		addDamagerRepairers(reconciler, getGraphicsManager());
		return reconciler;
	}

	/**
	 * Builds a new map and new scanners on each call. "ag" gets the full ActionScriptScanner. The
	 * other five keys each get a TrivialScanner built with a single style: the comment style for
	 * "ac" and "mc", the ASDoc style for "ad", and the string style for "as" and "ar".
	 */
	public static HashMap getPartitionScannerMap(GraphicsManager graphicsManager)
	{
		HashMap map = new HashMap();
        ActionScriptColorConfig config = ActionScriptColorConfig.getInstance();

		map.put("ag", new ActionScriptScanner(graphicsManager));
		map.put("ac", new TrivialScanner(graphicsManager, config.getCommentStyle()));
		map.put("mc", new TrivialScanner(graphicsManager, config.getCommentStyle()));
		map.put("ad", new TrivialScanner(graphicsManager, config.getASDocStyle()));
		map.put("as", new TrivialScanner(graphicsManager, config.getStringStyle()));
		map.put("ar", new TrivialScanner(graphicsManager, config.getStringStyle()));

		return map;
	}

	public static void addDamagerRepairers(PresentationReconciler pr, GraphicsManager graphicsManager)
	{
		HashMap map = getPartitionScannerMap(graphicsManager);

		// The cast relies on getPartitionScannerMap storing an ActionScriptScanner under "ag".
		// "ag" gets its own ActionScriptDamagerRepairer, used as both damager and repairer, while
		// the remaining five keys go through addDefaultDamagerRepairer.
		ActionScriptDamagerRepairer asdr =
			new ActionScriptDamagerRepairer((ActionScriptScanner)map.get("ag"));
		pr.setDamager(asdr, "ag");
		pr.setRepairer(asdr, "ag");

		addDefaultDamagerRepairer(pr, map, "ac");
		addDefaultDamagerRepairer(pr, map, "mc");
		addDefaultDamagerRepairer(pr, map, "ad");
		addDefaultDamagerRepairer(pr, map, "as");
		addDefaultDamagerRepairer(pr, map, "ar");

	}

	protected FlexContentAssistant createContentAssistant()
	{
		// The built-in "ag" completion processor is set before the extension factories are
		// applied, so a factory that lists "ag" is set after it.
		FlexContentAssistant ca = super.createContentAssistant();

		ca.addPostProcessListener(new ActionScriptContentAssistantPostProcessor());

		ca.setContentAssistProcessor(
			new ActionScriptCompletionProcessor(), "ag");

		getContentAssistProcessorExtensions(ca);

		// The size of the proposal popup is restored from the plugin's dialog settings.
		ca.setRestoreCompletionProposalSize(ActionScriptPlugin.getDefault().getDialogSettings());

		return ca;
	}


	public IAutoInsertProcessor getAutoInsertProcessor()
	{
	    // Brace balancing and close-brace insertion apply only in the "ag" partition, and the
	    // balancer is added before the inserter.
	    AutoInsertProcessor proc = new AutoInsertProcessor();
	    proc.addAutoInserter(new CloseBraceBalancer(), new String[] { "ag"});
	    proc.addAutoInserter(new CloseBraceInserter(), new String[] { "ag"});
	    return proc;
	}

	public IHighlightProcessor getHighlightProcessor()
	{
	    HighlightProcessor proc = new HighlightProcessor();
	    proc.addHighlighter(new BracketHighlighter(), new String[] { "ag"});
	    return proc;
	}

	public static void getContentAssistProcessorExtensions(FlexContentAssistant ca)
	{
		// Each factory creates one processor, which is shared by all of its content types; when
		// several factories list the same type, the later one in the array is set last.
		IContentAssistProcessorFactory[] factories = ASExtensionPointManager.getInstance().getFactories();

		for (int i = 0; i < factories.length; i++)
		{
			IContentAssistProcessor processor = factories[i].create();
			String [] contentTypes = factories[i].getContentTypes();
			for (int j = 0, len = contentTypes.length; j < len; j++)
                ca.setContentAssistProcessor(processor, contentTypes[j]);
		}

	}

	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
	{
		return IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES;
	}

	/*
	 * Method documented on ISourceViewerConfiguration
	 */
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType)
	{
		// One double-click strategy is created on first request and returned for every content
		// type.
		if (fDoubleClickStrategy == null)
			fDoubleClickStrategy = new ActionScriptDoubleClickStrategy();

		return fDoubleClickStrategy;
	}

	public String[] getBraceIndentContentTypes()
	{
		return new String[] { "ag" };
	}

	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer)
	{
		return new IHyperlinkDetector[] {
			new ActionScriptHyperlinkDetector()
		};
	}

	/**
	 * Quick fix is offered only in the "ag" partition, through the same
	 * ActionScriptQuickFixProcessor class that the problem annotation uses to decide whether to
	 * show a quick-fix icon.
	 */
	public ContentAssistant getQuickFixAssistant(ISourceViewer viewer)
	{
		ContentAssistant assistant = new ContentAssistant();

		FlexQuickFixCompletionProcessor qfc = new ActionScriptQuickFixProcessor();
		assistant.setContentAssistProcessor(qfc,
			"ag");

		return assistant;
	}

	public IInformationControlCreator getQuickFixInformationControlCreator()
    {
        return new IInformationControlCreator()
        {
            public IInformationControl createInformationControl(Shell parent)
            {
                return new ActionScriptInformationControl(parent, JFaceResources.TEXT_FONT);
            }
        };
    }


	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType)
	{
		ITextHoverFactory[] factories = ASExtensionPointManager.getInstance().getTextHoverFactories();
		// The first factory that lists the exact content type wins, since compareTo returns 0 only
		// for equal strings. Example: if no factory lists "ag", "ag" falls through to
		// ActionScriptInfoHover, while any other type with no factory gets null and shows no
		// hover.
		for (int i = 0; i < factories.length; i++)
		{
			String [] contentTypes = factories[i].getContentTypes();
			for (int j = 0, len = contentTypes.length; j < len; j++)
			{
				if (contentTypes[j].compareTo(contentType) == 0)
				{
					return factories[i].create();
				}
			}
		}

		if (contentType.equals("ag"))
			return new ActionScriptInfoHover();

		return null;
	}

	public IPreferenceStore getPluginPreferenceStore()
	{
		return ActionScriptPlugin.getDefault().getPreferenceStore();
	}

	/*
	 * @see SourceViewerConfiguration#getContentFormatter(ISourceViewer)
	 */
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer)
	{
		IContentFormatterFactory[] factories = ASExtensionPointManager.getInstance().getFormatterFactories();
		// the first contributed formatter factory wins
		for (int i = 0; i < factories.length; i++)
		{
			return factories[i].create(sourceViewer);
		}

	    // Reached only when the formatter factory array is empty.
	    return super.getContentFormatter(sourceViewer);
	}

     public String getCommentPrefix(ISourceViewer sourceViewer, String contentType) {
         // Comment toggling uses "//" in every partition type.
         return "//";
     }
}
