/*
 * Builds the controls for choosing a new MXML component's base class, its layout and its initial
 * width and height, and records the choice in the content generator's ActionScript class model.
 * Typing in the base-component field writes the superclass name into that model, recomputes
 * whether the layout combo and size fields apply, and notifies observers only when the name
 * actually changed. Every code-model lookup runs inside a block synchronized on CMFactory's lock
 * object, usually after the load service has been asked to load the project. Subclasses supply the
 * Eclipse project and the ActionScript project. setComponentQualifiedName must be called before
 * createControl to suppress the base-component field, and results are read back through the
 * getters and savePrefs.
 */
package com.adobe.flexbuilder.mxml.editor.ui.wizards;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexide.as.core.fieldassist.ASTextFieldAssistant;
import com.adobe.flexide.as.core.ui.dialogs.SmartOpenTypeDialog;
import com.adobe.flexide.as.core.ui.dialogs.VisibleComponentDataProvider;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLComponentContentGenerator;
import com.adobe.flexide.mxml.core.utils.MXMLQueries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class MXMLComponentControl extends Observable {

    /**
     * Key under which the browse dialog keeps its persisted dialog settings, so every browse from
     * this control shares them.
     */
    private static final String NEWCOMPONENT_DLG_SETTINGS = "flexbuilder.newcomponent.settings"; //$NON-NLS-1$

    /**
     * These three flags are read only by createControl to decide which control groups to build;
     * enableBaseComponent starts true and only setComponentQualifiedName clears it.
     */
    private boolean enableBaseComponent;
    private boolean enableLayout;
    private boolean enableSize;

    /**
     * The layout label and combo stay null unless enableLayout was set, which is why every method
     * that touches them checks layoutCombo first.
     */
    private Label layoutComboLabel;
    private Combo layoutCombo;

    /**
     * Null unless enableSize was set; updateSizeGroup and the size getters do nothing or return
     * null in that case.
     */
    private SizeGroup sizeGroup;

    private IPreferenceStore preferenceStore;
    private String layoutPrefID;
    /**
     * Null when the base-component field was disabled or createControl has not run yet;
     * getBaseComponentValue and updateComponentText check for that.
     */
    private Text baseComponentText;
    private IMXMLComponentContentGenerator componentGenerator;

    /**
     * preferenceStore and layoutPrefID are used only by savePrefs, to persist the chosen layout.
     */
    public MXMLComponentControl(IMXMLComponentContentGenerator generator, 
            boolean enableLayout, boolean enableSize, 
            IPreferenceStore preferenceStore, String layoutPrefID)
    {
        componentGenerator = generator;
        this.enableBaseComponent = true;
        this.enableLayout = enableLayout;
        this.enableSize = enableSize;
        this.preferenceStore = preferenceStore;
        this.layoutPrefID = layoutPrefID;
    }
    
    /**
     * Fixes the superclass directly in the generator model and turns off the editable field; it
     * has effect only if called before createControl, because createControl reads the flag.
     */
    public void setComponentQualifiedName(String qualifiedName)
    {
    	this.enableBaseComponent = false;
    	componentGenerator.getActionScriptClassModel().setSuperClassName(qualifiedName);
    }    
    
    /**
     * Creation order matters: the layout combo exists before the base-component field sets its
     * default text, but sizeGroup is still null then, so the first size update does nothing until
     * populateBaseComponents runs.
     */
    public void createControl(Composite parent) {
        
        if (enableLayout) {
            createBaseComponentLayoutControl(parent);     
        }
        
        if (enableBaseComponent) {
        	createBaseComponentTagControl(parent);
        }
        
        if (enableSize) {
        	createBaseComponentSizeControl(parent);
        }
    }
    
    protected void createBaseComponentTagControl(Composite baseComponentGroup) {
        GridData data;

        final Label baseComponentLabel = new Label(baseComponentGroup, SWT.NONE);
        baseComponentLabel.setText(MXMLMessages.getString("MXMLComponentControl.BaseComponent")); //$NON-NLS-1$
                
        final Composite comp = new Composite(baseComponentGroup, SWT.NONE);
        // The inner composite spans three columns of the parent grid next to the label and holds
        // the text field and Browse button in its own two-column grid.
        data = new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1);
        comp.setLayoutData(data);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        comp.setLayout(layout);
                
        baseComponentText = new Text(comp, SWT.BORDER);
        baseComponentText.setFont(comp.getFont());
        baseComponentText.setEditable(true);
        baseComponentText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Runs on every edit, including the programmatic setText calls from updateComponentText
        // and the browse dialog, so the model always follows the field while a code-model project
        // exists.
        baseComponentText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) 
            {                
            	IProject curProject = null;
                synchronized (CMFactory.getLockObject())
                {                        
                    // If the code model has no project for this ActionScript project, the edit is
                    // ignored entirely: the model keeps its old superclass and no observer is
                    // notified.
                    curProject = CMFactory.getManager().getProjectFor(MXMLComponentControl.this.getASProject().getProject());
                    if (curProject != null)
                    {
                    	// Check for a change so we can be optimal in notifying.
                    	String superClassName = componentGenerator.getActionScriptClassModel().getSuperClassName();
                    	// Compared before writing so a set that repeats the current name, for
                    	// example updateComponentText writing "spark.components.Group" when the
                    	// model already holds it, sends no notification.
                    	boolean isSelectionChanged = !baseComponentText.getText().equals(superClassName);
                    	
                    	componentGenerator.getActionScriptClassModel().setSuperClassName(baseComponentText.getText());
                    	
                        // Layout and size are refreshed even when the name did not change, since
                        // the project's classes may have loaded since the last refresh.
                        updateLayoutCombo(curProject);
                        updateSizeGroup(curProject);
                        
                        if (isSelectionChanged) {
	                        setChanged();
	                        notifyObservers();
                        }
                    }
                }
            }
        });
        
        // The "name" data key tags widgets so they can be found by name; the other widgets in this
        // class are tagged the same way.
        baseComponentText.setData("name", "baseComponentCombo"); //$NON-NLS-1$ //$NON-NLS-2$
        
        org.eclipse.core.resources.IProject currentProject = getCurrentProject();
        
        // Asks the load service to load the project before the lookup below, passing the active
        // shell as the parent for anything it shows.
        CMLoadServiceProvider.getLoadService().loadProject(currentProject,
                FlexBuilderProjectUI.getDefault().getWorkbench().getDisplay().getActiveShell());
        synchronized (CMFactory.getLockObject())
        {
            IProject curProject = CMFactory.getManager().getProjectFor(getASProject().getProject());        
            if (curProject != null)
            {
                // Content assist offers only visible components and hides final classes, which
                // cannot serve as a base class.
                VisibleComponentDataProvider provider = new VisibleComponentDataProvider();
                provider.setShowFinalClasses(false);
                new ASTextFieldAssistant(baseComponentText, curProject.getSpecification(), provider);
            }
        }
        
        Button button = new Button(comp, SWT.PUSH);
        button.setData("name", "MXMLComponentControl.BasedOnBrowseButtonName");
        button.setText(MXMLMessages.getString("MXMLComponentControl.Browse")); //$NON-NLS-1$
        button.addSelectionListener(new SelectionListener() {
            // Default selection, such as pressing Enter on the button, takes the same path as a
            // click.
            public void widgetDefaultSelected(SelectionEvent e) { // Fall-through
                widgetSelected(e);
            }
            public void widgetSelected(SelectionEvent e) {
                org.eclipse.core.resources.IProject currentProject = getCurrentProject();
                
                CMLoadServiceProvider.getLoadService().loadProject(currentProject,
                        FlexBuilderProjectUI.getDefault().getWorkbench().getDisplay().getActiveShell());
                // spec stays null when the project is not in the code model, and the dialog is
                // then created with a null specification.
                IProjectSpecification spec = null;
                synchronized(CMFactory.getLockObject()) {
                    IProject project = CMFactory.getManager().getProjectFor(currentProject);
                    if (project != null) {
                        spec = project.getSpecification();
                    } 
                }
                
                SmartOpenTypeDialog dialog = SmartOpenTypeDialog.createVisibleComponentsDialog(
                        FlexBuilderProjectUI.getDefault().getWorkbench().getDisplay().getActiveShell(), spec);
                dialog.setTitle(MXMLMessages.getString("MXMLComponentControl.BasedOn")); //$NON-NLS-1$    
                // The dialog opens pre-filtered with whatever is typed in the field.
                dialog.setFilter(baseComponentText.getText());
                dialog.setDialogSettingsKey(NEWCOMPONENT_DLG_SETTINGS);
                int rc = dialog.open();
                // Only an OK result whose first item is a class definition changes the field; a
                // cancel or any other result leaves it as it was.
                if (rc == Window.OK) 
                {
                    Object retVal = dialog.getFirstResult();
                    if (retVal != null && retVal instanceof IClassDefinition)                   
                    {                                                
                        synchronized (CMFactory.getLockObject())
                        {
                            // setText fires the modify listener synchronously, and that listener
                            // takes the same lock; Java monitors are reentrant, so the nested
                            // synchronized block does not deadlock.
                            baseComponentText.setText(((IClassDefinition)retVal).getQualifiedName());
                        }
                    }
                }
            }   
        });
        
        // The default is applied after the listeners are attached, so it passes through the modify
        // listener and reaches the generator model.
        updateComponentText();
        
    }

    /**
     * Chooses a default base class from the project kind: a mobile project is always forced to
     * spark.components.View, while the other two branches replace only an empty field or the other
     * branch's default. For example, with SDK major version 4, compatibility mode off and an empty
     * field, the text becomes spark.components.Group; with an SDK 3 project and
     * "spark.components.Group", it becomes mx.containers.Canvas. Any other class the user typed is
     * kept.
     */
    public void updateComponentText() {
        if (baseComponentText != null) {
        	      	
        	IActionScriptProject asProject = getASProject();
        	IActionScriptProjectSettings projectSettings = 
        		asProject.getProjectSettings();
        	
        	// we might not have a mobile nature
        	boolean isMobile = false;
			// A CoreException from the nature lookup is treated the same as the nature being
			// absent, so the project counts as non-mobile.
			try {
				// Hard Code Alert
	        	String natureName = "com.adobe.flexide.project.multiplatform.multiplatformnature"; //$NON-NLS-1$
				isMobile = (asProject.getProject().getNature(natureName) != null);
			} catch (CoreException e) {
				// we don't have a mobile nature
			}
        	
        	if (isMobile)
        	{
        		baseComponentText.setText("spark.components.View"); //$NON-NLS-1$       		
        	}
        	else if (projectSettings.getFlexSDK().getVersion().getMajor() >= 4 &&
            		!projectSettings.isFlex3CompatibilityMode() &&
            		!asProject.isSDK4MXOnlyProject())
        	{
        		if ("mx.containers.Canvas".equals(baseComponentText.getText()) ||
        				"".equals(baseComponentText.getText())) {
        			baseComponentText.setText("spark.components.Group"); //$NON-NLS-1$
        		}
        	}
        	else
        	{
        		if ("spark.components.Group".equals(baseComponentText.getText()) ||
        				"".equals(baseComponentText.getText())) {
        			baseComponentText.setText("mx.containers.Canvas"); //$NON-NLS-1$
        		}
        	}
        }
    }
    
    /**
     * Returns null for a null name, a null project, or a name the "className" index does not
     * contain; the index is read under the code-model lock.
     */
    protected IClassDefinition getBaseComponent(String qualifiedName, IProject project) {
        
        if (qualifiedName == null) {
            return null;
        }
        
        if (project != null) {
            IClassDefinition baseComponent = null;
            
            synchronized (CMFactory.getLockObject()) {
                baseComponent = ((IClassNameIndex)project.getIndex("className")). //$NON-NLS-1$
                        getByQualifiedName(qualifiedName);                   
            }
            
            return baseComponent;
        }
        
        return null;    
    }
    
    protected abstract org.eclipse.core.resources.IProject getCurrentProject();
    protected abstract IActionScriptProject getASProject();
    
    /**
     * Refreshes layout and size for the current text without changing it; this lookup uses
     * getCurrentProject, whereas the modify listener uses getASProject().getProject().
     */
    public void populateBaseComponents() {
        
        org.eclipse.core.resources.IProject currentProject = getCurrentProject();
        
        CMLoadServiceProvider.getLoadService().loadProject(currentProject,
                FlexBuilderProjectUI.getDefault().getWorkbench().getDisplay().getActiveShell());
        
        IProject curProject = null;
        
        synchronized (CMFactory.getLockObject())
        {
            curProject = CMFactory.getManager().getProjectFor(currentProject);        
            if (curProject != null)
            {              
     
                updateLayoutCombo(curProject);
                updateSizeGroup(curProject);                
                
            }
        }
    }
    
    /**
     * Shows the width and height fields only when the typed base class resolves in the project's
     * index, is a container type and is not a View. For example, mx.containers.Canvas resolves as
     * an mx.core.Container and shows them; a View subclass hides them even though it is also a
     * container; an unresolved name hides them.
     */
    private void updateSizeGroup(IProject project) {
        
        if (sizeGroup != null) {
            
        	IClassDefinition baseComponent = getBaseComponent(baseComponentText.getText(), project);
            boolean showSizeGroup = (baseComponent != null);
            
            if (baseComponent != null) {
                
                // Turn off size controls if no resize is allowed (spark.components.View)
                showSizeGroup = (!baseComponent.isInstanceOf("spark.components.View", project.getCompilerProject()) &&
                        (baseComponent.isInstanceOf("mx.core.Container", project.getCompilerProject()) ||
                        baseComponent.isInstanceOf("spark.components.supportClasses.SkinnableContainerBase", project.getCompilerProject()) ||
                        baseComponent.isInstanceOf("spark.components.supportClasses.GroupBase", project.getCompilerProject())));
                
            }
            
            sizeGroup.setVisible(showSizeGroup);
        }
    }
    
    /**
     * Create the controls for the layout
     */
    protected void createBaseComponentLayoutControl(Composite baseComponentGroup) {
        
        // Created hidden so nothing appears until updateLayoutCombo finds a base class with a
        // layout property.
        layoutComboLabel = new Label(baseComponentGroup, SWT.NONE);
        layoutComboLabel.setText(MXMLMessages.getString("MXMLComponentControl.LayoutComboLabel"));
        layoutComboLabel.setVisible(false);
        
        layoutCombo = new Combo(baseComponentGroup, SWT.NONE);
        layoutCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
        layoutCombo.setVisible(false);
        layoutCombo.setData("name", "layoutCombo"); //$NON-NLS-1$ //$NON-NLS-2$        
    }

    /**
     * Create and initialize the size controls
     */
    protected void createBaseComponentSizeControl(Composite baseComponentGroup) {
        // New components start at 400 by 300 unless the user edits the fields.
        sizeGroup = new SizeGroup(baseComponentGroup, "400", "300"); //$NON-NLS-1$
    }

    /**
     * Update contents of the Layout Combo Box
     */
    public void updateLayoutCombo(IProject curProject) {
        
        if (layoutCombo == null)
        {
            return;
        }
          
        // Reads the superclass from the generator model rather than the text field, so it also
        // works when setComponentQualifiedName replaced the field.
        String componentQualifiedName = componentGenerator.getActionScriptClassModel().getSuperClassName();
        
        // No superclass, or a project that is not Flex-based, means no layout choice, so both
        // widgets are hidden.
        if (componentQualifiedName == null ||
                componentQualifiedName.length() == 0 ||
                !(getASProject() instanceof IFlexBasedProject)) {
            
            layoutComboLabel.setVisible(false);
            layoutCombo.setVisible(false);
            return;
        }
        
        boolean isGumboComponent = MXMLQueries.isSparkComponent(componentQualifiedName, curProject);
        boolean hasLayoutProperty = MXMLQueries.hasLayout(componentQualifiedName, curProject);
        
        if (hasLayoutProperty)
        {
            // Copies the generator's values into a new list, so the sort and the inserted entry
            // below do not change the generator's own list.
            ArrayList<String> values = new ArrayList<String>(componentGenerator.getLayoutValues());
            if (values != null && values.size() > 0) 
            {                    
                Collections.sort(values);
                
                if (isGumboComponent)
                {
                    // Spark components get the localized "none" entry inserted after sorting, so
                    // it stays first; getLayoutValue maps that entry back to null.
                    values.add(0, MXMLMessages.getString("AbstractNewMXMLFileWizard.LayoutNone"));
                }
                
                // Keeps the user's previous choice when the new list still contains it; otherwise
                // the empty text falls through to select(0). For example, a previously chosen
                // layout that is still offered is kept, while an unknown one leaves index 0, which
                // is "none" for Spark components or else the first name in sorted order.
                final String lastSelected = layoutCombo.getText();
                layoutCombo.setItems(values.toArray(new String[0])); 
                if (lastSelected != null)
                {
                    // Set back to original value.
                    for (String layout : values)
                    {
                        if (layout.equals(lastSelected))
                        {
                            layoutCombo.setText(layout);
                            break;
                        }
                    }
                }
                
                if (layoutCombo.getText().length() == 0) 
                {
                    layoutCombo.select(0);    
                }  
                
                layoutComboLabel.setVisible(true);
                layoutCombo.setVisible(true);
                
                // The combo is resized to its preferred size because its item widths may have
                // changed.
                layoutCombo.setSize(layoutCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
                
                return;
            }
        }
        
        layoutComboLabel.setVisible(false);
        layoutCombo.setVisible(false);
        
    }        
    
    /**
     * Nothing is written when getLayoutValue returns null, that is, with no combo or with "none"
     * selected, so the stored preference keeps its earlier value.
     */
    public void savePrefs() {
        if (getLayoutValue() != null) {
            preferenceStore.setValue(layoutPrefID, getLayoutValue());
        }
    }
    
    public boolean isLayoutVisible() {
        if (layoutCombo != null && layoutCombo.getVisible()) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns the combo text whether or not the combo is visible; callers can check
     * isLayoutVisible first.
     */
    public String getLayoutValue() {
        String none = MXMLMessages.getString("AbstractNewMXMLFileWizard.LayoutNone"); //$NON-NLS-1$
        
        if (layoutCombo != null && !layoutCombo.getText().equals(none)) {
            return layoutCombo.getText();
        }
        
        return null;
    }
    
    public boolean isSizeVisible() {
        if (sizeGroup != null && sizeGroup.getVisible()) {
            return true;
        }
        
        return false;
    }
    
    public String getSizeWidthValue() {
        
        return (sizeGroup != null) ? sizeGroup.getWidth() : null;
    }
    
    public String getSizeHeightValue() {
        
        return (sizeGroup != null) ? sizeGroup.getHeight() : null;
    }
    
    public String getBaseComponentValue() {
    	return (baseComponentText != null) ? baseComponentText.getText() : null;
    }

    /**
     * Places the width label directly in the parent and the rest in a four-column container: width
     * field, spacer, height label and height field. setVisible toggles only the labels and text
     * fields, not the container or spacer, and records the state in its own flag, which getVisible
     * reports.
     */
    protected class SizeGroup {

        // Width
        private Label widthLabel;
        private Text widthText;

        // Height
        private Label heightLabel;
        private Text heightText;
        
        private boolean isVisible;

        public SizeGroup(final Composite parent, final String initialWidth, final String initialHeight) {
            isVisible = true;
            
            widthLabel = new Label(parent, SWT.NONE);
            widthLabel.setText(MXMLMessages.getString("MXMLComponentControl.WidthLabel")); //$NON-NLS-1$
            
            Composite container = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout(4, false);
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            container.setLayout(layout);
            
            widthText = new Text(container, SWT.BORDER);
            GridData widthTextData = new GridData();
            widthTextData.widthHint = 50;
            widthText.setLayoutData(widthTextData);
            widthText.setText(initialWidth);
            widthText.setData("name", "Width"); //$NON-NLS-1$
            
            Label spacer = new Label(container, SWT.NONE); // space between width
            // and height
            GridData spacerData = new GridData();
            spacerData.widthHint = 10;
            spacer.setLayoutData(spacerData);
            
            heightLabel = new Label(container, SWT.NONE);
            heightLabel.setText(MXMLMessages.getString("MXMLComponentControl.HeightLabel")); //$NON-NLS-1$
            
            heightText = new Text(container, SWT.BORDER);
            GridData heightTextData = new GridData();
            heightTextData.widthHint = 50;
            heightText.setLayoutData(heightTextData);
            heightText.setText(initialHeight);
            heightText.setData("name", "Height"); //$NON-NLS-1$
            
            // One listener serves both fields: gaining focus selects all the text so typing
            // replaces the value, and losing focus clears any selection.
            FocusListener focusListener = new FocusListener() {
                public void focusGained(FocusEvent e) {
                    Text text = (Text) e.widget;
                    text.selectAll();
                }

                public void focusLost(FocusEvent e) {
                    Text text = (Text) e.widget;
                    if (text.getSelectionCount() > 0) {
                        text.clearSelection();
                    }
                }
            };
            widthText.addFocusListener(focusListener);
            heightText.addFocusListener(focusListener);
        }

        public void setVisible(boolean visible) {
            widthLabel.setVisible(visible);
            widthText.setVisible(visible);
            heightLabel.setVisible(visible);
            heightText.setVisible(visible);
            isVisible = visible;
        }
        
        public boolean getVisible() {
            return isVisible;
        }

        public String getWidth() {
            return widthText.getText();
        }

        public String getHeight() {
            return heightText.getText();
        }
    }    
}
