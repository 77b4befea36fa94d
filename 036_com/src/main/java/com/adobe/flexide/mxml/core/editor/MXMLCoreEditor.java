/*
 * Abstract MXML source editor that wires a subclass-supplied viewer configuration, the MXML
 * plugin's document provider and preferences, and MXML context menus into the shared model-aware
 * editor. Folding uses an MXML folding scanner with an ActionScript child scanner, and it
 * refreshes only while the editor is active. activate and deactivate flip that flag and attach or
 * detach a fast partitioner on the current document. Design-model adapters hand out the document's
 * stateful or non-stateful model. The first non-null model fetched is registered once with the
 * design model plugin, under a flag both getters share.
 */
package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexide.as.core.ActionScriptFoldingScanner;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractModelAwareEditor;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;
import com.adobe.flexide.editorcore.ui.folding.IFoldingScanner;
import com.adobe.flexide.editorcore.ui.folding.IInitialFoldingDelegate;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.partitioner.fast.MXMLFastPartitioner;
import com.adobe.flexide.mxml.core.ui.outliner.MXMLCoreOutliner;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Abstract base for MXML source editors.
 */
public abstract class MXMLCoreEditor extends AbstractModelAwareEditor implements IMXMLEditor
{
    public static boolean designViewEnabled = true;

    /**
     * <p>
     * MXMLCoreEditor
     * </p>
     * <p>
     * This constructor primarily assigns a custom coloring provider and content
     * provider.
     * </p>
     */
    public MXMLCoreEditor()
    {
        // Setup our content assistants and document providers
        setSourceViewerConfiguration(createSourceViewerConfig());
        setDocumentProvider(MXMLCorePlugin.getDefault().getDocumentProvider());

        setRulerContextMenuId("#com.adobe.flexide.mxml.core.MXMLCodeRulerContext");
        setEditorContextMenuId("#com.adobe.flexide.mxml.core.MXMLCodeContext");
    }

    /**
     * Called from the base constructor, so an implementation runs before the subclass's own
     * constructor body and field initializers and must not depend on subclass state.
     */
    public abstract FlexSourceViewerConfiguration createSourceViewerConfig();

    /**
     *
     * @see org.eclipse.ui.texteditor.AbstractTextEditor#init(org.eclipse.ui.IEditorSite,
     *      org.eclipse.ui.IEditorInput)
     */
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        // The part name is set only after super.init has stored the site and input.
        super.init(site, input);
        setPartName(input.getName());

        // Set the selection provider in our new site
        getSite().setSelectionProvider(getSelectionProvider());
    }

    /**
     * Any exception, including a failed cast when doc is not an MXMLDocument, ends in null, which
     * means no folding for that document.
     */
    protected IFoldingScanner getFoldingScanner(IFlexDocument doc)
    {
        try
        {
            MXMLFoldingScanner foldingScanner = new MXMLFoldingScanner((MXMLDocument)doc);
            foldingScanner.setInitialFoldingDelegate(getFoldingDelegate());
            // ActionScript inside the document is folded by a child scanner, registered under the
            // key resolveScript() returns for the document's MXML version.
            foldingScanner.addChildScanner(((MXMLDocument)doc).getMXMLVersion().getCoreLanguage().resolveScript(), new ActionScriptFoldingScanner((MXMLDocument)doc));
            return foldingScanner;
        }
        catch (Exception e)
        {
            // no folding when the scanner cannot be built
        }
        return null;
    }

    /**
     * Consulted each time getFoldingScanner builds a scanner, so subclasses decide the initial
     * collapsed regions.
     */
    protected abstract IInitialFoldingDelegate getFoldingDelegate();

    protected void updateFoldingStructure(IFlexDocument doc)
    {
        // While deactivated, folding requests are dropped; activate sets the flag first so its own
        // refresh goes through.
        if (fActive)
            super.updateFoldingStructure(doc);
    }

    /**
     * Set and returned as given; null until setVisualizedState is called.
     */
    private String fState;

    public void setVisualizedState(String state)
    {
        fState = state;
    }

    public String getVisualizedState()
    {
        return fState;
    }

    /**
     * Starts true, so a first call to activate does nothing until deactivate has run.
     */
    private boolean fActive = true;

    /**
     * Does nothing if already active. Otherwise it sets the flag before updating folding, because
     * updateFoldingStructure ignores calls while fActive is false. It reconnects a fresh fast
     * partitioner only if the document has none, and then updates folding.
     */
    public void activate()
    {
        if (fActive)
            return;

        fActive = true;
        IDocumentPartitioner partitioner = getCurrentActiveDocument().getDocumentPartitioner();
        if (partitioner == null)
        {
            MXMLFastPartitioner defaultPartitioner = new MXMLFastPartitioner();
            // connect is called before the partitioner is installed, so it has partitioned the
            // current text by the time the document uses it.
            defaultPartitioner.connect(getCurrentActiveDocument());
            getCurrentActiveDocument().setDocumentPartitioner(defaultPartitioner);
        }
        updateFoldingStructure(getCurrentActiveDocument());
    }

    /**
     * Disconnects and removes whatever partitioner is installed, leaving the document with none; a
     * later activate installs a new MXMLFastPartitioner, not the removed one.
     */
    public void deactivate()
    {
        if (!fActive)
            return;

        fActive = false;
        IDocumentPartitioner partitioner = getCurrentActiveDocument().getDocumentPartitioner();
        if (partitioner != null)
        {
            partitioner.disconnect();
            getCurrentActiveDocument().setDocumentPartitioner(null);
        }
    }

    public IPreferenceStore getEditorPreferenceStore()
    {
        return MXMLCorePlugin.getDefault().getPreferenceStore();
    }

    public Object getAdapter(Class adapter)
    {
        if (adapter.equals(IContentOutlinePage.class))
        {
            // A new outliner is built on every request for an outline page.
            return new MXMLCoreOutliner(this);
        }
        else if (adapter.equals(IDesignModel.class))
        {
            try
            {
                // A null model is returned as is rather than falling through to super; only an
                // exception reaches the log and the super call.
                return getDesignModel();
            }
            catch (Exception e)
            {
                MXMLCorePlugin.log("Could not aquire design model", e);
            }
        }
        return super.getAdapter(adapter);
    }

    protected SourceViewerDecorationSupport getSourceViewerDecorationSupport(ISourceViewer viewer)
    {
        // Built and configured once, on first request, and reused for every later call.
        if (fSourceViewerDecorationSupport == null)
        {
            fSourceViewerDecorationSupport = new MXMLSourceViewerDecorationSupport(viewer, getOverviewRuler(), getAnnotationAccess(), getSharedColors());
            configureSourceViewerDecorationSupport(fSourceViewerDecorationSupport);
        }
        return fSourceViewerDecorationSupport;
    }

    /**
     * Set only once a non-null model is registered, so calls that find no model keep retrying
     * registration.
     */
    private boolean fDesignModelSetupDone = false;

    /**
     * Returns null when the active document is not an MXMLDocument. The first non-null stateful
     * model is registered with this site's selection provider and getUndoManager(), which is null
     * unless a subclass overrides it.
     */
    public IDesignModel getDesignModel() throws Exception
    {
        IMXMLModel model = null;
        IFlexDocument document = getCurrentActiveDocument();
        if (document instanceof MXMLDocument)
        {
            model = ((MXMLDocument)document).getStatefulModel();
            if (!fDesignModelSetupDone)
            {
                if (model != null)
                {
                    DesignModelPlugin.getDefault().addEditor(model, getSite().getSelectionProvider(), getUndoManager());
                    fDesignModelSetupDone = true;
                }
            }
        }

        return model;
    }

    /**
     * Shares the one-time registration flag with getDesignModel, so whichever method runs first
     * decides which model is registered. This path registers only a non-null model.
     */
    public IMXMLModel getNonStatefulMXMLModel() throws Exception
    {
        IMXMLModel model = null;
        IFlexDocument document = getCurrentActiveDocument();
        if (document instanceof MXMLDocument)
        {
            model = ((MXMLDocument)document).getNonStatefulModel();
            if (!fDesignModelSetupDone && model != null)
            {
                DesignModelPlugin.getDefault().addEditor(model, getSite().getSelectionProvider(), getUndoManager());
                fDesignModelSetupDone = true;
            }
        }

        return model;
    }

    public IMXMLModel getStatefulMXMLModel() throws Exception
    {
        // The cast holds because getDesignModel returns the IMXMLModel it got from
        // getStatefulModel.
        return (IMXMLModel)getDesignModel();
    }

    public IUndoManager getUndoManager()
    {
        return null;
    }
}
