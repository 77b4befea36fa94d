package com.adobe.flexide.css.core.code;

import com.adobe.flexbuilder.codemodel.partitioner.IPartitionerConstants;
import com.adobe.flexbuilder.editors.css.code.CSSColoringAndStylingConfiguration;
import com.adobe.flexide.css.core.CSSCorePlugin;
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

import java.util.HashMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Source viewer setup for CSS: partition scanners and coloring, content assist, brace
 * highlighting and go-to-definition links.
 */
public class CSSSourceViewerConfig extends FlexSourceViewerConfiguration
{
    private ITextDoubleClickStrategy fDoubleClickStrategy;

    public CSSSourceViewerConfig(GraphicsManager graphicsManager)
    {
        super(graphicsManager);
    }

    public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
    {
        return IPartitionerConstants.CSS_PARTITION_TYPES;
    }

    /**
     * One strategy is created lazily and then shared across all content types.
     */
    public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType)
    {
        if (fDoubleClickStrategy == null)
            fDoubleClickStrategy = new DefaultTextDoubleClickStrategy();
        return fDoubleClickStrategy;
    }

    /**
     * Keys are partition type names; "cs" gets the CSS scanner, while comment and string
     * partitions get one fixed style each, from the "CSS" coloring configuration.
     */
    public static HashMap<String, ManagedRuleBasedScanner> getPartitionScannerMap(GraphicsManager graphicsManager)
    {
        CSSColoringAndStylingConfiguration config = (CSSColoringAndStylingConfiguration)
            ColoringAndStylingPreferenceManager.getManager().getColoringAndStylingConfiguration("CSS"); //$NON-NLS-1$

        HashMap<String, ManagedRuleBasedScanner> map = new HashMap<String, ManagedRuleBasedScanner>();
        // A new CSSScanner2 is built on every call, so each reconciler gets its own stateful
        // scanner.
        map.put("cs", new CSSScanner2(graphicsManager)); //$NON-NLS-1$
        map.put("csml", new TrivialScanner(graphicsManager, config.getTextStyleSpec("Comment"))); //$NON-NLS-1$ //$NON-NLS-2$
        map.put("css", new TrivialScanner(graphicsManager, config.getTextStyleSpec("String"))); //$NON-NLS-1$ //$NON-NLS-2$
        return map;
    }

    public IPresentationReconciler getPresentationReconciler(ISourceViewer viewer)
    {
        PresentationReconciler reconciler = new PresentationReconciler();
        addDamagerRepairers(reconciler, getGraphicsManager());
        return reconciler;
    }

    /**
     * The "cs" scanner keeps track of the braces it has read, so a "cs" partition is always
     * recolored from its start; comments and strings use the default damager/repairer.
     */
    public static void addDamagerRepairers(PresentationReconciler reconciler, GraphicsManager graphicsManager)
    {
        HashMap<String, ManagedRuleBasedScanner> map = getPartitionScannerMap(graphicsManager);
        // The same object is registered as damager and repairer, so the region it damages is the
        // one that gets rescanned.
        WholePartitionDamagerRepairer dr = new WholePartitionDamagerRepairer(map.get("cs")); //$NON-NLS-1$
        reconciler.setDamager(dr, "cs"); //$NON-NLS-1$
        reconciler.setRepairer(dr, "cs"); //$NON-NLS-1$
        addDefaultDamagerRepairer(reconciler, map, "csml"); //$NON-NLS-1$
        addDefaultDamagerRepairer(reconciler, map, "css"); //$NON-NLS-1$
    }

    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer)
    {
        // The cast requires the superclass to create a FlexContentAssistant.
        FlexContentAssistant assistant = (FlexContentAssistant) super.getContentAssistant(sourceViewer);
        // Only the "cs" partition gets a processor here; comments and strings get no content
        // assist from this configuration.
        assistant.setContentAssistProcessor(new CSSCompletionProcessor(), "cs"); //$NON-NLS-1$
        // The size of the proposal popup is saved in and restored from the CSS plug-in's dialog
        // settings.
        assistant.setRestoreCompletionProposalSize(CSSCorePlugin.getDefault().getDialogSettings());
        return assistant;
    }

    public IHighlightProcessor getHighlightProcessor()
    {
        HighlightProcessor proc = new HighlightProcessor();
        // Brace matching is limited to "cs", so braces inside comments and strings are not paired.
        proc.addHighlighter(new CSSBraceHighlighter(), new String[] { "cs" }); //$NON-NLS-1$
        return proc;
    }

    public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer)
    {
        return new IHyperlinkDetector[] { new CSSHyperlinkDetector() };
    }

    public IPreferenceStore getPluginPreferenceStore()
    {
        return CSSCorePlugin.getDefault().getPreferenceStore();
    }

    /**
     * Damages the whole partition an edit falls in.
     */
    private static class WholePartitionDamagerRepairer extends DefaultDamagerRepairer
    {
        WholePartitionDamagerRepairer(ITokenScanner scanner)
        {
            super(scanner);
        }

        public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e, boolean documentPartitioningChanged)
        {
            // The edit's own extent is ignored: the whole partition, however large, is recolored
            // after every change inside it.
            return partition;
        }
    }
}
