/*
 * Connects the package explorer's frame list to its tree viewer. createFrame builds a frame for a
 * new input, taking its name and tooltip from the explorer view. frameChanged puts a frame's
 * input, expanded elements and selection back into the viewer, replacing a plain resource with the
 * explorer wrapper the content manager holds for it. A frame whose project is closed is refused: a
 * message is shown and the frame list steps back.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerContentManager;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.views.framelist.TreeFrame;
import org.eclipse.ui.views.framelist.TreeViewerFrameSource;

public class FlexPackageExplorerFrameSource extends TreeViewerFrameSource
{
    protected FlexPackageExplorer fPackageExplorer;

    /**
     * Constructor. An instance of the FlexPackageExplorerFrameSource.
     * 
     * @param fpe The FlexPackageExplorer view.
     */
    public FlexPackageExplorerFrameSource(FlexPackageExplorer fpe) {
        super(fpe.getViewer());
        this.fPackageExplorer = fpe;
    }

    protected TreeFrame createFrame(Object input)
    {
        TreeFrame frame = new TreeFrame(fPackageExplorer.getViewer());
        frame.setInput(input);
        frame.setName(fPackageExplorer.getFrameName(input));
        frame.setToolTipText(fPackageExplorer.getFrameToolTipText(input));
        return frame;
    }
    
    protected void frameChanged(TreeFrame frame)
    {
        Object input = frame.getInput();
        IFlexPackageExplorerResource fpeResource = null;
        IResource resource;
        // The input must be an explorer wrapper or an IResource; anything else makes the cast
        // below throw ClassCastException.
        if (input instanceof IFlexPackageExplorerResource)
        {
            resource = ((IFlexPackageExplorerResource)input).getResource();
        }
        else
        {
            resource = (IResource)input;
            // A null result means no wrapper exists, and the frame's own input is used unchanged.
            fpeResource = FlexPackageExplorerContentManager.getInstance().getResource(resource);
        }

        IProject project = resource.getProject();

        // The workspace root has no project, so it always passes; a closed project shows the
        // message and returns to the previous frame.
        if (project != null && !project.isOpen())
        {
            MessageDialog.openInformation(fPackageExplorer.getViewSite().getShell(), Messages.getString("FlexPackageExplorerFrameSource.closedProject.title"), Messages.getString("FlexPackageExplorerFrameSource.closedProject.message")); //$NON-NLS-1$ //$NON-NLS-2$
            fPackageExplorer.getFrameList().back();
        }
        else
        {
            Object newInput = fpeResource == null ?  frame.getInput() : fpeResource;
            // Redraw is off while input, expansion and selection are reset, so the tree repaints
            // once. Expansion is set after setInput because setInput rebuilds the tree.
            fPackageExplorer.getViewer().getControl().setRedraw(false);
            fPackageExplorer.getViewer().setInput(newInput);
            fPackageExplorer.getViewer().setExpandedElements(frame.getExpandedElements());
            fPackageExplorer.getViewer().setSelection(frame.getSelection(), true);
            fPackageExplorer.getViewer().getControl().setRedraw(true);
        }
    }
}
