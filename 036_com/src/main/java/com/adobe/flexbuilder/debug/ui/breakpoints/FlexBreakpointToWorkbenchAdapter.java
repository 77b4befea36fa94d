package com.adobe.flexbuilder.debug.ui.breakpoints;

import com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchAdapter;

/**
 * Gives a Flex breakpoint the label and image the debug model presentation shows for it, for
 * views that show workbench elements (such as the breakpoint properties dialog).
 */
public class FlexBreakpointToWorkbenchAdapter extends WorkbenchAdapter
{
	private final IFlexBreakpoint fBreakpoint;

	public FlexBreakpointToWorkbenchAdapter(IFlexBreakpoint breakpoint)
	{
		fBreakpoint = breakpoint;
	}

	@Override
	public String getLabel(Object object)
	{
		// The object argument is ignored. The adapter always describes the breakpoint it was built
		// for.
		return fBreakpoint.getText();
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object)
	{
		// A new presentation is made on each call and disposed even when getImage throws.
		IDebugModelPresentation presentation = DebugUITools.newDebugModelPresentation();
		try
		{
			return ImageDescriptor.createFromImage(presentation.getImage(fBreakpoint));
		}
		finally
		{
			presentation.dispose();
		}
	}
}
