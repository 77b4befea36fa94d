/*
 * Provides a property-sheet combo for choosing a skin class, paired with a drop-down tool button
 * that offers the active MXML editor's generate-skin and edit-skin actions. createControl places
 * the combo and the button in a two-column composite. It sets the starting value from the
 * attribute or from the skin of the single selected design item. It also waits to fill the skin
 * list until the combo is first clicked. That click calls initializeSkinCombo inside the workbench
 * progress service, which lists the no-skin entry followed by the qualified names of the skin
 * classes found for the selected item's offset, and choosing the no-skin entry writes an empty
 * attribute value.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ComboProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CommonMessages;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ToolItemSelectionListener;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.mxml.editor.MXMLSkinUtils;
import com.adobe.flexbuilder.mxml.editor.design.DesignViewActionContributor;
import com.adobe.flexbuilder.mxml.editor.design.GenerateSkinProvider;
import com.adobe.flexbuilder.mxml.editor.design.IMXMLDesignViewController;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.IMXMLPropertiesModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SkinProperty extends ComboProperty implements DisposeListener,
		SelectionListener {

	/**
	 * Display text for the "no skin" choice; it is always the first list item and updateAttribute
	 * turns it into an empty string.
	 */
	private static final String NO_SKIN = CommonMessages
			.getString("SkinProperty.NoSkin"); 
	
	/**
	 * Drop-down tool item whose menu holds the skin actions; this property listens for its
	 * disposal.
	 */
	private ToolItem fEditSkin;
	private IPropertiesModel fModel;
	private Composite fComposite;

	/**
	 * Taken from the active MXMLEditor's design contributor in createControl; they stay null if
	 * the active editor was not an MXMLEditor then.
	 */
	private IAction myEditSkinAction;
	private IAction myGenerateSkinAction;

	public SkinProperty(String id, String name, IPropertiesModel model) {
		super(id, name);
		fModel = model;

	}

	public void widgetDisposed(DisposeEvent e) {
		// nothing to do here right now
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		// nothing here right now
	}

	public void widgetSelected(SelectionEvent e) {
	}

	@Override
	protected void createControl(Composite parent) {

		// Two columns, combo first and tool bar second, both inside this composite rather than
		// directly in parent.
		fComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		fComposite.setLayout(layout);
		fComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Layout data is given before the superclass builds the combo inside fComposite, so the
		// combo stretches across its column.
		super.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		super.createControl(fComposite);

		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT | SWT.HORIZONTAL);
		ToolBar bar = toolBarManager.createControl(fComposite);

		List<IAction> actions = new LinkedList<IAction>();
		// If the active editor is not an MXMLEditor, actions stays empty and the drop-down offers
		// nothing.
		IFlexEditor editor = EditorUtility.getActiveEditor();
		if (editor instanceof MXMLEditor) {

			DesignViewActionContributor dc = (DesignViewActionContributor) ((MXMLEditor) editor)
					.getContributor().getDesignContributor();
			myGenerateSkinAction = dc.getModifyActions()
					.getGenerateSkinAction();
			// The enabled state is copied from the design editor once, at creation;
			// updateAttribute refreshes only the edit-skin action later.
			myGenerateSkinAction
					.setEnabled(((MXMLEditor) editor).getDesignEditor()
							.isGenerateSkinEnabled());
			actions.add(myGenerateSkinAction);

			myEditSkinAction = dc.getModifyActions().getEditSkinAction();
			myEditSkinAction
					.setEnabled(((MXMLEditor) editor).getDesignEditor()
							.isSkinEditEnabled());
			actions.add(myEditSkinAction);
		}

		fEditSkin = new ToolItem(bar, SWT.DROP_DOWN);
		fEditSkin.setImage(FlexImageDatabase
				.get("P_SkinDefinition_Sm_N.png"));
		fEditSkin
				.setToolTipText(com.adobe.flexbuilder.mxml.editor.design.Messages.getString("SkinProperty.EditSkinTooltip"));

		ToolItemSelectionListener listener = new ToolItemSelectionListener(
				toolBarManager, fEditSkin, actions);
		fEditSkin.addSelectionListener(listener);

		toolBarManager.update(false);

		// The model's current skin wins over the attribute string; for example a null attribute
		// with no single selection shows NO_SKIN.
		if (fItem != null) {

			String stringValue = fItem.getStringValue();
			if (stringValue == null) {
				stringValue = NO_SKIN;
			}

			// check model value
			String currentSkin = getCurrentSkin();
			if (currentSkin != null) {
				stringValue = currentSkin;
			}

			setValue(stringValue);

			
		}


		// the skin list is loaded lazily, the first time the combo is clicked
		fCombo.addMouseListener( new MouseListener() {
			
			// One-shot flag for this listener; init sets it in a finally block, so a failed load
			// is not retried on later clicks.
			private boolean fInitialized = false; 
			
			public void mouseUp(MouseEvent e) {
				
				// This code open the combo box programatically in mouse
				// up. This behaviour is specific to win32 only. Macs
				// have a problem with this. Even though mouse up opens
				// the combo, initialize cannot be called on mouse down
				// because it resets the value of the combo on a Mac
				if (Platform.getOS().equals("win32") && init()) {
					fCombo.setListVisible(true);
				}
			}
			
			// Returns true only after a load on the first call; returns false if already
			// initialized, if the combo is gone, or if the progress service threw.
			private boolean init() {
				
				try {
					
					if (fInitialized) {
						return false;
					}
					
					if (fCombo == null || fCombo.isDisposed()) {
						return false;
					}
					
					IWorkbenchWindow activeWorkbenchWindow = PlatformUI
							.getWorkbench().getActiveWorkbenchWindow();
					try {
						// runInUI runs the load on the UI thread with a progress display and no
						// scheduling rule, so the combo items are set before this call returns.
						PlatformUI
								.getWorkbench()
								.getProgressService()
								.runInUI(
										activeWorkbenchWindow,
										new IRunnableWithProgress() {

											public void run(
													IProgressMonitor monitor)
													throws InvocationTargetException,
													InterruptedException {
												initializeSkinCombo(fItem,
														monitor);
											}
										}, null);
					} catch (Exception e1) {
						GlobalLog.log(e1.getLocalizedMessage(), e1);
						return false;
					}
					
				} finally {
					fInitialized = true;
				}
				return true;
			}

			public void mouseDown(MouseEvent e) {
				// Off win32, the load happens on mouse down so the items exist before the native
				// list opens; the result of init is not needed here.
				if (!Platform.getOS().equals("win32")) {
					init();
				}
			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		});


		fEditSkin.addDisposeListener(this);
	}

	/**
	 * Progress is reported as 10, 60 and 10 of 100 units; if a ModelEditException is logged, the
	 * combo keeps its old items and monitor.done still runs.
	 */
	private void initializeSkinCombo(AttributeItem item,
			IProgressMonitor monitor) {
		monitor.beginTask(Messages.getString("SkinProperty.loadingMessage"), 100); 

		ArrayList<String> skinClasses = new ArrayList<String>();
		skinClasses.add(NO_SKIN);

		IMXMLPropertiesModel mModel = (IMXMLPropertiesModel) fModel;
		try {
			IMXMLModel mxmlModel = mModel.getMXMLEditor().getModel();
			monitor.worked(10);
			// Only the first selected design item is used; its source offset decides which skin
			// classes apply.
			IDesignItem selectedItem = mxmlModel
					.getSelectionProvider().getSelection().getFirstElement();


			List<IClassDefinition> skList = MXMLSkinUtils.getSkinClassesList(selectedItem.getOffset());
			monitor.worked(60);
			// The qualified names are read while holding the code model's shared lock.
			synchronized (CMFactory.getLockObject()) {
				for (IClassDefinition skinClass : skList) {
					skinClasses.add(skinClass.getQualifiedName());
				}
			}
			monitor.worked(10);

			fCombo.setItems(skinClasses.toArray(new String[0]));

		} catch (ModelEditException e) {
			GlobalLog.log(e.getLocalizedMessage(), e);
		}

		monitor.done();

	}

	/**
	 * Unlike createControl, this consults the model's current skin only when the attribute string
	 * is null.
	 */
	protected void initialize(AttributeItem item) {

		fItem = item;
		if (fItem != null) {
			String stringValue = item.getStringValue();
			if (stringValue == null) {
				stringValue = NO_SKIN;
				// check model value
				String currentSkin = getCurrentSkin();
				if (currentSkin != null) {
					stringValue = currentSkin;
				}
			}

			
			setValue(stringValue);
		}

	}

	@Override
	protected void updateAttribute(String value) {
		IFlexEditor editor = EditorUtility.getActiveEditor();

		// a spark form item handles the skin class change itself
		if (handleSparkFormItem(value)) {
			return;
		}

		// The no-skin choice is stored as an empty attribute value.
		if (value.equals(NO_SKIN))
			value = ""; //$NON-NLS-1$
		
		// The edit-skin action's enablement is refreshed before the new value is written.
		if (editor != null) {
			myEditSkinAction
					.setEnabled(((MXMLEditor) editor).getDesignEditor()
							.isSkinEditEnabled());
		}
		super.updateAttribute(value);
	}

	/**
	 * True means the handler applied the change itself, so updateAttribute returns without writing
	 * the attribute.
	 */
	private boolean handleSparkFormItem(String newSkinClassValue) {
		
		return SparkFormItemSkinClassHandler.handleSparkFormItemSkinClassChange(newSkinClassValue);
	}

	
	/**
	 * Returns the skin class property through a GenerateSkinProvider only when exactly one MXML
	 * item is selected and a controller exists; for example, two selected items give null.
	 */
	private String getCurrentSkin() {

		String currentSkin = null;
		IFlexEditor editor = EditorUtility.getActiveEditor();

		if (editor instanceof MXMLEditor) {
			MXMLDesignEditor designEditor = ((MXMLEditor) editor)
					.getDesignEditor();
			if (designEditor != null) {
				IMXMLDesignViewController controller = designEditor
						.getController();

				IDesignModel designModel = designEditor.getDesignModel();
				final DesignModelSelection selection = designModel
						.getSelectionProvider().getSelection();
				if (selection.getMXMLItems().size() == 1) {
					// single selection
					IMXMLItem mxmlItem = selection.getMXMLItems().get(0);
					if (controller != null && mxmlItem != null) {
						GenerateSkinProvider provider = new GenerateSkinProvider(
								mxmlItem.getModel(), controller);
						currentSkin = provider.getSkinClassProperty();
					}
				}

			}

		}

		return currentSkin;
	}

}
