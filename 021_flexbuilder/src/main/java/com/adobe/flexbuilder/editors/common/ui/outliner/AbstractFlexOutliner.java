/*
 * Supplies the content outline page for a Flex editor: subclasses give the content and label
 * providers, the input and an updater, and createControl builds an OutlineTreeViewer from them.
 * The updater is connected to the editor there and disconnected in dispose. The page also
 * registers itself as a part listener, so activating the Content Outline view calls the updater's
 * partActivated for this page's editor. Filter and sort actions reach the tree through
 * getTreeViewer, which stays null until createControl has created the viewer.
 */
package com.adobe.flexbuilder.editors.common.ui.outliner;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

public abstract class AbstractFlexOutliner
    extends ContentOutlinePage
    implements IPartListener
{
    private OutlineTreeViewer fViewer;
    /**
     * This field is protected so that OutlineTreeViewer, in the same package, can reveal
     * selections in this editor directly.
     */
    protected IFlexEditor fEditor;
    
	public AbstractFlexOutliner( IFlexEditor editor)
	{      
        fEditor = editor;
    }
    
    public abstract ITreeContentProvider getContentProvider();
    public abstract ILabelProvider getLabelProvider();
    public abstract Object getInput();
    public abstract IFlexOutlineUpdater getUpdater();
    
    public void createControl(Composite parent)
    {
        try
        {
            super.createControl(parent);
            // A separate OutlineTreeViewer is created after the superclass control, and
            // getTreeViewer, getControl and the selection methods of this class all use it instead
            // of the page's own viewer.
            fViewer = new OutlineTreeViewer(this, parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
            TreeViewer viewer = getTreeViewer();
            viewer.setLabelProvider(getLabelProvider());
            viewer.setContentProvider(getContentProvider());
            GridData gridData = new GridData(GridData.FILL_BOTH);
            viewer.getControl().setLayoutData(gridData);
            // Items are expanded three levels deep when the input is set; the filter and sort
            // actions read this level and restore it.
            viewer.setAutoExpandLevel(3);
            getTreeViewer().setInput(getInput());
            getUpdater().connect(getIFlexEditor());
            //listen to part events
            getSite().getPage().addPartListener(this);
        }
        catch (Exception e)
		{
            CommonPlugin.log("Error building outline view", e);
		}
    }
    
    public TreeViewer getTreeViewer()
    {
        if (fViewer != null)
        {
            return (TreeViewer)fViewer;
        }
        
        return null;
    }
    
    public Control getControl()
    {
        if (fViewer == null)
        {
            return null;
        }
        return (Control)fViewer.getControl();
    }
    
    public ISelection getSelection()
    {
        if (fViewer == null)
        {
            return StructuredSelection.EMPTY;
        }
        return fViewer.getSelection();
    }

    public boolean isVisible()
    {
        // see if outline view is visible
        IViewReference viewRef = getSite().getPage().findViewReference("org.eclipse.ui.views.ContentOutline");
    
        // A null reference means the Content Outline view is not open on this page.
        if ( viewRef == null )
            return false;
    
        // getPart(false) asks for the part without restoring a view that has not been created yet.
        return viewRef.getPage().isPartVisible( viewRef.getPart(false) );
    }
    
    public void setSelection(ISelection selection)
    {
        if (fViewer != null)
        {
            fViewer.setSelection(selection);
        }
    }
    
    public IFlexEditor getIFlexEditor()
    {
        return fEditor;
    }
    
    public void dispose() 
    {
        // The updater is disconnected first, then the part listener is removed only if the site
        // and its page still exist.
        getUpdater().disconnect(getIFlexEditor());
        IPageSite site = getSite();
        if (site != null)
        {
			IWorkbenchPage p = site.getPage();
			if (p != null)
				p.removePartListener(this);
        }
	}
    
    public void partActivated(IWorkbenchPart part) 
    {
        if (part instanceof ContentOutline) 
        {
			// only react when this outliner's editor is the last active editor
			if (EditorUtility.getActiveEditor() == getIFlexEditor())
				getUpdater().partActivated();			
		}

	}
    
	public void partBroughtToTop(IWorkbenchPart part) 
    {

	}
    
	public void partClosed(IWorkbenchPart part) 
    {

	}
    
	public void partDeactivated(IWorkbenchPart part) 
    {

	}
    
	public void partOpened(IWorkbenchPart part) 
    {

	}
}
