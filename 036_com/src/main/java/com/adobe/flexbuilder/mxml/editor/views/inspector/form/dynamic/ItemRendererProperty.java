/*
 * Shows an MXML component's itemRenderer attribute as an editable combo box, with a drop-down
 * toolbar button that can create a new renderer or edit the selected one. When the property is
 * initialised, the combo is filled with a placeholder entry followed by the renderers available to
 * the selected component. Any value later written to the attribute passes through updateAttribute,
 * which turns the placeholder back into an empty string. setValue and initialize both call
 * setControlEnablement, which enables the edit action only for a real renderer name and disables
 * the whole property for the edit-in-code marker. Both toolbar actions run their model call later
 * on the UI thread through asyncExec.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CommonMessages;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineComboProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ToolItemSelectionListener;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.RendererUtility;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributesMessages;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ItemRendererProperty extends InlineComboProperty
{
  /**
   * Built by createCustomValueControls and stays null until then, so setEnabled and setVisible
   * check it before using it.
   */
  private ToolBar fToolBar = null;

  private Action createItemRendererAction = null;
  private Action editItemRendererAction = null;
  private Composite fComboComposite = null;
  
  /**
   * Placeholder shown in the combo when no renderer is set. setValue shows it for a null or empty
   * value, and updateAttribute writes it back as an empty string.
   */
  private static final String NO_ITEM_RENDERER = 
      CommonMessages.getString("InlineItemRendererProperty.DefaultPIValue");
  
  /**
   * When the value equals this marker, setControlEnablement disables the property and its toolbar.
   */
  private static final String EDIT_IN_CODE =
      AttributesMessages.getString("CollectionAttribute.EditInCode");
  
  
  public ItemRendererProperty(String id, String name)
  {
    super(id, name);
  }
  
  @Override
  protected void createControl(Composite parent)
  {
    super.createControl(parent);
    
    // Set this as a sane default for all item renderers.
    super.setLayoutDataOnCombo(new GridData(GridData.FILL, SWT.CENTER, true, false));
  }
  
  @Override
  protected Composite getComboComposite(Composite parent)
  {
    // Overriden so that we can add an extra column for the toolbar.
    fComboComposite = new Composite(parent, SWT.NONE);
    // Three columns with no margins, so the combo and the controls beside it sit tight in one row.
    // The composite is also kept in fComboComposite, which lets setVisible hide it later.
    GridLayout gl = new GridLayout();
    gl.horizontalSpacing = 2;
    gl.marginHeight = 0;
    gl.verticalSpacing = 0;
    gl.makeColumnsEqualWidth = false;
    gl.numColumns = 3;
    gl.marginWidth = 0;
    fComboComposite.setLayout(gl);
    // setVisible casts this layout data to GridData to set exclude, so it must stay a GridData.
    GridData gd = new GridData();
    gd.horizontalAlignment = GridData.FILL;
    fComboComposite.setLayoutData(gd);
    return fComboComposite;
  }
  
  @Override
  protected void createCustomValueControls(final Composite parent)
  {
    // Create toolbar.
  final ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT | SWT.HORIZONTAL);
    fToolBar = toolBarManager.createControl(parent);

    // Create toolbar button, _with_ dropdown menu.
    final ToolItem item = new ToolItem(fToolBar, SWT.DROP_DOWN);
    item.setImage(FlexImageDatabase.get("P_ItemRendererMxmlEdit_Sm_N.png")); 
    // This key/value pair is data set on the widget and is not shown to the user.
    item.setData("name", "GenerateItemRendererDropDownButton"); //$NON-NLS-1$

    // The order of this list is the order in which the two actions are added: create first, then
    // edit.
    final List<IAction> actions = new LinkedList<IAction>();

    createItemRendererAction = new Action()
    {
      public void run()
      {
        createNewItemRenderer();
      }
      @Override
      public String getText()
      {
        return CommonMessages.getString("InlineItemRendererProperty.createNewItemRenderer");
      }
    };
    actions.add(createItemRendererAction);

    editItemRendererAction = new Action()
    {
      public void run()
      {
        editItemRenderer();
      }
      @Override
      public String getText()
      {
        return CommonMessages.getString("InlineItemRendererProperty.editItemRenderer"); //$NON-NLS-1$
      }
    };
    actions.add(editItemRendererAction);
    // The listener is given the toolbar manager, the drop-down item and both actions, and it
    // handles clicks on the item.
    ToolItemSelectionListener listener = new ToolItemSelectionListener(toolBarManager, item, actions);
    item.addSelectionListener(listener);

  }
  
  public Point computeSize(int wHint, int hHint)
  {
    // The idea here is to try to make the toolbar button and the combo box line up.
    Point point = fCombo.computeSize(wHint, hHint);
    // Each side takes the larger of the two: a 120x24 combo and a 30x26 toolbar give 120x26.
    Point point2 = fToolBar.computeSize(wHint, hHint);
    return new Point((point.x > point2.x ? point.x : point2.x), (point.y 
          > point2.y ? point.y : point2.y));
  }
  
  private void createNewItemRenderer()
  {
    Display display = PlatformUI.getWorkbench().getDisplay();
    // Without a usable display the request is dropped silently.
    if(display == null || display.isDisposed())
      return;
    display.asyncExec(new Runnable()
    {
      public void run()
      {
        // The model creates the renderer first. The new value is then read back from the selected
        // component's filtered itemRenderer property, so nothing changes if the component or the
        // value is null.
        fModel.createItemRenderer();
        
        IComponentInstance component = (IComponentInstance) fModel.getMySelectedItem();
        if (component != null)
        {
          String newValue = (String)component.getFilteredPropertyValue("itemRenderer");
          if (newValue != null)
          {
            // The new name is appended to the current combo items and then selected. setValue also
            // re-runs enablement, so the edit action turns on for the new renderer.
            String[] newValues = addToArray(getItems(), newValue);
            for (String value : newValues)
            {
              add(value);
            }
            setValue(newValue);
          }
        }
      }
    });
  }
  
  private void editItemRenderer()
  {  
    Display display = PlatformUI.getWorkbench().getDisplay();
    if(display == null || display.isDisposed())
      return;
    // Deferred like creation, so the model call runs on the UI thread after the current event has
    // been handled.
    display.asyncExec(new Runnable()
    {
      public void run()
      {
        fModel.editItemRenderer();
      }
    });
  }
  
  @Override
  protected void initialize(final AttributeItem item)
  {
    if (fCombo != null && !fCombo.isDisposed())
    {
      IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      try
      {
        // The combo is loaded inside the workbench progress service on the UI thread. Any
        // exception, including an interrupted load, is only logged, and the method still goes on
        // to update enablement.
        PlatformUI.getWorkbench().getProgressService().runInUI(activeWorkbenchWindow, new IRunnableWithProgress()
          {

            public void run(IProgressMonitor monitor) throws InvocationTargetException,
              InterruptedException
            {
              initializeItemRendererCombo(item, monitor);
            }
          }, null);
      }
      catch (Exception e)
      {
       GlobalLog.log(e.getLocalizedMessage(), e);
      }
    }
    // Runs even when the combo is missing or disposed, so the toolbar state still follows the
    // item's value.
    setControlEnablement(item.getStringValue());
  }
  
  private void initializeItemRendererCombo(AttributeItem item, IProgressMonitor monitor)
  {
    // The progress totals 100 units, but the steps below report only 20 + 60. done() closes the
    // task in every case.
    monitor.beginTask("Loading available item renderers...", 100);
    if (item != null)
    {
      // The list is rebuilt from scratch each time: the placeholder goes first, then each
      // available renderer name, trimmed of surrounding spaces.
      removeAll();
      monitor.worked(20);
      String stringValue = item.getStringValue();
      List<String> itemRendererList = RendererUtility.getAvailableRenderers((IComponentInstance) fModel.getMySelectedItem(), "itemRenderer");
      monitor.worked(60);
      add(NO_ITEM_RENDERER);

      for (String rendererName : itemRendererList)
      {
        if (rendererName != null)
          rendererName = rendererName.trim();
        add(rendererName);
      }

      if (stringValue != null)
        stringValue = stringValue.trim();
      // The current value is trimmed to match the trimmed entries. A null or empty value shows up
      // as the placeholder through setValue.
      setValue(stringValue);
    }
    monitor.done();
    // The item is stored even when it is null and the combo was left untouched.
    fItem = item;
  }
  
  private String[] addToArray(String[] array, String s)
  {
    // Returns a new array one slot longer and leaves the input unchanged: ["a","b"] plus "c" gives
    // ["a","b","c"].
    String[] ans = new String[array.length + 1];
    System.arraycopy(array, 0, ans, 0, array.length);
    ans[ans.length - 1] = s;
    
    return ans;
  }

  @Override
  protected void updateAttribute(String value)
  {
    // Choosing the placeholder clears the attribute instead of writing the placeholder text into
    // the MXML.
    if (value.equals(NO_ITEM_RENDERER))
    {
      value = "";
    }
    super.updateAttribute(value);
  }

  @Override
  public void setValue(String value)
  {
    // Enablement is judged on the raw value before null or empty is swapped for the placeholder.
    // Null, blank and the placeholder therefore all turn the edit action off.
    setControlEnablement(value);

    if ((value != null) && !value.equals("")) //$NON-NLS-1$
      super.setValue(value);
    else
      super.setValue(NO_ITEM_RENDERER);
  }
  
  protected void setControlEnablement(String newValue)
  {
    // Only enable editing if we are not looking at the default display value.
    if (editItemRendererAction != null)
    {
      // Blank is tested after trimming, so a value of only spaces also counts as no renderer.
      if (newValue == null || newValue.trim().equals("") || newValue.equals(NO_ITEM_RENDERER))
      {
        editItemRendererAction.setEnabled(false);
      }
      else
      {
        editItemRendererAction.setEnabled(true);
      }
    }
    
    // If we are looking at the editing value, disable the property inline
    
    // Do this last so it wins.
    if (newValue != null)
    {
      setEnabled(!newValue.equals(EDIT_IN_CODE));
    }
    else
    {
      setEnabled(true);
    }
  }
  
  @Override
  public void setEnabled(boolean enabled)
  {
    // Also greys out the toolbar and each of its items, so the create action is unavailable
    // whenever the property is disabled.
    super.setEnabled(enabled);
    if (fToolBar != null)
    {
      fToolBar.setEnabled(enabled);
      ToolItem[] items = fToolBar.getItems();
      for (ToolItem item : items)
      {
        item.setEnabled(enabled);
      }
    }
   
  }
  
  public IProperty newIPropertyFromObject()
  {
    // Returns a fresh instance with the same id and name. It has no controls until its own
    // createControl runs.
    return new ItemRendererProperty(fId, fName);
  }
  
  public void setVisible(boolean visible)
  {
    if (fComboComposite != null && !fComboComposite.isDisposed())
    {
      // Setting exclude as well as hiding the control makes the GridLayout give it no space, so
      // the rows below move up after a relayout.
      fComboComposite.setVisible(visible);
      ((GridData)fComboComposite.getLayoutData()).exclude = !visible;
    }
    
    // The combo is changed only if it has layout data, because that data is cast to GridData.
    if (fCombo != null && !fCombo.isDisposed() && fCombo.getLayoutData() != null)
    {
      fCombo.setVisible(visible);
      ((GridData)fCombo.getLayoutData()).exclude = !visible;
    }
    
    if (fLabel != null && !fLabel.isDisposed())
    {
      fLabel.setVisible(visible);
      ((GridData)fLabel.getLayoutData()).exclude = !visible;
    }
    
    if (fToolBar != null && !fToolBar.isDisposed())
    {
      fToolBar.setVisible(visible);
    }
  }
}
