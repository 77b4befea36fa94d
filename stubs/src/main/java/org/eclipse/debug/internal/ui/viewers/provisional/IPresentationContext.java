/* Stand-in for an Eclipse 3.2-era debug UI internal (not in current Eclipse releases): the variables view adapters the code subclasses, on top of the current asynchronous adapters. */
package org.eclipse.debug.internal.ui.viewers.provisional;

import org.eclipse.ui.IWorkbenchPart;

/** The part a variable is being shown in. */
public interface IPresentationContext
{
	IWorkbenchPart getPart();

	/** The older view of a current presentation context. */
	static IPresentationContext of(final org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext context)
	{
		return new IPresentationContext()
		{
			public IWorkbenchPart getPart()
			{
				return context.getPart();
			}
		};
	}
}
