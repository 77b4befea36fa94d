/*
 * Binds a wizard page to the wizard's test model and operation when attached, records the page as
 * current in the model state whenever it is shown, and builds one main composite that subclasses
 * fill with controls. setWizard must run before setVisible or updatePageComplete, because both
 * read the model cached there. createControl sets the layout, lets the subclass add controls
 * through createPageControls, appends a separator spanning every column, then registers the help
 * id.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractTestuiWizardPage extends WizardPage {

	private ITestuiModel _model = null;
	protected TestuiWizard _wizard = null;
	protected IFlexServiceOperation _operation = null;

	protected Composite _mainControl = null;
	
	public AbstractTestuiWizardPage(String pageName) {
		super(pageName);
	}

	protected abstract void createPageControls(Composite parent);

	protected abstract Layout getMainControlLayout();

	protected abstract String getHelpId();

	@Override
	public void setWizard(IWizard newWizard) {
		super.setWizard(newWizard);		
		// The cast requires the wizard to be a TestuiWizard; any other IWizard throws
		// ClassCastException here.
		this._wizard = (TestuiWizard) super.getWizard();
		this._model = _wizard.getModel();
		this._operation = _model.getOperation();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		if (visible) {
			// Update the state
			Assert.isNotNull(TestuiState.TestuiWizardPageEnum.valueOf(this.getName()), "Please update the " + TestuiState.TestuiWizardPageEnum.class.getSimpleName() + " to include the page '" + this.getName() + "'.");
			// The page name must equal a constant of TestuiWizardPageEnum exactly, since valueOf
			// throws IllegalArgumentException for any other name.
			_model.getState().setCurrentPage(TestuiState.TestuiWizardPageEnum.valueOf(this.getName()));
		}
	}

	@Override
	public void createControl(Composite parent) {

		_mainControl = new Composite(parent, SWT.NONE);

		// Create the layout for the composite - GridLayout
		if (this.getMainControlLayout() == null) {
			// With no subclass layout, the page uses a single-column grid whose width is capped by
			// the hint below.
			_mainControl.setLayout(new GridLayout(1, false));

			// Create the layout data for the composite
			GridData containerLd = new GridData();
			containerLd.widthHint = TestuiWizardConstants.MAX_WIDTH;
			_mainControl.setLayoutData(containerLd);

		}
		else {
			_mainControl.setLayout(this.getMainControlLayout());
		}

		createPageControls(_mainControl);
		
		// The cast means any layout returned by getMainControlLayout must be a GridLayout; the
		// separator spans its numColumns so it stretches across the whole page.
		SWTUtil.createSeperator(_mainControl, 1, 5, ((GridLayout) _mainControl.getLayout()).numColumns, 1);

		this.setControl(_mainControl);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(_mainControl, getHelpId());
	}



	protected ITestuiModel getModel() {
		return this._model;
	}

	protected void updatePageComplete() {
		// The Next button follows the model's own rule for whether the inputs are sufficient.
		setPageComplete(_model.enableNext());
	}
	
	@Override
	public TestuiWizard getWizard() {
		return _wizard;
	}

}
