/*
 * Gives the compare viewer MXML-aware syntax colouring. For a SourceViewer, configureTextViewer
 * installs a configuration whose presentation reconciler maps each partition type to a scanner
 * wrapped in a damager-repairer. The scanners are built in getPartitionScannerMap. Documents are
 * split into those partition types by the MXMLFastPartitioner that getDocumentPartitioner
 * supplies. The MXMLDamagerRepairer instances share the viewer's docMap, which pairs each plain
 * compare document with an MXMLDocument built from its text and hands that MXMLDocument to the
 * superclass once it exists.
 */
package com.adobe.flexide.mxml.core.ui.compare;

import com.adobe.flexide.as.core.ASCoreSourceViewerConfig;
import com.adobe.flexide.as.core.color.ActionScriptDamagerRepairer;
import com.adobe.flexide.as.core.color.FastActionScriptScanner;
import com.adobe.flexide.css.core.code.CSSSourceViewerConfig;
import com.adobe.flexide.editorcore.ColoringAndStylingPreferenceManager;
import com.adobe.flexide.editorcore.FlexCompareViewer;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;
import com.adobe.flexide.editorcore.color.TrivialScanner;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.MXMLColoringAndStylingConfiguration;
import com.adobe.flexide.mxml.core.editor.MXMLScanner;
import com.adobe.flexide.mxml.core.editor.MXMLScriptScanner;
import com.adobe.flexide.mxml.core.editor.MXMLTagScanner;
import com.adobe.flexide.mxml.core.editor.partitioner.fast.MXMLFastPartitioner;

import java.util.HashMap;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Composite;

public class MXMLCompareViewer extends FlexCompareViewer
{

    /**
     * Both constructors only forward to FlexCompareViewer; the MXML behaviour comes from the
     * overridden hooks below.
     */
    public MXMLCompareViewer(Composite parent, CompareConfiguration configuration)
    {
        super(parent, configuration);
    }

    public MXMLCompareViewer(Composite parent, int style, CompareConfiguration configuration)
    {
        super(parent, style, configuration);
    }

    @Override
    protected void configureTextViewer(final TextViewer textViewer)
    {
        // Other TextViewer types are left unconfigured and get no colouring from this class.
        if (textViewer instanceof SourceViewer)
        {
            ((SourceViewer) textViewer).configure(new SourceViewerConfiguration()
            {
                // Builds a fresh scanner map and reconciler on each call. Order matters because
                // setDamager and setRepairer keep one entry per partition type, so the
                // ActionScript and CSS helpers called last replace any type they also register.
                @Override
                public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
                {

                    // The map is built with one GraphicsManager. The script scanners and the
                    // ActionScript and CSS helpers below each call getGraphicsManager again, so
                    // each receives a separate instance.
                    HashMap<String, ManagedRuleBasedScanner> map = getPartitionScannerMap(getGraphicsManager());

                    PresentationReconciler reconciler = new PresentationReconciler();

                    // Each key passed here is filled in getPartitionScannerMap; a key missing
                    // there would give MXMLDamagerRepairer a null scanner.
                    addDefaultDamagerRepairer(reconciler, map, "t"); //$NON-NLS-1$
                    addDefaultDamagerRepairer(reconciler, map, "ct"); //$NON-NLS-1$
                    addDefaultDamagerRepairer(reconciler, map, IDocument.DEFAULT_CONTENT_TYPE);
                    addDefaultDamagerRepairer(reconciler, map, "g"); //$NON-NLS-1$

                    // Add repairers for the AS portion of mxml documents
                    ActionScriptDamagerRepairer ar = new ActionScriptDamagerRepairer(map
                            .get("ae")); //$NON-NLS-1$
                    // The ae type uses the ActionScript damager-repairer around the map's
                    // FastActionScriptScanner, with one object serving as both damager and
                    // repairer.
                    reconciler.setDamager(ar, "ae"); //$NON-NLS-1$
                    reconciler.setRepairer(ar, "ae"); //$NON-NLS-1$

                    addDefaultDamagerRepairer(reconciler, map, "c"); //$NON-NLS-1$

                    addDefaultDamagerRepairer(reconciler, map, "ctg"); //$NON-NLS-1$
                    addDefaultDamagerRepairer(reconciler, map, "cd"); //$NON-NLS-1$
                    addDefaultDamagerRepairer(reconciler, map, "cdt"); //$NON-NLS-1$
                    addDefaultDamagerRepairer(reconciler, map, "aq"); //$NON-NLS-1$
                    addDefaultDamagerRepairer(reconciler, map, "csg"); //$NON-NLS-1$
                    addDefaultDamagerRepairer(reconciler, map, "m"); //$NON-NLS-1$
                    addDefaultDamagerRepairer(reconciler, map, "n"); //$NON-NLS-1$
                    addDefaultDamagerRepairer(reconciler, map, "dt"); //$NON-NLS-1$
                    addDefaultDamagerRepairer(reconciler, map, "md"); //$NON-NLS-1$
                    addDefaultDamagerRepairer(reconciler, map, "x"); //$NON-NLS-1$

                    // repairers for script tags only
                    ActionScriptDamagerRepairer asdr = new ActionScriptDamagerRepairer(new MXMLScriptScanner(
                            getGraphicsManager()));
                    reconciler.setDamager(asdr, "s"); //$NON-NLS-1$
                    reconciler.setRepairer(asdr, "s"); //$NON-NLS-1$
                    // Add repairers for the ActionScript partitions
                    ASCoreSourceViewerConfig.addDamagerRepairers(reconciler, getGraphicsManager());
                    // MXML inline script block partition
                    ActionScriptDamagerRepairer scriptRepairer = new ActionScriptDamagerRepairer(new MXMLScriptScanner(getGraphicsManager()));
                    // The ag type gets its own MXMLScriptScanner instance, separate from the one
                    // registered for s.
                    reconciler.setDamager(scriptRepairer, "ag"); //$NON-NLS-1$
                    reconciler.setRepairer(scriptRepairer, "ag"); //$NON-NLS-1$
                    // Add repairers for CSS style tags in mxml files
                    CSSSourceViewerConfig.addDamagerRepairers(reconciler, getGraphicsManager());

                    return reconciler;
                }

                // Creates the scanner for each partition type. The styles come from the MXML
                // colouring configuration, which must be an MXMLColoringAndStylingConfiguration or
                // the cast throws ClassCastException.
                public HashMap<String, ManagedRuleBasedScanner> getPartitionScannerMap(GraphicsManager gm)
                {
                    HashMap<String, ManagedRuleBasedScanner> map = new HashMap<String, ManagedRuleBasedScanner>();

                    ColoringAndStylingPreferenceManager manager = ColoringAndStylingPreferenceManager.getManager();
                    MXMLColoringAndStylingConfiguration config = (MXMLColoringAndStylingConfiguration) manager
                            .getColoringAndStylingConfiguration("MXML"); //$NON-NLS-1$

                    // One MXMLScanner and one MXMLTagScanner are each shared by two keys. So t and
                    // ct, and likewise the default type and g, colour with the same scanner
                    // object, even though each key gets its own damager-repairer.
                    MXMLScanner mxmlScanner = new MXMLScanner(gm);
                    MXMLTagScanner mxmlTagScanner = new MXMLTagScanner(gm);
                    // XML Region
                    map.put("t", mxmlTagScanner); //$NON-NLS-1$

                    map.put("ct", mxmlTagScanner); //$NON-NLS-1$
                    map.put(IDocument.DEFAULT_CONTENT_TYPE, mxmlScanner);
                    map.put("g", mxmlScanner); //$NON-NLS-1$

                    map.put("ae", new FastActionScriptScanner(gm)); //$NON-NLS-1$

                    // Each TrivialScanner entry is given one named style spec from the
                    // configuration: Comment for c and ctg, String for aq and n, Processing
                    // Instruction for x, and Default Text for the rest.
                    map.put("c", new TrivialScanner(gm, //$NON-NLS-1$
                            config.getTextStyleSpec("Comment"))); //$NON-NLS-1$

                    map.put("ctg", new TrivialScanner(gm, //$NON-NLS-1$
                            config.getTextStyleSpec("Comment"))); //$NON-NLS-1$

                    map.put("cd", new TrivialScanner(gm, //$NON-NLS-1$
                            config.getTextStyleSpec("Default Text"))); //$NON-NLS-1$

                    map.put("cdt", new TrivialScanner(gm, //$NON-NLS-1$
                            config.getTextStyleSpec("Default Text"))); //$NON-NLS-1$

                    map.put("aq", new TrivialScanner(gm, //$NON-NLS-1$
                            config.getTextStyleSpec("String"))); //$NON-NLS-1$
                    
                    map.put("csg", new TrivialScanner(gm, //$NON-NLS-1$
                            config.getTextStyleSpec("Default Text"))); //$NON-NLS-1$
                    
                    map.put("m", new TrivialScanner(gm, //$NON-NLS-1$
                            config.getTextStyleSpec("Default Text"))); //$NON-NLS-1$

                    map.put("n", new TrivialScanner(gm, //$NON-NLS-1$
                            config.getTextStyleSpec("String"))); //$NON-NLS-1$

                    map.put("dt", new TrivialScanner(gm, //$NON-NLS-1$
                            config.getTextStyleSpec("Default Text"))); //$NON-NLS-1$

                    map.put("md", new TrivialScanner(gm, //$NON-NLS-1$
                            config.getTextStyleSpec("Default Text"))); //$NON-NLS-1$

                    map.put("x", new TrivialScanner(gm, //$NON-NLS-1$
                            config.getTextStyleSpec("Processing Instruction"))); //$NON-NLS-1$

                    // MXML script region
                    map.put("s", new FastActionScriptScanner(gm)); //$NON-NLS-1$

                    return map;
                }

                // Wraps the scanner for one partition in a new MXMLDamagerRepairer and registers
                // it as both damager and repairer for that type, so every call yields a separate
                // instance.
                protected void addDefaultDamagerRepairer(PresentationReconciler pr,
                        HashMap<String, ManagedRuleBasedScanner> map, String partition)
                {
                    MXMLDamagerRepairer ddr = new MXMLDamagerRepairer(map.get(partition));
                    pr.setDamager(ddr, partition);
                    pr.setRepairer(ddr, partition);
                }
                
                protected GraphicsManager getGraphicsManager()
                {
                    // Nothing caches this, so every caller gets its own GraphicsManager.
                    return new GraphicsManager();
                }

            });
        }
    }
    
    @Override
    protected IDocumentPartitioner getDocumentPartitioner()
    {
        MXMLFastPartitioner fastPartitioner = new MXMLFastPartitioner();
        // A new partitioner is created on each call and flagged as connecting from compare before
        // it is returned.
        fastPartitioner.setConnectingFromCompare(true);
        return fastPartitioner;
    }
    
    @Override
    protected void setupDocument(IDocument document)
    {
        // Only delegates; no MXML-specific setup is done for the document here.
        super.setupDocument(document);
    }

    /**
     * As an inner class, every instance reads and writes the same docMap of the enclosing viewer.
     */
    private class MXMLDamagerRepairer extends DefaultDamagerRepairer
    {
        public MXMLDamagerRepairer(ManagedRuleBasedScanner scanner)
        {
            super(scanner);
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.jface.text.rules.DefaultDamagerRepairer#setDocument(org
         * .eclipse.jface.text.IDocument)
         */
        @Override
        public void setDocument(IDocument document)
        {
            /*
             * Each plain document supplied by the compare framework is
             * mapped to an MXMLDocument built from its text; once mapped,
             * the MXMLDocument is used instead.
             */
            if (document instanceof MXMLDocument)
            {
                super.setDocument(document);
            }

            // For a known document, the stored MXMLDocument is compared with the current text and
            // rebuilt if it differs. Example: a first call with text <a/> stores M1 and passes the
            // plain document. A later call with the same text passes M1. After the text becomes
            // <b/>, M2 is built and passed.
            if (docMap.containsKey(document))
            {
                if (!docMap.get(document).get().equals(document.get()))
                {
                    docMap.put(document, new MXMLDocument(document.get()));
                }
                super.setDocument(docMap.get(document));
                // The early return stops the plain document from also being set at the end of the
                // method.
                return;
            }

            // The MXMLDocument is a snapshot of the text at first sight; it is rebuilt above when
            // the document is set again with changed text. On this first call the plain document
            // itself is still passed to the superclass.
            MXMLDocument document2 = new MXMLDocument(document.get());
            // Because docMap is shared, whichever repairer sees a document first adds the entry.
            // The other repairers then receive the MXMLDocument on their own first call, as long
            // as the text is unchanged.
            docMap.put(document, document2);

            super.setDocument(document);
        }
    }

    /**
     * Keyed by the compare-supplied document through its equals and hashCode. The values are
     * MXMLDocument snapshots that are replaced, not updated in place, when the text changes.
     */
    HashMap<IDocument, MXMLDocument> docMap = new HashMap<IDocument, MXMLDocument>();

}
