/*
 * Builds the SWT part of a wizard page for picking an item renderer template and, when the project
 * supports mobile item renderers, for entering icon renderer settings: label, message and icon
 * fields, icon width and height, and a decorator image. The constructor picks the template list
 * for the project and resolves a preselected template id to its display name. createControl must
 * then be called once to build the widgets, and only after that do the getters have widgets to
 * read. Each text edit, combo change and image chooser change calls setChanged and
 * notifyObservers, so an observing page can revalidate. The combo keeps each template id under its
 * display name through setData, and getSelectedTemplateId uses that to turn the shown text back
 * into an id.
 */
package com.adobe.flexbuilder.mxml.editor.ui.wizards;

import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IMultiImageSourceChangedListener;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineMultiSourceImageProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.MultiImageAssetChooser;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.MultiImageSourceData;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.SourceDataHelper;
import com.adobe.flexbuilder.mxml.editor.code.RendererUtility;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.editorcore.EditorUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MXMLItemRendererControl extends Observable implements IMultiImageSourceChangedListener
{
	
	private Label fTemplatesLabel;
	private Combo fTemplatesCombo;
	/**
	 * Display name of the preselected template. It is null when no id was given or the id matched
	 * no template; when non-null the combo shows this name and is disabled.
	 */
	private String fSelectedTemplate = null;
	/**
	 * Pairs of template id (left) and display name (right); ids are matched against the left side
	 * and names shown from the right side.
	 */
	private List<Pair<String, String>> fTemplates;
	/**
	 * Initial text of the label, message and icon fields.
	 */
	private String fDefaultText = "";
	private Text fIconfieldText;
	private Text fIconWidthText;
	private Text fIconHeightText;
	private Text fLabelfieldText;
	private Text fMessagefieldText;
	/**
	 * Created only by createMobileIconItemRendererControl and null otherwise, which is why
	 * isMultiImageType and getFXGs check it before use.
	 */
	private MultiImageAssetChooser fMultiImgChooser;
	
	/**
	 * Decides which template list is used, whether the mobile controls are built, and which
	 * project the image chooser works against.
	 */
	private IProject fSelectedProject;
	
	/**
	 * Exists only after createMobileIconItemRendererControl has run; the enable and disable
	 * methods dereference it, so they must be called after that.
	 */
	private Group mobileItemRendererGroup;
	
	//Default values for Width and Height text fields
	private static final String defaultIconWidth = "64";
	
	

	public IProject getSelectedProject()
	{
		return fSelectedProject;
	}
		
	public MXMLItemRendererControl(String selectedTemplateId, IProject selectedProject)
	{
		// fTemplates must be set here, before getTemplateName runs, because that lookup loops over
		// it.
		if(RendererUtility.isSupportMobileItemRenderers(selectedProject))
		{
			fTemplates = RendererUtility.getMobileItemRendererTemplates();
		}
		else
		{
			fTemplates = RendererUtility.getRendererTemplates();
		}
		
		fSelectedProject = selectedProject;
		
		fSelectedTemplate = getTemplateName(selectedTemplateId);
		
	}
	
	/**
	 * Linear search that returns the display name of the first pair whose id equals templateId, or
	 * null. A null templateId makes equals false for every pair, so it also yields null.
	 */
	private String getTemplateName(String templateId)
	{
		for (Pair<String, String> p : fTemplates)
		{
			if (p.getLeft().equals(templateId))
				return p.getRight();
		}
		
		return null;
	}
	
	/**
	 * Order matters: the combo must exist before updateControlEnablement disables it, and items
	 * must be added by updateTemplatesCombo before updateDefaultSelection sets text, because a
	 * read-only SWT combo ignores text that is not one of its items.
	 */
	public void createControl(Composite parent)
	{
		createSelectTemplateControl(parent);
		
		updateControlEnablement();
		
		// The mobile controls are placed after the template row.
		if(RendererUtility.isSupportMobileItemRenderers(getSelectedProject()))
			createMobileIconItemRendererControl(parent);
		
		updateTemplatesCombo();
		
		updateDefaultSelection();
	}
	
	private void createSelectTemplateControl(Composite parent)
	{
		fTemplatesLabel = new Label(parent, SWT.NONE);
		fTemplatesLabel.setText(MXMLMessages.getString("MXMLItemRendererControl.SelectTemplate")); //$NON-NLS-1$
		
		GridData labelData = new GridData();
		labelData.verticalAlignment = SWT.CENTER;
		labelData.verticalIndent=10;
		fTemplatesLabel.setLayoutData(labelData);
		// Read-only, so the shown text is always one of the added names and the getData lookup in
		// getSelectedTemplateId finds an id.
		fTemplatesCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Sizes the drop-down to the template count, so the whole list shows without scrolling.
		fTemplatesCombo.setVisibleItemCount(fTemplates.size());
		
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1 );
		gd.verticalIndent=10;
		fTemplatesCombo.setLayoutData(gd);
		
		// Picking a template notifies observers, the same way the text fields and the image
		// chooser do.
		fTemplatesCombo.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setChanged();
				notifyObservers();
			}
		});
		
		fTemplatesLabel.setData("name", "selectTemplateLabel"); //$NON-NLS-1$ //$NON-NLS-2$
		fTemplatesCombo.setData("name", "selectTemplateCombo"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Three labels fill the rest of the grid; only the last gets layout data, spanning three
		// columns to close the row.
		Label spacer = new Label(parent, SWT.NONE);
		spacer = new Label(parent, SWT.NONE);
		spacer = new Label(parent, SWT.NONE);
		spacer.setLayoutData(new GridData( SWT.NONE, SWT.NONE, true, false, 3, 1 ));
	}
	
	/**
	 * 
	 * Creates a control for Mobile Item Renderer
	 * @param parent
	 */
	public void createMobileIconItemRendererControl(Composite parent)
	{
		Composite parentcomp = new Composite(parent, SWT.NONE);
		parentcomp.setLayout(new GridLayout());
		// Spans four columns of the parent grid, so the group sits on its own row.
		parentcomp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1 ));
		
		mobileItemRendererGroup = new Group(parentcomp, SWT.NONE);
		mobileItemRendererGroup.setText(MXMLMessages.getString("MXMLMobileItemRendererControl.IconRendererGroup")); //$NON-NLS-1$
		GridLayout layout = new GridLayout(4, false);
		mobileItemRendererGroup.setLayout(layout);
		
		Composite mobileItemRendererComposite = new Composite(mobileItemRendererGroup, SWT.FILL);
		
		// Three columns per row: a right-aligned label, then an input that spans the other two.
		layout = new GridLayout(3, false);
		mobileItemRendererComposite.setLayout(layout);
		mobileItemRendererComposite.setLayoutData(new GridData(SWT.FILL,
						SWT.CENTER, true, true, 2, 1));			

		Label labelField = new Label(mobileItemRendererComposite, SWT.RIGHT);
		labelField.setText(MXMLMessages.getString("MXMLMobileItemRendererControl.LabelField")); //$NON-NLS-1$
		
		GridData labelData = new GridData();
		labelData.verticalAlignment = SWT.CENTER;
		labelData.verticalIndent = 10;
		labelField.setLayoutData(labelData);
		
		fLabelfieldText = new Text(mobileItemRendererComposite, SWT.BORDER);
		fLabelfieldText.setText(fDefaultText);
		
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1 );
		gd.verticalIndent = 10;
		// Fixed 250-pixel hint, so the text fields keep one width instead of stretching.
		gd.widthHint = 250;
		fLabelfieldText.setLayoutData(gd);
		
		fLabelfieldText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setChanged();
				notifyObservers();
			}
		});
		
		Label msgField = new Label(mobileItemRendererComposite, SWT.RIGHT);
		msgField.setText(MXMLMessages.getString("MXMLMobileItemRendererControl.MessageField")); //$NON-NLS-1$
		
		labelData = new GridData();
		labelData.verticalAlignment = SWT.CENTER;
		labelData.verticalIndent = 10;
		msgField.setLayoutData(labelData);
		
		fMessagefieldText = new Text(mobileItemRendererComposite, SWT.BORDER);
		fMessagefieldText.setText(fDefaultText);

		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1 );
		gd.verticalIndent = 10;
		gd.widthHint = 250;
		fMessagefieldText.setLayoutData(gd);

		fMessagefieldText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setChanged();
				notifyObservers();
			}
		});
		
	
		
		Label iconfield = new Label(mobileItemRendererComposite, SWT.RIGHT);
		iconfield.setText(MXMLMessages.getString("MXMLMobileItemRendererControl.IconField")); //$NON-NLS-1$
		
		labelData = new GridData();
		labelData.verticalAlignment = SWT.CENTER;
		labelData.verticalIndent = 10;
		iconfield.setLayoutData(labelData);
		
		
		fIconfieldText = new Text(mobileItemRendererComposite, SWT.BORDER);
		fIconfieldText.setText(fDefaultText);

		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1 );
		gd.verticalIndent = 10;
		gd.widthHint = 250;
		fIconfieldText.setLayoutData(gd);

		fIconfieldText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setChanged();
				notifyObservers();
			}
		});
		
		
		Label iconWidth = new Label(mobileItemRendererComposite, SWT.RIGHT);
		iconWidth.setText(MXMLMessages.getString("MXMLMobileItemRendererControl.IconWidth")); //$NON-NLS-1$
		
		labelData = new GridData();
		labelData.verticalAlignment = SWT.CENTER;
		labelData.verticalIndent = 10;
		iconWidth.setLayoutData(labelData);
		
		fIconWidthText = new Text(mobileItemRendererComposite, SWT.BORDER);
		fIconWidthText.setText(defaultIconWidth);
		// Allows at most four characters, so "9999" is the widest value; nothing here checks that
		// the text is numeric.
		fIconWidthText.setTextLimit(4);
		
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1 );
		gd.verticalIndent = 10;
		gd.widthHint = 30;
		fIconWidthText.setLayoutData(gd);
		
		fIconWidthText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setChanged();
				notifyObservers();
			}
		});
		
		Label iconHeight = new Label(mobileItemRendererComposite, SWT.RIGHT);
		iconHeight.setText(MXMLMessages.getString("MXMLMobileItemRendererControl.IconHeight")); //$NON-NLS-1$
		
		labelData = new GridData();
		labelData.verticalAlignment = SWT.CENTER;
		labelData.verticalIndent = 10;
		iconHeight.setLayoutData(labelData);

		
		fIconHeightText = new Text(mobileItemRendererComposite, SWT.BORDER);
		// Height starts with the same "64" as width.
		fIconHeightText.setText(defaultIconWidth);

		fIconHeightText.setTextLimit(4);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1 );
		gd.verticalIndent = 10;
		gd.widthHint = 30;
		fIconHeightText.setLayoutData(gd);

		fIconHeightText.addModifyListener(new ModifyListener()
		{
			public void modifyText( ModifyEvent e )
			{
				setChanged();
				notifyObservers();
			}
		});
		
		// The decorator row has only its label here; createMultiImageChooser then adds the image
		// chooser after it in the same composite.
		Label decoratorClass = new Label(mobileItemRendererComposite, SWT.RIGHT);
		decoratorClass.setText(MXMLMessages.getString("MXMLMobileItemRendererControl.Decorator")); //$NON-NLS-1$
		
		labelData = new GridData();
		labelData.verticalAlignment = SWT.CENTER;
		labelData.verticalIndent = 10;
		decoratorClass.setLayoutData(labelData);
		
		createMultiImageChooser(mobileItemRendererComposite);
		
	}
	

	/**
	 * The chooser is bound to the Flex or ActionScript project of the selected project and
	 * registers this object as its listener, so single or multi source changes reach
	 * multiSourceChanged and singleSourceChanged.
	 */
	private void createMultiImageChooser(Composite parent) 
	{
	
		fMultiImgChooser = new MultiImageAssetChooser(parent, false, 1,
				FlexProjectManager.getActionScriptOrFlexProject(getSelectedProject()), false);
		
		fMultiImgChooser.setComponentType(SourceDataHelper.ExtensionType.IMAGE);
		// Turns off the chooser's validation message for a single source.
		fMultiImgChooser.setShowSingleSourceValidationMessaege(false);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.verticalIndent = 10;
		
		fMultiImgChooser.setLayoutData(gd);
		fMultiImgChooser.setLayoutDataOnField(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fMultiImgChooser.addFileChangedListener(this);
		
		
	}
	

	/**
	 *Returns the text of the icon field
	 */
	public String getIconField()
	{
		return fIconfieldText.getText();
	}
	
	/**
	 *Returns the text of the icon height field
	 */
	public String getIconHeight()
	{
		return fIconHeightText.getText();
	}
	
	/**
	 *Returns the text of the icon width field
	 */
	public String getIconWidth()
	{
		return fIconWidthText.getText();
	}
	
	
	/**
	 *Returns the decorator value, or an empty string if there is none
	 */
	public String getDecoratorClass()
	{
		// Asks the chooser for its value using the workspace or system line delimiter; a null
		// result is turned into "".
		String imageValue = fMultiImgChooser.getStringValue(EditorUtility.getWorkspaceOrSystemLineDelimiter(), false); 
		if(imageValue != null)
		{
			return imageValue;
		}
		return "";
		
	}

	/**
	 * True only when the chooser was built and is in MultiSource mode; without mobile controls it
	 * is false.
	 */
	public boolean isMultiImageType()
	{
		if(fMultiImgChooser!= null && fMultiImgChooser.getSourceType() == InlineMultiSourceImageProperty.SourceType.MultiSource)
			{
				return  true;
			}
		
		return false;
	}

	/**
	 *Returns the text of the label field
	 */
	public String getLabelfield()
	{
		return fLabelfieldText.getText();
	}

	/**
	 *Returns the text of the message field
	 */
	public String getMessagefield()
	{
		return fMessagefieldText.getText();
	}
	
	/**
	 * Returns the chooser's FXG list, or a new empty list when there is no chooser or it reports
	 * null, so callers never get null.
	 */
	public ArrayList<String> getFXGs()
	{
		if(fMultiImgChooser!= null && fMultiImgChooser.getFXGs() != null)
			return fMultiImgChooser.getFXGs();
		
		return new ArrayList<String>(0);
	}
	
	
	public void enableMobileIconItemRendererControl()
	{	    
	    // Spans two columns; exclude false puts the group back into layout calculations.
	    GridData gdAdd = new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1);
	    gdAdd.exclude = false;
		mobileItemRendererGroup.setLayoutData(gdAdd);
		mobileItemRendererGroup.setVisible(true);
		// Re-laying out the parent is needed for the change to exclude to move the surrounding
		// controls.
		mobileItemRendererGroup.getParent().layout();
	}
	
	
	public void disableMobileIconItemRendererControl()
	{
	    GridData gdRemove = new GridData();
	    // exclude true removes the group from layout, so hiding it leaves no empty gap once the
	    // parent is laid out again.
	    gdRemove.exclude = true;
		mobileItemRendererGroup.setLayoutData(gdRemove);
		mobileItemRendererGroup.setVisible(false);
		mobileItemRendererGroup.getParent().layout();			
	}
	
	
	/**
	 * With a preselected name, that name is shown; otherwise the first template, index 0, is
	 * selected.
	 */
	private void updateDefaultSelection()
	{
		if (fSelectedTemplate != null)
			fTemplatesCombo.setText(fSelectedTemplate);
		else 
			fTemplatesCombo.select(0);
	}
	
	/**
	 * Adds each display name as an item and stores its id under that name. If two templates share
	 * a display name, the later id replaces the earlier one under that key.
	 */
	private void updateTemplatesCombo()
	{
		for (Pair<String, String> p : fTemplates)
		{
			fTemplatesCombo.add(p.getRight());
			fTemplatesCombo.setData(p.getRight(), p.getLeft());
		}
	}
	
	/**
	 * Reads back the id stored under the shown name. If the combo shows a name added from the pair
	 * (id, name), this returns id; text with no stored key returns null.
	 */
	public String getSelectedTemplateId()
	{
		return (String)fTemplatesCombo.getData(fTemplatesCombo.getText());
	}
	
	private void updateControlEnablement()
	{
		// A preselected template can't be switched.
		if (fSelectedTemplate != null)
		{
			fTemplatesCombo.setEnabled(false);
		}
	}


	/**
	 * Both chooser callbacks ignore their argument and only notify observers, who then read
	 * current values through the getters.
	 */
	public void multiSourceChanged(MultiImageSourceData newData) 
	{
		setChanged();
		notifyObservers();		
	}
	
	public void singleSourceChanged(String filePath) 
	{
		setChanged();
		notifyObservers();		
	}
}
