package com.adobe.flexbuilder.monitors.network.inside;

import com.adobe.flexbuilder.debug.inside.DebugSteps;
import com.adobe.flexbuilder.project.PathVariableResolver;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IViewPart;

/**
 * The user's steps of the network monitor jobs, run inside the program (see ui.InProgram); they
 * hand back plain values.
 */
public final class NetmonSteps
{
	private NetmonSteps()
	{
	}

	/**
	 * J116/J117: Window > Show View > Network Monitor; the texts the view shows, then "actions:"
	 * and the tool tips of its toolbar buttons.
	 */
	public static List<String> openView() throws Exception
	{
		IViewPart view = DebugSteps.page().showView("com.adobe.flexbuilder.monitors.network.view.NetworkMonitorView"); //$NON-NLS-1$
		List<String> result = new ArrayList<String>();
		texts(((Composite) view.getViewSite().getShell()).getChildren(), view, result);
		result.add("actions:"); //$NON-NLS-1$
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
			if (item instanceof ActionContributionItem)
				result.add(((ActionContributionItem) item).getAction().getToolTipText());
		return result;
	}

	private static void texts(Control[] controls, IViewPart view, List<String> into)
	{
		for (Control c : controls)
		{
			if (c instanceof Label && ((Label) c).getText().length() > 0 && c.isVisible())
				into.add(((Label) c).getText());
			if (c instanceof Composite)
				texts(((Composite) c).getChildren(), view, into);
		}
	}

	/** J118: a library path naming one of the monitor's path variables, as a project's build path resolves it. */
	public static String resolve(String path)
	{
		return PathVariableResolver.resolvePath(new Path(path), null).toString();
	}
}
