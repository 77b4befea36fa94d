/* Stand-in for the WTP "new server" wizard (org.eclipse.wst.server.ui is not served on Maven Central): a plain wizard that tells the user server definitions cannot be created here. */
package org.eclipse.wst.server.ui.internal.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/** Defines a new server. */
public class NewServerWizard extends Wizard implements INewWizard
{
	public NewServerWizard()
	{
		setWindowTitle("New Server"); //$NON-NLS-1$
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
	}

	public void addPages()
	{
		addPage(new WizardPage("server") //$NON-NLS-1$
		{
			public void createControl(Composite parent)
			{
				Composite c = new Composite(parent, SWT.NONE);
				c.setLayout(new FillLayout());
				new Label(c, SWT.WRAP).setText("Server definitions cannot be created in this installation."); //$NON-NLS-1$
				setControl(c);
				// Finish stays disabled, whereas the real WTP wizard lets the user pick and
				// configure a server.
				setPageComplete(false);
			}
		});
	}

	public boolean performFinish()
	{
		return false;
	}
}
