/*
 * Lets the user choose a Flash skin file (SWF or SWC) and the symbols in it for a style property.
 * A property can take one symbol as a whole or, when it has state variants, one symbol per state.
 * open() builds the per-state rows, creates the widgets, restores the remembered combined/separate
 * choice, prefills from the model, and only then shows the dialog. Picking a file runs
 * swfSelectHandler, which reloads the symbol list into both the combo and the table's cell editor
 * and clears every per-state symbol. The OK button is rechecked after each edit, and okPressed
 * packs the resolved file path and the chosen symbols into the result that open() returns.
 */
package com.adobe.flexbuilder.editors.css.ui.pi.dialogs;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editorcore.ui.pi.controls.FileChooser;
import com.adobe.flexbuilder.editorcore.ui.pi.controls.FileChooser.IDialogPreProcessor;
import com.adobe.flexbuilder.editorcore.ui.pi.controls.IFileChangedListener;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.EnumCellEditor;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexide.editorcore.ui.utilities.PathUtility;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.importartwork.ImportArtworkPlugin;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkFile;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkItem;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.Arrays;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Supplies MultiSkinsDialog with table rows, a label provider, a cell editor and a cell modifier;
 * listData and multipleStatesExist are read by all of them.
 */
public class MultiFlashSkins extends MultiSkinsDialog
{
  //
  // Constructors
  //
  
  public MultiFlashSkins(Shell parentShell, IPropertiesModel model)
  {
    super(parentShell, model);
  }
  
  //
  // Overrides
  //
  
  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    shell.setText(SkinMessages.getString("SkinDialog.ChooseFlashMulti")); //$NON-NLS-1$
  }
  
  //
  // Public API
  //
  
  public static class MultiFlashSkinsResult {
    /**
     * Absolute path resolved from the chooser's text when OK is pressed, not the raw text the user
     * typed.
     */
    public String fileName;
    /**
     * One symbol when the combo is used; otherwise one entry per state in state order, with unset
     * states as empty strings.
     */
    public String[] symbols;
  }
  
  /**
   * Stays null until okPressed runs, so a cancelled dialog makes open() return null.
   */
  private MultiFlashSkinsResult result;
  
  public MultiFlashSkinsResult open(Control location, String propertyName)
  {
    // Must be set first, since initTableData and initFromModel look up the state properties by
    // this name.
    this.property = propertyName;
    // Rows must exist before create(), because createDialogArea and createCellEditor read listData
    // and multipleStatesExist.
    initTableData();
    create();
    // Runs before initFromModel so that existing model values can override the remembered radio
    // choice.
    restoreDefaults();
    initFromModel();
    // Called only after create() has built the buttons, so getButton finds the OK button.
    updateOkButton();
    fileChooser.setFocus();
    
    // Move to caret location
    if (location != null)
    {
      Point caret = location.toDisplay(0, 0);
      Point size = getShell().getSize();
      // Centres the shell on the control's top-left corner; a 400x300 shell with the control at
      // (500,400) lands at (300,250).
      caret.x -= size.x/2;
      caret.y -= size.y/2;
      getShell().setLocation(caret);
    }
    
    // open() blocks until the dialog closes; result is only filled in by okPressed.
    if (open() == IDialogConstants.OK_ID)
      return result;
    else
      return null;
  }
  
  //
  // Implementation
  //
  
  // section 1
  
  private boolean multipleStatesExist;
  
  /**
   * One table row; symbol starts empty rather than null so the trim() calls elsewhere never fail.
   */
  private static class ListElement {
    public String stateName;
    public String symbol = "";     //$NON-NLS-1$
  }
  private ListElement[] listData;
  
  private void initTableData()
  {
    // Get a list of properties if they are in fact states
    String[] states = getStateProperties(property);
    // A null state list means no states: listData stays null, and the radio buttons and table are
    // never built.
    multipleStatesExist = (states != null);
    if (multipleStatesExist)
    {
      listData = new ListElement[states.length];
      // stateNames[i] is paired with states[i], so it needs at least as many entries as states.
      String[] stateNames = getStateNames(property);
      
      for (int i = 0; i < states.length; i++)
      {
        listData[i] = new ListElement();
        listData[i].stateName = stateNames[i];
      }
    }
  }
  
  // overrides MultiSkinsDialog
  protected Object[] getTableData()
  {
    // Null when there are no states, but createTable is only called when states exist.
    return listData;
  }
  
  // section 2
  
  private FileChooser fileChooser;
  /**
   * These radio buttons and the table further down are created only when multipleStatesExist;
   * otherwise they stay null.
   */
  private Button rdoCombined, rdoSeparate;
  private Combo cboSymbol;
  private Table table;
  
  /**
   * creates the elements in the upper half
   * of the "Choose Skin for States in..." GUI
   * @param parent the widget that will contain these new elements within it
   * @return the new elements
   */
  public Control createDialogArea(final Composite parent)
  {
    final Composite container = new Composite(parent, SWT.NONE);
    container.setLayoutData(new GridData(GridData.FILL_BOTH));
    container.setLayout(new GridLayout(1,true));
    
    // Filename entry box
    new Label(container, SWT.NONE).setText(
      SkinMessages.getString("SkinDialog.ChooseFile")); //$NON-NLS-1$
    
    fileChooser = new FileChooser(container);
    GridData fileData = new GridData(GridData.FILL_HORIZONTAL);
    fileData.widthHint = 300;
    fileChooser.setLayoutData(fileData);
    fileChooser.setLayoutDataOnField(new GridData(GridData.FILL_HORIZONTAL));
    // Each change of the chosen file repopulates the symbol lists through swfSelectHandler.
    fileChooser.addFileChangedListener(swfSelectHandler);
    fileChooser.setDialogPreProcessor(new IDialogPreProcessor() {
      public void process(FileDialog fileDialog, String originalValue)
      {
        // A single filter entry covers both extensions, so SWF and SWC files are listed together.
        fileDialog.setFilterExtensions(new String[] { "*.swf;*.swc" }); //$NON-NLS-1$
        fileDialog.setFilterNames(new String[] {
          SkinMessages.getString("SkinDialog.fileFlash")}); //$NON-NLS-1$
        // Starts browsing from the current value; an empty value leaves the dialog's default name.
        if (originalValue != null && originalValue.length() > 0)
          fileDialog.setFileName(originalValue);
      }     
    });
    FormControlBuilder.createVSpacer(container, 1, 4);
    
    if (multipleStatesExist)
    {
      new Label(container, SWT.NONE).setText(
        SkinMessages.getString("SkinDialog.ChooseSymbols"));
      
      rdoCombined = new Button(container, SWT.RADIO);
      rdoCombined.setText(SkinMessages.getString(
        "SkinDialog.rdoCombined"));
      rdoCombined.addSelectionListener(radioButtonHandler);
      
      Composite indent3 = new Composite(container, SWT.NONE);
      GridData indent3Data = new GridData();
      // RDO_INDENT lines the tip up under the radio button's text, as it does for the combo and
      // the table.
      indent3Data.horizontalIndent = RDO_INDENT;
      indent3.setLayoutData(indent3Data);
      indent3.setLayout(FormControlBuilder.createInternalGridLayout(2));
      
      new Label(indent3, SWT.NONE).setImage(
        FlexImageDatabase.get("C_Tips_med.png"));
      Link lnkMoreInfo = new Link(indent3, SWT.NONE);
      lnkMoreInfo.setText(SkinMessages.getString(
        "SkinDialog.LearnHow"));
      lnkMoreInfo.addSelectionListener(linkHandler);
      
    }
    else
    {
      new Label(container, SWT.NONE).setText(
        SkinMessages.getString("SkinDialog.ChooseSymbol")); //$NON-NLS-1$
    }
    
    // Read-only, so the user can only pick a symbol from the list loaded out of the chosen file.
    cboSymbol = new Combo(container, SWT.READ_ONLY);
    GridData cboComb = new GridData(GridData.FILL_HORIZONTAL);
    if (multipleStatesExist)
      cboComb.horizontalIndent = RDO_INDENT;
    cboSymbol.setLayoutData(cboComb);
    cboSymbol.setVisibleItemCount(25);
    // Both callbacks only recheck whether OK may be enabled.
    cboSymbol.addSelectionListener(new SelectionListener()
    {
      public void widgetDefaultSelected(SelectionEvent e)
      {
        updateOkButton();
      }
      
      public void widgetSelected(SelectionEvent e)
      {
        updateOkButton();
      }     
    });
    
    if (multipleStatesExist)
    {
      rdoSeparate = new Button(container, SWT.RADIO);
      rdoSeparate.setText(SkinMessages.getString(
        "SkinDialog.rdoSeparate"));
      rdoSeparate.addSelectionListener(radioButtonHandler);
      
      // The cast relies on createTable giving the table GridData layout data.
      table = createTable(container, SkinMessages.getString(
        "SkinDialog.colSymbol"));
      ((GridData) table.getLayoutData()).horizontalIndent = RDO_INDENT;
    }
    
    return container;
  }
  
  private void initFromModel()
  {
    // Per-state values are read first and the overall value second, so an overall symbol directive
    // replaces any file set from the states.
    IActionScriptProject project = model.getProject();
    IPath activeFile = EditorUtility.getActiveFilePath();
    String overallValue = model.getAttributeByName(property).getStringValue();
    
    boolean setValue = false;
    if (multipleStatesExist)
    {
      // Parse the per-state values
      String[] states = getStateProperties(property);
      EmbedDirective[] stateData = new EmbedDirective[states.length];
      
      // setValue records whether any state held a parsable directive; that later decides whether
      // the radios are set from the model.
      for (int i = 0; i < states.length; i++)
      {
        String temp = model.getAttributeByName(states[i]).getStringValue();
        if (temp != null)
        {
          stateData[i] = EmbedDirective.parse(temp);
          if (stateData[i] != null)
          {
            setValue = true;
            // type 3: class reference
            if (stateData[i].getType() == 3)
            {
              // A class reference is turned into file-plus-symbol form when classRefToSymbol
              // resolves it; otherwise the parsed directive is kept.
              EmbedDirective newDirective = stateData[i].classRefToSymbol(
                project, activeFile);
              if (newDirective != null)
                stateData[i] = newDirective;
            }
          }
        }
      }
      
      // Find common file name, if any (type 2: symbol)
      boolean separateSymbols = (EmbedDirective.findCommonType(stateData) == 2);
      // The table is prefilled only when findCommonType reports the symbol type and
      // findCommonFileName returns a file name.
      if (separateSymbols)
      {
        String commonFileName = EmbedDirective.findCommonFileName(stateData);
        if (commonFileName != null)
        {
          // Some combination of states using the same file
          fileChooser.setInitialValue(commonFileName);
          // Calling the handler loads the symbol lists but also clears every row, so the state
          // symbols must be copied in after it.
          swfSelectHandler.fileChanged(commonFileName);
          
          // Transfer the symbols to the state data
          for (int i = 0; i < states.length; i++)
            if (stateData[i] != null)
              listData[i].symbol = stateData[i].getSymbol();
          // Refreshes just the asset column of every row.
          tableViewer.update(listData, new String[] {"asset"}); //$NON-NLS-1$
        }
      }
    }
    
    // Check for single symbol part of property
    EmbedDirective directive = EmbedDirective.parse(overallValue);
    if (directive != null)
    {
      // type 3: class reference
      if (directive.getType() == 3)
      {
        EmbedDirective newDirective = directive.classRefToSymbol(
          project, activeFile);
        if (newDirective != null)
          directive = newDirective;
      }
      
      // type 2: symbol
      if (directive.getType() == 2)
      {
        fileChooser.setInitialValue(directive.getFileName());
        // Loads the combo's items before setText selects the symbol.
        swfSelectHandler.fileChanged(directive.getFileName());
        cboSymbol.setText(directive.getSymbol());
      }
    }
    
    // The radios are set only when the model held some value; otherwise the choice from
    // restoreDefaults stands. A non-null overall value selects combined mode, and null selects
    // separate mode.
    if (multipleStatesExist && (setValue || overallValue != null))
    {
      rdoCombined.setSelection(overallValue != null);
      rdoSeparate.setSelection(overallValue == null);
      // Passing null works because the handler never reads the event.
      radioButtonHandler.widgetSelected(null);
    }
  }
  
  /**
   * Shared by both radio buttons and also called directly with null; it enables only the control
   * that belongs to the selected mode.
   */
  private final SelectionListener radioButtonHandler = new SelectionListener() {
    public void widgetDefaultSelected(SelectionEvent e)
    {
      widgetSelected(e);
    }
    
    public void widgetSelected(SelectionEvent e)
    {
      // table is dereferenced here, which is sound because every caller runs only when
      // multipleStatesExist, the case where the table was created.
      cboSymbol.setEnabled(rdoCombined.getSelection());
      table.setEnabled(rdoSeparate.getSelection());
      
      updateOkButton();
    }
  };
  
  private final IFileChangedListener swfSelectHandler = new IFileChangedListener()
  {
    public void fileChanged(String newFileName)
    {
      // Extract symbols from the SWF
      String[] comboList;
      // A blank path gives an empty list instead of trying to load a file.
      if (newFileName.trim().length() == 0)
        comboList = new String[0];
      else
      {
        // Loads from the chooser's resolved value rather than newFileName, so the chooser must
        // already hold the new file, as initFromModel ensures by calling setInitialValue first.
        ISkinArtworkFile file = ImportArtworkPlugin.newSkinArtworkFile(
          new Path(getAbsoluteFileName()));
        // A file that cannot be opened, or that reports no skins, yields an empty symbol list.
        ISkinArtworkItem[] skins = (file != null) ? file.getSkins() : null;
        if (skins != null)
        {
          // Get the list of symbols in alphabetical order
          comboList = new String[skins.length];
          for (int i = 0; i < skins.length; i++)
            comboList[i] = skins[i].getName();
          // Natural String order puts uppercase first: "b", "A", "a" sorts to "A", "a", "b".
          Arrays.sort(comboList);
        }
        else
          comboList = new String[0];
      }

      // Update the single symbol combo
      cboSymbol.setItems(comboList);

      // Update the separate table combo if the table exists (that means if we have
      // states). Clear out the old values since we're on a new file now.
      if (multipleStatesExist)
      {
        // Symbols picked from the previous file are cleared, because they may not exist in the new
        // one.
        cellEditor.setEnumerations(comboList);
        for (int i = 0; i < listData.length; i++)
          listData[i].symbol = ""; //$NON-NLS-1$
        tableViewer.update(listData, new String[] {"asset"}); //$NON-NLS-1$
      }
    }
  };
  
  private String getAbsoluteFileName()
  {
    // Resolve the entered file name against the active project and file
    String result = fileChooser.getValue();
    // An empty value is passed through as well; no early return is taken for blank text.
    return PathUtility.embedToAbsolutePath(result, 
      EditorUtility.getActiveActionScriptOrFlexProject(),
      EditorUtility.getActiveFilePath());
  }
  
  // section 3
  
  private static final int RDO_INDENT = 24;

  /** createLabelProvider
   * Creates a label provider for displaying the text in the table
   * @return the newly-created label provider
   */
  // overrides MultiSkinsDialog
  protected ITableLabelProvider createLabelProvider()
  {
    return new LabelProviderBase() {
      public String getColumnText(Object element, int columnIndex)
      {
        // Column 0 shows the state name; any other column shows the symbol, or the "not set" text
        // when it is blank.
        ListElement data = (ListElement) element;
        if (columnIndex == 0)
          return data.stateName;
        else
          if (data.symbol.trim().length() == 0)
            return SkinMessages.getString("SkinDialog.NotSet"); //$NON-NLS-1$
          else
            return data.symbol;
      }
    };
  }
  
  /** createCellEditor
   * Creates a cell editor for the table
   */
  private EnumCellEditor cellEditor;
  // overrides MultiSkinsDialog
  protected CellEditor createCellEditor(Table table)
  {
    // Kept in a field so swfSelectHandler can replace its choices whenever a new file is loaded.
    cellEditor = new EnumCellEditor(table, new GridTraverseListener(table, listData), null);
    return cellEditor;
  }
  
  /** createCellModifier
   * Creates the cell modifier for the table's asset column
   */
  // overrides MultiSkinsDialog
  protected ICellModifier createCellModifier()
  {
    return new CellModifierBase() {
      public Object getValue(Object element, String property)
      {
        ListElement data = (ListElement) element;

        // Only the asset column is editable; the assert is checked only when assertions are
        // enabled.
        assert(property.equals("asset")); //$NON-NLS-1$
        return data.symbol;
      }
  
      protected void doModify(Object element, Object value)
      {
        ListElement data = (ListElement) element;
        // OK is rechecked after every edit, because a row may have just become set or cleared.
        data.symbol = (String) value;
        updateOkButton();
      }
    };
  }
  
  private void updateOkButton()
  {
    // In separate mode OK needs at least one row with a non-blank symbol; in combined mode, or
    // when there are no states, it needs a non-blank combo selection. Rows "", " ", "up" enable OK
    // at the third row.
    final Button ok = getButton(IDialogConstants.OK_ID);
    // If there are multiple states and they are using a separate symbol per file
    // needs to have at least one value
    if (multipleStatesExist && !rdoCombined.getSelection())
    {
      for (int i = 0; i < listData.length; i++)
      {
        if (listData[i].symbol.trim().length() > 0)
        {
          ok.setEnabled(true);
          return;
        }
      }
      ok.setEnabled(false);
    }
    else
      ok.setEnabled(cboSymbol.getText().trim().length() > 0);
  }
  
  //
  // Handle OK, in particular result construction
  //
  
  protected void okPressed()
  {
    // Remembers the combined/separate choice for the next time the dialog opens.
    saveDefaults();
    
    this.result = new MultiFlashSkinsResult();
    result.fileName = getAbsoluteFileName();
    
    if (multipleStatesExist && !rdoCombined.getSelection())
    {
      // Keeps state order and includes blanks for unset states, so each index matches
      // getStateProperties.
      result.symbols = new String[listData.length];
      for (int i = 0; i < listData.length; i++)
        result.symbols[i] = listData[i].symbol;
    }
    else
      result.symbols = new String[] { cboSymbol.getText() };
    
    // The superclass closes the dialog with the OK code, so open() hands back result.
    super.okPressed();
  }
  
  //
  // Defaults
  //
  
  private static final String SETTINGS_SECTION = "MultiFlashSkins"; //$NON-NLS-1$
  private static final String SETTING_COMBSEP_STATE = "combOrSep"; //$NON-NLS-1$
  
  /**
   * Must run after create() because it sets the radio buttons; with no saved section, separate
   * mode is the default.
   */
  private void restoreDefaults()
  {
    // Nothing needed if there's no state to deal with
    if (!multipleStatesExist)
      return;
    
    IDialogSettings root = CSSEditorPlugin.getDefault().getDialogSettings();
    IDialogSettings section = root.getSection(SETTINGS_SECTION);
    if (section == null)
      rdoSeparate.setSelection(true);
    else
      rdoSeparate.setSelection(section.getBoolean(SETTING_COMBSEP_STATE));
    // Programmatic selection does not update the other radio button
    rdoCombined.setSelection(!rdoSeparate.getSelection());
    radioButtonHandler.widgetSelected(null);
  }
  
  private void saveDefaults()
  {
    // Nothing needed to store if there's no state to deal with
    if (!multipleStatesExist)
      return;
    
    IDialogSettings root = CSSEditorPlugin.getDefault().getDialogSettings();
    IDialogSettings section = root.getSection(SETTINGS_SECTION);
    if (section == null)
      section = CSSEditorPlugin.getDefault().getDialogSettings().addNewSection(
        SETTINGS_SECTION);
    // Stores true for separate mode and false for combined mode; restoreDefaults reads the same
    // key.
    section.put(SETTING_COMBSEP_STATE, rdoSeparate.getSelection());
  }
  
  // guide for skinning link
  private final SelectionListener linkHandler = new SelectionAdapter() {
    // Opens the skinning guide in the system's default handler for web pages.
    public void widgetSelected(SelectionEvent e)
    {
      Program.launch("http://www.adobe.com/devnet/flex/articles/flex_skins.html"); //$NON-NLS-1$
    }
  };
}
