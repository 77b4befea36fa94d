/*
 * Modal dialog that collects what a design-view command needs to add a navigator child: a label
 * for the new panel, the tag of the container to create and, when not in add-only mode, the id of
 * the target ViewStack. The constructor's add-only flag and whether the model holds any ViewStack
 * with a non-empty id pick one of three layouts in createDialogArea. The same test also decides
 * the buttons and whether okPressed reads the widgets. The type combo is built by
 * fillComponentCombo from the project's custom components and then from the indexed tag names,
 * filtered by canInsert and the "showRecommended" preference. m_compFullNames is kept parallel to
 * the combo items. okPressed copies the selections into fields before the dialog closes, so
 * callers read the getters after the dialog returns.
 */
package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.PrefixedXMLName;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentCategory;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentConfigManager;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentDescriptor;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.INamespaceHelper;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.FileEditorInput;
import org.osgi.framework.Version;

public class NavAddDialog extends Dialog
{
	// Member variables
	private MXMLDesignEditor		m_designEditor;
	/**
	 * Model searched for ViewStack instances and for the item whose id the user picks.
	 */
	private IMXMLModel					m_designModel;

	// Dialog components
	private Combo										m_componentTypeCombo;
	/**
	 * Only created in the ViewStack layout and null otherwise, which okPressed checks before
	 * reading it.
	 */
	private Combo										m_viewStackCombo;
	private Text										m_newPanelText;

	// Values
	private XMLName					m_compClassname;
	/**
	 * Rebuilt on each fill; index i holds the tag for combo item i, so an entry here and a combo
	 * item must always be appended together.
	 */
	private ArrayList<XMLName>		m_compFullNames;      // tag names matching the type combo entries
	/**
	 * Qualified names of custom components already listed, so the tag pass in fillComponentCombo
	 * does not add them a second time; emptyComponentCombo resets it.
	 */
	private Set<String>			m_customComponentFQNs = new HashSet<String>();
	/**
	 * Filled from the ViewStack combo in okPressed and stays empty in add-only mode.
	 */
	private String						m_viewStackId				= "";
	private String						m_newPanelLabel			= "";
	private boolean					m_bAddOnly					= true;
	private IMXMLItem					m_navItem						= null;
	private IMXMLItem					m_selItem						= null; // selected item
	/**
	 * Combo index selected after each fill; it is set to the position of the default container,
	 * otherwise 0 picks the first entry.
	 */
	private int								m_compComboIndex                  = 0;

	public NavAddDialog(final Shell parent, final MXMLDesignEditor designEditor, final IMXMLModel designModel,
		boolean bAddOnly, IMXMLItem item, IMXMLItem selectedItem)
	{
		super(parent);

		m_bAddOnly = bAddOnly;
		m_designEditor = designEditor;
		m_designModel = designModel;
		m_navItem = item;
		m_selItem = selectedItem;
	}

	public void saveComponentClassname()
	{
		int index = m_componentTypeCombo.getSelectionIndex();
		// The selected index maps straight to the matching tag because m_compFullNames is appended
		// in lockstep with the combo.
		m_compClassname = m_compFullNames.get(index);
	}

	public IComponentInstance getViewStackRef()
	{
		// Add-only dialogs never ask for a ViewStack, so there is nothing to resolve.
		if (m_bAddOnly)
		{
			return null;
		}
		IComponentInstance tag = null;
		// Looks up the id stored by okPressed; no match, or an item that is not a component
		// instance, yields null.
		IMXMLItem mxmlItem = m_designModel.findItemByID(m_viewStackId);
		if (mxmlItem instanceof IComponentInstance)
		{
			tag = (IComponentInstance) mxmlItem;
		}
		return tag;
	}

	public String getViewStackId()
	{
		return m_viewStackId;
	}

	public String getPanelLabel()
	{
		return m_newPanelLabel;
	}

	public XMLName getComponentClassname()
	{
		return m_compClassname;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Add-only shows the panel form. Otherwise the ViewStack form needs at least one ViewStack
		// with an id, and without one only an explanatory message is shown.
		if (m_bAddOnly)
			return createDialogNewView(parent);
		else
		{
			if (existsViewStackIds())
			{
				return createDialogNewViewStackAndView(parent);
			}
			else
			{
				return createInfoDialog(parent);
			}
		}
	}

	private Control createInfoDialog(Composite parent)
	{
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginHeight = 10;
		mainLayout.marginWidth = 10;
		mainLayout.numColumns = 1;
		container.setLayout(mainLayout);

		// top composite containing label
		Label blankLabel = new Label(container, SWT.NONE);
		String tagName = m_navItem.getName().getName();
		String itemName = "";
		// Picks the noun for the message by the navigator's local tag name: TabBar gets the tabs
		// wording, every other tag the links wording.
		if (tagName.equals("TabBar"))
		{
			itemName = Messages.getString("NavAddDialog.Tabs");
		}
		else
		{
			itemName = Messages.getString("NavAddDialog.Links");
		}
		String message = MessageFormat.format(Messages
			.getString("NavAddDialog.LinkBarDesc3"), new Object[] { m_navItem
			.getName().getName(), itemName });
		blankLabel.setText(message);

		return container;
	}

	/*
	 * Create a new dialog to create a new Accordion panel
	 */
	private Control createDialogNewView(Composite parent)
	{
		// top composite containing label and combo box
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginHeight = 10;
		mainLayout.marginWidth = 15;
		mainLayout.numColumns = 2;
		mainLayout.verticalSpacing = 5;
		container.setLayout(mainLayout);

		Label blankLabel = new Label(container, SWT.NONE);
		blankLabel.setText(Messages.getString("NavAddDialog.AccordionDesc"));
		// Spans both grid columns so the description sits above the label and field pairs.
		blankLabel.setLayoutData(new GridData(SWT.BEGINNING,
			SWT.CENTER, true, false, 2, 1));

		// new panel name
		Label newPanelLabel = new Label(container, SWT.NONE);
		newPanelLabel.setText(Messages.getString("NavAddDialog.PanelNameLabel"));
		m_newPanelText = new Text(container, SWT.BORDER);
		m_newPanelText.setText("");
		GridData data = new GridData(SWT.FILL,
			SWT.CENTER, true, false);
		data.verticalIndent = 5;
		m_newPanelText.setLayoutData(data);

		// component container type
		Label componentTypeLabel = new Label(container, SWT.NONE);
		componentTypeLabel.setText(Messages
			.getString("NavAddDialog.ContainerLabel"));
		componentTypeLabel.setLayoutData(new GridData(
			SWT.BEGINNING, SWT.CENTER,
			false, false));

		m_componentTypeCombo = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
		// Fills before selecting so m_compComboIndex, which the fill may update, refers to an
		// existing item.
		fillComponentCombo();
		m_componentTypeCombo.select(m_compComboIndex);
		m_componentTypeCombo.setLayoutData(new GridData(
			SWT.FILL, SWT.CENTER, true, false));

		// align combo and text field
		GridData gridData2 = new GridData(
			SWT.BEGINNING, SWT.CENTER,
			false, false);
		gridData2.verticalIndent = 5;
		// Pushes the shorter name label right by the width difference so both labels end at the
		// same x. For example, a 90 px type label and a 60 px name label give an indent of 30.
		gridData2.horizontalIndent = componentTypeLabel.computeSize(SWT.DEFAULT,
			SWT.DEFAULT).x
			- newPanelLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		newPanelLabel.setLayoutData(gridData2);

		// The recommended-components filter is offered only for Spark documents.
		if (showRecommendedCheckbox())
		{
			//create checkbox
			final Button recommendedButton = new Button(parent, SWT.CHECK);

			// The label includes the major version of the project's Flex SDK.
			recommendedButton.setText(Messages
				.format(
					"NavAddDialog.ShowRecommended", m_designEditor.getProject().getProjectSettings().getFlexSDK().getVersion().getMajor())); //$NON-NLS-1$
			recommendedButton.setSelection(ASCorePlugin.getDefault()
				.getPreferenceStore().getBoolean(
					"showRecommended")); //$NON-NLS-1$

			recommendedButton.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent e)
				{
					if (!e.widget.isDisposed())
					{
						// Stores the choice in the plugin preference store, which
						// fillComponentCombo reads, then rebuilds the list so the filter applies
						// at once.
						ASCorePlugin
							.getDefault()
							.getPreferenceStore()
							.setValue(
								"showRecommended", //$NON-NLS-1$
								((Button) e.widget).getSelection());
						updateTypeList();
					}
				}

				public void widgetDefaultSelected(SelectionEvent e)
				{
					// A default selection behaves the same as a click.
					widgetSelected(e);
				}
			});

			GridData gridData3 = new GridData(
				SWT.CENTER,
				SWT.CENTER, false, false);

			recommendedButton.setLayoutData(gridData3);
		}

		m_newPanelText.setFocus();

		return container;
	}

	/**
	 * Rebuilds the type combo after the filter preference changes; the last recorded
	 * m_compComboIndex is selected again unless the refill finds the default container at a new
	 * position.
	 */
	private void updateTypeList()
	{
		// empty the current type list and refill it
		emptyComponentCombo();
		fillComponentCombo();
		m_componentTypeCombo.select(m_compComboIndex);
	}

	private static String stripBraces(String dp)
	{
		dp = dp.trim();
		// Removes one pair of outer braces after trimming, so "{vs1}" and " {vs1} " both become
		// "vs1"; inner spaces are kept, so "{ vs1 }" gives " vs1 ".
		if (dp.startsWith("{") && dp.endsWith("}")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			dp = dp.substring(1, dp.lastIndexOf('}'));
		}
		return dp;
	}

	/**
	 * Lets a dataProvider written as a binding expression such as "{vs1}" match the plain id
	 * "vs1".
	 */
	private static boolean areDataProvidersEqual(String dp1, String dp2)
	{
		dp1 = stripBraces(dp1);
		dp2 = stripBraces(dp2);
		return dp1.equals(dp2);
	}

	/*
	 * Create a new dialog to create a new viewstack and view
	 */
	private Control createDialogNewViewStackAndView(Composite parent)
	{
		// Margin shared by the outer container and both inner grids.
		final int MARGIN_DIM = 10;

		// top composite containing label and combo box
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginHeight = MARGIN_DIM;
		mainLayout.marginWidth = MARGIN_DIM;
		mainLayout.numColumns = 1;
		container.setLayout(mainLayout);

		{
			// top composite containing label
			Label blankLabel = new Label(container, SWT.NONE);
			// Messages in this layout name the selected item's tag, not the navigator's.
			String tagName = m_selItem.getName().getName();
			String message = MessageFormat.format(Messages
				.getString("NavAddDialog.LinkBarDesc1"), new Object[] { tagName }); //$NON-NLS-1$
			blankLabel.setText(message);

			// top composite containing combo
			Composite contentLayout = new Composite(container, SWT.NONE);
			GridLayout gridLayout = new GridLayout();
			gridLayout.marginHeight = MARGIN_DIM;
			gridLayout.marginWidth = MARGIN_DIM;
			gridLayout.numColumns = 2;
			contentLayout.setLayout(gridLayout);
			GridData gData = new GridData(GridData.FILL_HORIZONTAL);
			contentLayout.setLayoutData(gData);

			// viewstack id
			Label viewStackLabel = new Label(contentLayout, SWT.NONE);

			viewStackLabel.setText(Messages
				.getString("NavAddDialog.ViewStackID")); //$NON-NLS-1$

			m_viewStackCombo = new Combo(contentLayout, SWT.BORDER
				| SWT.READ_ONLY);
			// Lists every ViewStack id in model order; the returned emptiness flag is not needed
			// because this layout only appears when at least one id exists.
			fillViewStackComponentCombo();
			// Defaults to the first id, then prefers the ViewStack that the navigator already uses
			// as its dataProvider.
			m_viewStackCombo.select(0);
			if (m_navItem instanceof IComponentInstance)
			{

				IComponentInstance navCompContainer = (IComponentInstance) m_navItem;
				IProperty prop = navCompContainer.getProperty("dataProvider"); //$NON-NLS-1$
				if (prop != null)
				{
					String dp = prop.getValue().toString();
					for (int i = 0; i < m_viewStackCombo.getItemCount(); i++)
					{
						String currentItem = m_viewStackCombo.getItem(i);
						// Surrounding braces are ignored, and the first matching id wins.
						if (NavAddDialog.areDataProvidersEqual(currentItem, dp))
						{
							m_viewStackCombo.select(i);
							break;
						}
					}
				}
			}
			gData = new GridData(GridData.FILL_HORIZONTAL);
			m_viewStackCombo.setLayoutData(gData);
		}

		{
			// top composite containing label
			Label blankLabel = new Label(container, SWT.NONE);
			String tagName = m_selItem.getName().getName();
			String message = MessageFormat.format(Messages
				.getString("NavAddDialog.LinkBarDesc2"), new Object[] { tagName }); //$NON-NLS-1$
			blankLabel.setText(message);

			Composite contentLayout = new Composite(container, SWT.NONE);
			GridLayout gridLayout = new GridLayout();
			gridLayout.marginHeight = MARGIN_DIM;
			gridLayout.marginWidth = MARGIN_DIM;
			gridLayout.numColumns = 2;
			contentLayout.setLayout(gridLayout);
			GridData gData = new GridData(GridData.FILL_HORIZONTAL);
			contentLayout.setLayoutData(gData);

			Label newPanelLabel = new Label(contentLayout, SWT.NONE);

			newPanelLabel.setText(Messages
				.getString("NavAddDialog.NewViewLabel")); //$NON-NLS-1$

			m_newPanelText = new Text(contentLayout, SWT.BORDER);
			m_newPanelText.setText(""); //$NON-NLS-1$
			gData = new GridData(GridData.FILL_HORIZONTAL);
			m_newPanelText.setLayoutData(gData);

			// component container type
			Label componentTypeLabel = new Label(contentLayout, SWT.NONE);
			componentTypeLabel.setText(Messages
				.getString("NavAddDialog.ViewType")); //$NON-NLS-1$

			m_componentTypeCombo = new Combo(contentLayout, SWT.BORDER
				| SWT.READ_ONLY);
			// Fills before selecting, as in the add-only layout, so the chosen default index
			// exists.
			fillComponentCombo();
			m_componentTypeCombo.select(m_compComboIndex);
			gData = new GridData(GridData.FILL_HORIZONTAL);
			m_componentTypeCombo.setLayoutData(gData);

			if (showRecommendedCheckbox())
			{
				//create checkbox
				final Button recommendedButton = new Button(contentLayout, SWT.CHECK);

				recommendedButton
					.setText(Messages
						.format(
							"NavAddDialog.ShowRecommended", m_designEditor.getProject().getProjectSettings().getFlexSDK().getVersion().getMajor())); //$NON-NLS-1$
				recommendedButton
					.setSelection(ASCorePlugin
						.getDefault()
						.getPreferenceStore()
						.getBoolean(
							"showRecommended")); //$NON-NLS-1$

				recommendedButton.addSelectionListener(new SelectionListener()
				{
					public void widgetSelected(SelectionEvent e)
					{
						if (!e.widget.isDisposed())
						{
							ASCorePlugin
								.getDefault()
								.getPreferenceStore()
								.setValue(
									"showRecommended", //$NON-NLS-1$
									((Button) e.widget).getSelection());
							updateTypeList();
						}
					}

					public void widgetDefaultSelected(SelectionEvent e)
					{
						widgetSelected(e);
					}
				});

				GridData gridData3 = new GridData(
					SWT.CENTER,
					SWT.CENTER, false, false);
				gridData3.verticalIndent = 5;
				// Spans both columns of the inner grid so the checkbox sits on its own row under
				// the type combo.
				gridData3.horizontalSpan = 2;
				recommendedButton.setLayoutData(gridData3);
			}
		}

		m_newPanelText.setFocus();
		return container;
	}
	
	private boolean showRecommendedCheckbox()
	{
		boolean showRecommendedCheckbox = false;
		try
		{
			// True only when the model's namespace helper reports Spark.
			showRecommendedCheckbox = m_designEditor.getMXMLEditor().getModel().getNamespaceHelper().isSpark();
		}
		catch (ModelEditException e)
		{
			// If the model cannot be obtained, the checkbox is simply not shown.
			GlobalLog.log("Couldn't get model", e);
		}

		return showRecommendedCheckbox;
	}

	private boolean existsViewStackIds()
	{
		// Scans the model on each call, so createDialogArea, createButtonsForButtonBar and
		// okPressed each see its current state.
		Collection<? extends IComponentInstance> allViewStacks = m_designModel
			.findComponentInstanceByClassname("mx.containers.ViewStack"); //$NON-NLS-1$

		Iterator<? extends IComponentInstance> iterator = allViewStacks.iterator();
		boolean bEmpty = true;
		while (iterator.hasNext())
		{
			IComponentInstance comp = iterator.next();
			String id = comp.getID();
			// Instances without an id cannot be picked by id, so they do not count.
			if (id != null && !id.equals("")) //$NON-NLS-1$
			{
				bEmpty = false;
				break;
			}
		}
		return (bEmpty == true) ? false : true;
	}

	private boolean fillViewStackComponentCombo()
	{
		Collection<? extends IComponentInstance> allViewStacks = m_designModel
			.findComponentInstanceByClassname("mx.containers.ViewStack"); //$NON-NLS-1$

		Iterator<? extends IComponentInstance> iterator = allViewStacks.iterator();
		boolean bEmpty = true;
		while (iterator.hasNext())
		{
			IComponentInstance comp = iterator.next();
			String id = comp.getID();
			if (id != null && !id.equals("")) //$NON-NLS-1$
			{
				bEmpty = false;
				m_viewStackCombo.add(id);
			}
		}
		// True when no id was added.
		return bEmpty;
	}

	/**
	 * Returns whether the class is the container selected by default.
	 * @param theClass
	 * @param isMxml4
	 * @return
	 */
	private static boolean isDefaultContainer(IClassDefinition theClass, boolean isMxml4)
	{
		// Spark documents default to NavigatorContent, while Canvas is the default in either mode.
		String fqn = theClass.getQualifiedName();
		if (isMxml4 && fqn.equals("spark.components.NavigatorContent"))
		{
			return true;
		}

		if (fqn.equals("mx.containers.Canvas"))
		{
			return true;
		}

		return false;
	}

	private static boolean canInsert(IClassDefinition theClass, boolean isMxml4, ICompilerProject cp)
	{
		// Exclusions are checked first, so a listed class is rejected even if it is a container.
		// mx.core.Container is excluded by exact name only, so its subclasses still pass. Spark
		// then requires mx.core.INavigatorContent; other documents require mx.core.Container.
		String fqn = theClass.getQualifiedName();

		// classes that are never offered
		if (theClass.isInstanceOf("mx.core.Application", cp) ||
				fqn.equals("mx.controls.Alert") ||
				fqn.equals("mx.containers.Accordion") ||
				fqn.equals("mx.core.Container") ||
				fqn.equals("mx.controls.RichTextEditor") ||
				fqn.equals("mx.containers.Box") ||
				fqn.equals("mx.controls.ButtonBar") ||
				fqn.equals("mx.controls.ToggleButtonBar") ||
				fqn.equals("mx.containers.ViewStack") ||
				fqn.equals("mx.containers.TabNavigator") ||
				fqn.equals("mx.containers.ApplicationControlBar") ||
				fqn.equals("mx.containers.ControlBar") ||
				fqn.equals("mx.containers.FormItem") ||
				fqn.equals("mx.charts.Legend") ||
				fqn.equals("mx.controls.TabBar") ||
				fqn.equals("mx.controls.LinkBar") ||
				fqn.equals("mx.containers.GridRow") ||
				fqn.equals("mx.containers.GridItem") ||
				fqn.equals("mx.containers.Grid")
				)
		{
			return false;
		}

		// For spark, we do not allow any container.
		if (isMxml4)
		{
			// We only allow implementations of INavigatorContent.
			if (theClass.isInstanceOf("mx.core.INavigatorContent", cp))
			{
				return true;
			}

			return false;
		}
		else
		{
			// We allow any container.
			if (theClass.isInstanceOf("mx.core.Container", cp))
			{
				return true;
			}

			return false;
		}
	}

	private boolean isKnownCustomComponent(IClassDefinition theClass)
	{
		String fqn = theClass.getQualifiedName();
		if (m_customComponentFQNs.contains(fqn))
		{
			return true;
		}
		return false;
	}

	private void emptyComponentCombo()
	{
		// A fresh set, so the next fill records custom components again.
		m_customComponentFQNs = new HashSet<String>();
		m_componentTypeCombo.removeAll();
	}

	/**
	 * Fill the combo box with all available MXML containers that a Navigator item can be inserted into.
	 */
	private void fillComponentCombo()
	{
		FileEditorInput editorInput = (FileEditorInput) m_designEditor.getEditorInput();
		// The code-model project is found from the folder that holds the edited file.
		IPath thePath = editorInput.getPath().removeLastSegments(1);

		// Replaced before the early return below, so a fill without a project leaves the list
		// empty, matching the combo.
		m_compFullNames = new ArrayList<XMLName>();

		IActionScriptProject asProj = m_designEditor.getProject();
		ComponentCategory theCategory = ComponentConfigManager.getInstance().
			getComponentCategoryList(asProj).getCustomComponents();

		// The code model is read under the shared CMFactory lock for the whole fill.
		synchronized (CMFactory.getLockObject())
		{
			IProject theProject = CMFactory.getManager().getProjectForFile(thePath);
			if (theProject == null)
			{
				// Without a code-model project nothing is added and the combo stays empty.
				return;
			}

			INamespaceHelper helper = m_designModel.getNamespaceHelper();
			// Stays null unless the active document provides MXML data; a null version makes the
			// recommended filter hide every class whose Alternative metadata has a since value.
			MXMLVersion mxmlVersion = null;

			IFlexDocument doc = m_designEditor.getMXMLEditor().getCurrentActiveDocument();
			if (doc instanceof IMXMLDataProvider)
			{
				mxmlVersion = ((IMXMLDataProvider) doc).getMXMLVersion();
			}

			boolean isMxml4 = helper.isSpark();

			// Custom components come first, listed by display name and mapped to the tag that the
			// namespace helper gives for their class.
			if (theCategory != null)
			{
				ComponentDescriptor[] comps = theCategory.getComponents();

				for (int i = 0; i < comps.length; i++)
				{
					IClassDefinition theClass = comps[i].getComponentDefinition();
					if (theClass != null)
					{
						if (canInsert(theClass, isMxml4, theProject.getCompilerProject()))
						{
							String fqn = comps[i].getFullyQualifiedClassName();

							// Recorded so the tag pass below skips the same class.
							m_customComponentFQNs.add(fqn);
							m_componentTypeCombo.add(comps[i].getDisplayName());
							m_compFullNames.add(helper.getTagForClass(fqn));
						}
					}
				}
			}

			MXMLDocument currentActiveDocument = (MXMLDocument) m_designEditor
				.getMXMLEditor().getCurrentActiveDocument();

			ITagInformationIndex tagNameIndex = (ITagInformationIndex) theProject
				.getIndex("tagInfo"); //$NON-NLS-1$

			String tagList[] = tagNameIndex.getTagNames(currentActiveDocument, false);
			// Sorted so the indexed tags follow the custom components in alphabetical order.
			Arrays.sort(tagList);

			ITagInformation tag = null;
			IClassDefinition classType = null;
			int tagIndex = 0;

			boolean mxOnly = false;
			IActionScriptProject asProject = null;
			org.eclipse.core.resources.IProject project = m_designModel.getContext()
				.getProject();
			if (project != null)
			{
				asProject = FlexProjectManager.
					getActionScriptOrFlexProject(project);
				if (asProject != null)
				{
					// MX-only SDK 4 projects ignore the recommended filter.
					mxOnly = asProject.isSDK4MXOnlyProject();
				}
			}

			boolean showRecommended = ASCorePlugin.getDefault().
				getPreferenceStore().getBoolean(
					"showRecommended"); //$NON-NLS-1$

			for (tagIndex = 0; tagIndex < tagList.length; tagIndex++)
			{
				tag = tagNameIndex.getTagInformation(tagList[tagIndex], currentActiveDocument);
				if (tag != null)
				{
					classType = tag.getClassForTag();
					String aTag = tagList[tagIndex];

					// With the filter on, a class whose Alternative metadata has a since attribute
					// is hidden when the document's MXML version compares at or above it, when no
					// version is known, or when the value cannot be parsed as a Version.
					if (showRecommended && !mxOnly)
					{
						IMetaTag[] metaTags = classType.getAllMetaTags();
						if (metaTags != null)
						{
							// Only the Alternative tag is looked up; the getAllMetaTags result
							// serves as a null check.
							IMetaTag metaTag = classType.getMetaTagByName("Alternative");
							if (metaTag != null)
							{
								String value = metaTag.getAttributeValue("since");
								if (value != null)
								{
									try
									{
										if (mxmlVersion == null)
										{
											continue;
										}
										else
										{
											if (mxmlVersion.compareTo(new Version(value)) >= 0)
											{
												continue;
											}
										}
									}
									catch (Exception ex)
									{
										continue;
									}
								}
							}
						}
					}

					// Custom components already listed above are skipped to avoid duplicates.
					if (canInsert(classType, isMxml4, theProject.getCompilerProject()) && !isKnownCustomComponent(classType))
					{
						if (isDefaultContainer(classType, isMxml4))
						{
							// The item count before adding is the index this tag will get; for
							// example, with 3 items listed, Canvas becomes index 3.
							m_compComboIndex = m_componentTypeCombo.getItemCount();
						}
						m_componentTypeCombo.add(aTag);
						// Appended with the combo item to keep the two lists aligned.
						m_compFullNames.add(new PrefixedXMLName(aTag, currentActiveDocument));
					}
				}
			}
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// The info layout gets a single default button labelled OK that returns the cancel code,
		// so the dialog ends as cancelled and okPressed does not run.
		if ((m_bAddOnly == false) && (existsViewStackIds() == false))
		{
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.OK_LABEL, true);
		}
		else
		{
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.
				OK_LABEL, true);
			createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		}
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.getString("NavAddDialog.InsertTitle")); //$NON-NLS-1$
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed()
	{
		// Get the input children.
		if (m_bAddOnly || existsViewStackIds())
		{
			// Read while the widgets still exist, because super.okPressed closes the dialog and
			// disposes them; after that only the saved fields are available.
			saveComponentClassname();

			// Only the ViewStack layout creates this combo.
			if (m_viewStackCombo != null)
			{
				m_viewStackId = m_viewStackCombo.getText();
			}

			m_newPanelLabel = m_newPanelText.getText();
		}
		super.okPressed();
	}
}
