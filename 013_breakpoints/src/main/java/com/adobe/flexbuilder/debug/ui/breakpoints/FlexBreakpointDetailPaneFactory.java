package com.adobe.flexbuilder.debug.ui.breakpoints;

import com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.ui.IDetailPane;
import org.eclipse.debug.ui.IDetailPaneFactory;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * 
 * Entry point of the detail pane.
 */
public class FlexBreakpointDetailPaneFactory implements IDetailPaneFactory
{
    IFlexBreakpoint breakpoint;

    public FlexBreakpointDetailPaneFactory()
    {

    }

    // Returns a set of the ids of all breakpoint detail pane
    // types that are applicable to the given selection.
    public Set getDetailPaneTypes(IStructuredSelection selection)
    {
        // Stays empty unless exactly one element is selected and it is a breakpoint with the Flash
        // line breakpoint marker type.
        HashSet result = new HashSet();
        Object firstSelection = selection.getFirstElement();
        if ((selection.size() == 1) && (firstSelection instanceof IFlexBreakpoint))
        {
            IFlexBreakpoint breakpoint = (IFlexBreakpoint)firstSelection;
            try
            {
                // Only this marker type gets a detail pane; other Flex breakpoint kinds yield no
                // pane type.
                if (breakpoint.getMarker().getType().equals(
                    "com.adobe.flexbuilder.debug.flash.lineBreakpoint.marker"))
                {
                    // Remembered so a later createDetailPane call can hand this breakpoint to the
                    // new pane; the factory keeps only the most recent match.
                    this.breakpoint = breakpoint;
                    result.add(FlexLineBreakpointDetailPane.DETAIL_PANE_FLASH_LINE_BREAKPOINT);
                }
            }
            catch (CoreException e)
            {
                // A marker that cannot be read is logged and treated as having no applicable pane,
                // so the empty set is returned.
                GlobalLog.log("Getting breakpoint detail pane types", e);
            }
        }
        return result;
    }

    public String getDefaultDetailPane(IStructuredSelection selection)
    {
        Object firstSelection = selection.getFirstElement();
        if ((selection.size() == 1) && (firstSelection instanceof IFlexBreakpoint))
        {
            IFlexBreakpoint breakpoint = (IFlexBreakpoint)firstSelection;
            try
            {
                if (breakpoint.getMarker().getType().equals(
                    "com.adobe.flexbuilder.debug.flash.lineBreakpoint.marker"))
                {
                    this.breakpoint = breakpoint;
                    return FlexLineBreakpointDetailPane.DETAIL_PANE_FLASH_LINE_BREAKPOINT;
                }
            }
            catch (CoreException e)
            {
                GlobalLog.log("Getting breakpoint detail pane types", e);
            }
        }
        // Null means this factory offers no default pane for the selection.
        return null;
    }

    // Creates the detail pane with the given type id
    // for the breakpoint last seen by this factory.
    public IDetailPane createDetailPane(String paneID)
    {
        // Any other ID returns null; a null paneID would throw here.
        if (paneID.equals(FlexLineBreakpointDetailPane.DETAIL_PANE_FLASH_LINE_BREAKPOINT))
        {
            FlexLineBreakpointDetailPane flexLineBreakpointDetailPane = new FlexLineBreakpointDetailPane();
            // Uses the breakpoint stored by the last type query; if none matched yet, the pane
            // starts with null.
            flexLineBreakpointDetailPane.setBreakpoint(breakpoint);
            return flexLineBreakpointDetailPane;
        }
        return null;
    }

    // Returns the presentation name of the detail pane
    // with the given type id. This presentation name
    // is what is displayed within the pane selection
    // UI, such as a drop-down combo.
    public String getDetailPaneName(String paneID)
    {
        return null;
    }

    // Returns the description of the detail pane
    // with the given type id. This presentation description
    // is what is displayed within the pane selection
    // UI, such as a drop-down combo.
    public String getDetailPaneDescription(String paneID)
    {
        return null;
    }
}
