/*
 * Builds the SWT controls that let a user pick an FML data model file on a property page.
 * createContents adds a wrapping description label and then calls createBrowseUI, which lays out a
 * label, a path text field and a Browse button in one row and attaches a modify listener to the
 * text field. The Browse button opens a file dialog filtered to *.fml, writes the chosen path into
 * the text field and clears the page's error message. The owner reads the chosen path and whether
 * the user changed it through getSelectedDataModelFile and isDataModelLocationModifiedByUser, and
 * can switch all controls on or off with enableUI.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.properties.DataModelPropertyPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class contains methods to create the UI for data model configuration
 * under the data model property page.
 */
public class DataModelConfigUI
{
   private Label description;
   private Label modelFileName;
   private Text fmlFileSelected;
   private Button  browseButton;

   /**
    * Only the modify listener sets this. The prefilled path is written before the listener exists,
    * so the flag starts false and turns true on the first edit, whether typed or set by the browse
    * dialog.
    */
   private boolean fmlLocModifiedByUser = false;
   
   private static final String MODELFILE_DLG_TITLE    = "DateModelPropertyPage.modelfileDialog.title";
   private static final String MODELFILE_LABEL        = "DateModelPropertyPage.modelfileLabel";
   private static final String FILEEXTENSION_FILTER   = "*.fml";
   private static final String PROPRTY_PAGE_DESCRIPTION = "DateModelPropertyPage.description"; 
   
   DataModelPropertyPage dataModelPropertyPage;

   public DataModelConfigUI(DataModelPropertyPage dataModelPropertyPage)
   {
      this.dataModelPropertyPage = dataModelPropertyPage;
   }
   
   public void createContents(Composite parent, boolean shouldDataModelConfigBeEnabled, String configuredDataModelFile)
   {
      // overall composite for which layout is set as GridLayout
      Composite composite = new Composite(parent, SWT.NULL);
      composite.setLayout(new GridLayout());
      composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));     
      
      description = new Label(composite, SWT.WRAP);
      GridData  griddata = new GridData();
      // A fixed width hint gives the wrapping label a bound, so long description text wraps onto
      // more lines instead of widening the page.
      griddata.widthHint = 700;
      description.setLayoutData(griddata);
      description.setText(FlexProjectUI.getString(PROPRTY_PAGE_DESCRIPTION));
      description.setEnabled(shouldDataModelConfigBeEnabled);

      createBrowseUI(composite, shouldDataModelConfigBeEnabled, configuredDataModelFile);
   }

   /**
    * Creates the browse UI
    * @param parent Composite
    * @param enableBrowseUI is Browse UI is enabled or disabled
    * @param confString configuredDataModelFile
    */
   public void createBrowseUI(final Composite parent, boolean enableBrowseUI,
                              String confString)
   {
      Composite composite = new Composite(parent, SWT.NONE);
      GridLayout gridLayout = new GridLayout();
      // Three columns hold the label, the text field and the Browse button in a single row.
      gridLayout.numColumns = 3;
      composite.setLayout(gridLayout);
      composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
      
      modelFileName = new Label(composite, SWT.NONE);
      modelFileName.setText(FlexProjectUI.getString(MODELFILE_LABEL));

      fmlFileSelected = new Text(composite, SWT.SINGLE | SWT.BORDER);
      fmlFileSelected.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
      fmlFileSelected.setTextLimit(255);
      // confString must not be null, because SWT's Text.setText throws IllegalArgumentException
      // for a null string.
      fmlFileSelected.setText(confString);
      fmlFileSelected.setEnabled(enableBrowseUI);
      
      browseButton = new Button(composite, SWT.PUSH);
      browseButton.setText(FlexProjectUI.getString("DateModelPropertyPage.browse"));
      browseButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            browseForFMLFile(parent);
         }
      });
      browseButton.setEnabled(enableBrowseUI);
      // Called only after the initial setText, so the configured path that the page supplies is
      // not counted as a user modification.
      registerDataModelModificationListeners();
   }
   
   /**
    * called on click of browse button and opens file dialog
    * @param parentComposite Composite
    */
   private void browseForFMLFile(Composite  parentComposite)
   {
      FileDialog  fileDialog = new FileDialog(parentComposite.getShell());
      fileDialog.setText(FlexProjectUI.getString(MODELFILE_DLG_TITLE));
      fileDialog.setFilterExtensions(new String[] { FILEEXTENSION_FILTER });
      
      // Seeding the filter path with the current text lets the dialog open near the path that is
      // already entered.
      fileDialog.setFilterPath(fmlFileSelected.getText());
      // open returns null when the dialog is cancelled, so a cancel leaves the existing text and
      // the modified flag untouched.
      String fmlFile = fileDialog.open();
      if(fmlFile!=null)
         fmlFileSelected.setText(fmlFile);

      // The page's error message is cleared even when the dialog was cancelled.
      dataModelPropertyPage.setErrorMessage(null);
   }

   
   /**
    * Enables/Disables UI elements
    * @param isEnable boolean
    */
   public void enableUI(boolean isEnable)
   {
      // Each widget is null-checked, so enableUI can be called before createContents has built any
      // of them.
      if(description!=null) 
         description.setEnabled(isEnable);
      if(modelFileName!=null) 
         modelFileName.setEnabled(isEnable);
      if(fmlFileSelected!=null)
         fmlFileSelected.setEnabled(isEnable);
      if(browseButton!=null)
         browseButton.setEnabled(isEnable);
   }
   
   public String getSelectedDataModelFile()
   {
      // Requires createBrowseUI to have run first, since fmlFileSelected is null until then and
      // this would throw NullPointerException.
      return fmlFileSelected.getText();
   }
   
   /**
    * This method provides callback to UI data model modifications and sets
    * fmlLocModifiedByUser as true.
    */
   private void registerDataModelModificationListeners()
   {
      // The guard stops the listener from being attached to a field that has not been created.
      if (fmlFileSelected == null)
      {
         return;
      }
      
      // Invoked when the file text is modified. Set fmlLocModifiedByUser as true.
      fmlFileSelected.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent e) 
         {
            fmlLocModifiedByUser = true;
         }
      });
      
   }
   
   public boolean isDataModelLocationModifiedByUser()
   {
      return fmlLocModifiedByUser;
   }
}
