/*
 * Configures the source viewer for MXML documents that hold MXML, ActionScript and CSS partitions.
 * For each partition type it chooses auto-edit strategies, content-assist processors, hover and
 * hyperlink support, highlighters, and the coloring scanners. The static scanner map is built
 * first and then fed into the presentation reconciler. The ActionScript and CSS configurations
 * then add their own damagers and repairers to that reconciler. The partition types it handles are
 * the concatenation of the three IPartitionerConstants type arrays.
 */
package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexbuilder.codemodel.common.ITagConstants;
import com.adobe.flexbuilder.codemodel.partitioner.IPartitionerConstants;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASCoreSourceViewerConfig;
import com.adobe.flexide.as.core.ActionScriptDoubleClickStrategy;
import com.adobe.flexide.as.core.ActionScriptInfoHover;
import com.adobe.flexide.as.core.asdoc.ASDocControlCreator;
import com.adobe.flexide.as.core.color.ActionScriptDamagerRepairer;
import com.adobe.flexide.as.core.color.FastActionScriptScanner;
import com.adobe.flexide.as.core.contentassist.ActionScriptContentAssistantPostProcessor;
import com.adobe.flexide.as.core.contentassist.metadata.MetadataCompletionProcessor;
import com.adobe.flexide.as.core.ui.hyperlink.ActionScriptHyperlinkDetector;
import com.adobe.flexide.as.core.ui.strategies.ASDocAutoEditStrategy;
import com.adobe.flexide.as.core.ui.strategies.StringLiteralAutoEditStrategy;
import com.adobe.flexide.css.core.code.CSSClassCompletionProcessor;
import com.adobe.flexide.css.core.code.CSSSourceViewerConfig;
import com.adobe.flexide.css.core.highlighter.CSSBraceHighlighter;
import com.adobe.flexide.css.core.ui.hyperlink.CSSHyperlinkDetector;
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
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.editor.contentassist.FacelessCompletionProcessor;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLActionScriptCompletionProcessor;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLCSSCompletionProcessor;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLCompletionProcessor;
import com.adobe.flexide.mxml.core.editor.strategies.MXMLAutoInsertStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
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

public class MXMLCoreSourceViewerConfig extends FlexSourceViewerConfiguration
{
    public MXMLCoreSourceViewerConfig(GraphicsManager gm)
    {
        // The graphics manager is kept by the superclass and read back through getGraphicsManager
        // when scanners are created for coloring.
        super(gm);
    }

    /**
     * Each call returns exactly one fresh strategy. "as" gets the string-literal strategy and "ad"
     * the ASDoc strategy. "g", "t" and "ct" get MXMLAutoInsertStrategy(true), and every other
     * type, including a null contentType, gets the false variant.
     */
    public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType)
    {
        if ("as".equals(contentType))
        {
            return new IAutoEditStrategy[] { new StringLiteralAutoEditStrategy() };
        }
        else if ("ad".equals(contentType))
        {
            return new IAutoEditStrategy[] { new ASDocAutoEditStrategy() };
        }
        else if ("g".equals(contentType) || "t".equals(contentType) || "ct".equals(contentType))
        {
            return new IAutoEditStrategy[] { new MXMLAutoInsertStrategy(true) };
        }
        else
        {
            return new IAutoEditStrategy[] { new MXMLAutoInsertStrategy(false) };
        }
    }
    
    /**
     * Types are concatenated in MXML, ActionScript, CSS order, and any repeats are kept. If
     * building the list throws, only the MXML types are configured.
     */
    public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
    {
        try
        {
            ArrayList allTypes = new ArrayList();
            allTypes.addAll(Arrays.asList(IPartitionerConstants.MXML_PARTITION_TYPES));
            allTypes.addAll(Arrays.asList(IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES));
            allTypes.addAll(Arrays.asList(IPartitionerConstants.CSS_PARTITION_TYPES));
            return (String[]) allTypes.toArray(new String[0]);
        }
        catch (Exception e)
        {
            // fall back to the MXML types alone
        }
        return IPartitionerConstants.MXML_PARTITION_TYPES;
    }

    public IInformationPresenter getInformationPresenter(ISourceViewer sourceViewer)
    {
        InformationPresenter presenter = new InformationPresenter(ASDocControlCreator.createHoverControlControl());
        // Uses the viewer's configured partitioning so the "ag", "t" and "ae" keys match the
        // partition types the document reports.
        presenter.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
        presenter.setInformationProvider(new ActionScriptInfoHover(), "ag");
        presenter.setInformationProvider(new ActionScriptInfoHover(), "t");
        presenter.setInformationProvider(new ActionScriptInfoHover(), "ae");
        // The two true arguments restore both the size and the location of the hover control from
        // the ActionScript plugin's dialog settings.
        presenter.setRestoreInformationControlBounds(ASCorePlugin.getDefault().getDialogSettings(), true, true);
        return presenter;
    }

    public IInformationControlCreator getFoldingInformationControlCreator()
    {
        return new IInformationControlCreator()
        {
            public IInformationControl createInformationControl(Shell parent)
            {
                // A new control in the JFace text font is made for each folding hover.
                return new MXMLInformationControl(parent, JFaceResources.TEXT_FONT);
            }
        };
    }

    public String getCommentPrefix(ISourceViewer sourceViewer, String contentType)
    {
        if ((contentType == "ag") || (contentType == "ac") || (contentType == "mc")
                        || (contentType == "as") || (contentType == "ae") || (contentType == "s"))
            return "//";
        else
            return super.getCommentPrefix(sourceViewer, contentType);
    }

    public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType)
    {
        if ((contentType == "ag") || (contentType == "ac") || (contentType == "mc")
                        || (contentType == "as") || (contentType == "ae") || (contentType == "s"))
            return new ActionScriptDoubleClickStrategy();
        else
            return new MXMLDoubleClickStrategy();
    }

    /**
     * Called once per content type in getContentAssistant, so each of the six MXML types gets its
     * own processor instance; subclasses override this to substitute their processor.
     */
    protected MXMLCompletionProcessor getDefaultMXMLCompletionProcessor()
    {
        return new MXMLCompletionProcessor();
    }

    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer)
    {
        // The cast requires the superclass to create a FlexContentAssistant. Setting a processor
        // for a type replaces any processor the superclass set for it.
        FlexContentAssistant assistant = (FlexContentAssistant) super.getContentAssistant(sourceViewer);

        assistant.setContentAssistProcessor(getDefaultMXMLCompletionProcessor(), "t");
        assistant.setContentAssistProcessor(getDefaultMXMLCompletionProcessor(), "ct");
        assistant.setContentAssistProcessor(getDefaultMXMLCompletionProcessor(), IDocument.DEFAULT_CONTENT_TYPE);
        assistant.setContentAssistProcessor(getDefaultMXMLCompletionProcessor(), "g");
        assistant.setContentAssistProcessor(getDefaultMXMLCompletionProcessor(), "dt");
        assistant.setContentAssistProcessor(getDefaultMXMLCompletionProcessor(), "aq");
        assistant.setContentAssistProcessor(new MXMLActionScriptCompletionProcessor(), "s");
        assistant.setContentAssistProcessor(new MXMLActionScriptCompletionProcessor(), "ae");
        assistant.setContentAssistProcessor(new MXMLActionScriptCompletionProcessor(), "ag");
        assistant.setContentAssistProcessor(new MetadataCompletionProcessor(), "as");
        // Each faceless processor is built from a tag-name string, and that string is the only
        // difference between the three.
        assistant.setContentAssistProcessor(new FacelessCompletionProcessor("Model"), "md");
        assistant.setContentAssistProcessor(new FacelessCompletionProcessor(ITagConstants.XML), "x");
        assistant.setContentAssistProcessor(new FacelessCompletionProcessor("Metadata"), "m");
        assistant.setContentAssistProcessor(new MXMLCSSCompletionProcessor(), "cs");
        assistant.setContentAssistProcessor(new CSSClassCompletionProcessor(), "css");
        assistant.addPostProcessListener(new ActionScriptContentAssistantPostProcessor());
        // The size of the proposal popup is remembered in the MXML plugin's dialog settings.
        assistant.setRestoreCompletionProposalSize(MXMLCorePlugin.getDefault().getDialogSettings());
        return assistant;
    }

    public IAutoInsertProcessor getAutoInsertProcessor()
    {
        // No inserters are registered, so the returned processor starts empty.
        AutoInsertProcessor proc = new AutoInsertProcessor();
        // IAutoInsertProcessor objects can be added here.
        return proc;
    }

    /**
     * Builds fresh scanners on every call. Several types share one instance: "t" and "ct" share a
     * tag scanner, DEFAULT_CONTENT_TYPE and "g" an MXMLScanner, "c" and "ctg" an ASDoc scanner,
     * and "s" and "ag" a script scanner. Styles come from the configuration registered under
     * "MXML", which must be an MXMLColoringAndStylingConfiguration or the cast fails.
     */
    public static HashMap<String, ManagedRuleBasedScanner> getPartitionScannerMap(GraphicsManager gm)
    {
        // raw map: not every scanner stored here is a ManagedRuleBasedScanner
        HashMap map = new HashMap();
        ColoringAndStylingPreferenceManager mgr = ColoringAndStylingPreferenceManager.getManager();
        MXMLColoringAndStylingConfiguration config = (MXMLColoringAndStylingConfiguration) mgr.getColoringAndStylingConfiguration("MXML");
        MXMLScanner mxmlScanner = new MXMLScanner(gm);
        MXMLTagScanner mxmlTagScanner = new MXMLTagScanner(gm);
        MXMLASDocScanner asDocScanner = new MXMLASDocScanner(gm, config.getTextStyleSpec("Comment"), config.getTextStyleSpec("ASDoc"));

        map.put("t", mxmlTagScanner);
        map.put("ct", mxmlTagScanner);
        map.put(IDocument.DEFAULT_CONTENT_TYPE, mxmlScanner);
        map.put("g", mxmlScanner);
        map.put("ae", new FastActionScriptScanner(gm));
        map.put("c", asDocScanner);
        map.put("ctg", asDocScanner);
        // Trivial scanners color a whole partition with one style. "Default Text" is used for
        // "cd", "cdt", "csg", "m", "dt" and "md", "String" for "aq" and "n", and a separate
        // "Processing Instruction" scanner for "x".
        TrivialScanner trivialTextScanner = new TrivialScanner(gm, config.getTextStyleSpec("Default Text"));
        TrivialScanner trivialStringScanner = new TrivialScanner(gm, config.getTextStyleSpec("String"));
        map.put("cd", trivialTextScanner);
        map.put("cdt", trivialTextScanner);
        map.put("aq", trivialStringScanner);
        map.put("csg", trivialTextScanner);
        map.put("m", trivialTextScanner);
        map.put("n", trivialStringScanner);
        map.put("dt", trivialTextScanner);
        map.put("md", trivialTextScanner);
        map.put("x", new TrivialScanner(gm, config.getTextStyleSpec("Processing Instruction")));

        MXMLScriptScanner scriptScanner = new MXMLScriptScanner(gm);
        map.put("s", scriptScanner);
        map.put("ag", scriptScanner);
        return map;
    }

    /**
     * Most types use the map's scanner through addDefaultDamagerRepairer. "ae" wraps the map's
     * FastActionScriptScanner in an ActionScriptDamagerRepairer, while "s" and "ag" each get their
     * own new MXMLScriptScanner, so the map's shared script scanner is not used here.
     */
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
    {
        HashMap<String, ManagedRuleBasedScanner> map = getPartitionScannerMap(getGraphicsManager());
        PresentationReconciler reconciler = new PresentationReconciler();
        addDefaultDamagerRepairer(reconciler, map, "t");
        addDefaultDamagerRepairer(reconciler, map, "ct");
        addDefaultDamagerRepairer(reconciler, map, IDocument.DEFAULT_CONTENT_TYPE);
        addDefaultDamagerRepairer(reconciler, map, "g");
        ActionScriptDamagerRepairer ar = new ActionScriptDamagerRepairer(map.get("ae"));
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
        ActionScriptDamagerRepairer asdr = new ActionScriptDamagerRepairer(new MXMLScriptScanner(getGraphicsManager()));
        reconciler.setDamager(asdr, "s");
        reconciler.setRepairer(asdr, "s");
        // PresentationReconciler keeps one damager and one repairer per content type. If the
        // ActionScript or CSS helpers register a type already set above, their registration
        // replaces the earlier one, and the CSS call, made last, wins over both.
        ASCoreSourceViewerConfig.addDamagerRepairers(reconciler, getGraphicsManager());
        ActionScriptDamagerRepairer scriptRepairer = new ActionScriptDamagerRepairer(new MXMLScriptScanner(getGraphicsManager()));
        reconciler.setDamager(scriptRepairer, "ag");
        reconciler.setRepairer(scriptRepairer, "ag");
        CSSSourceViewerConfig.addDamagerRepairers(reconciler, getGraphicsManager());
        return reconciler;
    }

    public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer)
    {
        // Fresh detectors on each call, ActionScript first and then CSS.
        return new IHyperlinkDetector[] { new ActionScriptHyperlinkDetector(), new CSSHyperlinkDetector() };
    }

    public IHighlightProcessor getHighlightProcessor()
    {
        HighlightProcessor proc = new HighlightProcessor();
        // The CSS brace highlighter applies to the "cs" type only; the ActionScript highlighters
        // are added afterward by the ActionScript configuration.
        proc.addHighlighter(new CSSBraceHighlighter(), new String[] { "cs", });

        ASCoreSourceViewerConfig.addASHighlightProcessors(proc);
        return proc;
    }

    public IPreferenceStore getPluginPreferenceStore()
    {
        return MXMLCorePlugin.getDefault().getPreferenceStore();
    }
}
