/*
 * Keeps a properties display in step with the workbench page's active editor, the MXML model
 * behind it and the items selected in that model. Page part events and page switches inside the
 * MXML editor both lead to activeEditorChanged, which picks the editor, the model and a display
 * state; setMXMLModel then moves the model listener and rebuilds from the model's current
 * selection. Selection, model and view-state events end in setMXMLSelection, which builds a single
 * or multi display component and a constraints model, and setDisplayComponent swaps them in,
 * telling registered listeners before and after. Edits from the view go back through
 * setDisplayAttribute to every listed component inside one edit batch. The display component,
 * component list, selected item and display state are shared by all these paths and must be
 * changed together.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.model;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.mxml.IMXMLEditorListener;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.design.MXMLDesignEditor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.IAttributeHolder;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelListener;
import com.adobe.flexbuilder.mxmlmodel.IProperty;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelEvent;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelEvent.ItemEvent;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel.IStateChangeListener;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Concrete implementation of IPropertiesModel interface that synchronizes
 * attribute/property components for display in the MXML Properties page.
 * Notifies listeners when the display changes.
 */
public class PropertiesModel implements IPropertiesModel {
  /**
   * Page whose part events drive the model; set once in the constructor and compared in
   * isAssociatedWithPage.
   */
  private IWorkbenchPage myPage;
  private PageListener myPageListener;
  /**
   * The active editor when it is an MXMLEditor, else null; replaced only through setMXMLEditor so
   * the editor listener moves with it.
   */
  private MXMLEditor myMXMLEditor;
  private EditorListener myEditorListener;
  /**
   * Model of the active design editor, or null; replaced only through setMXMLModel so the model
   * listener is moved to the new model.
   */
  private IMXMLModel myMXMLModel;
  private MXMLModelListener myMXMLModelListener;
  /**
   * Registered IPropertiesModelListener instances; add does not check for duplicates, so a
   * listener added twice is notified twice.
   */
  private ArrayList myListeners = new ArrayList(2);
  /**
   * Last single selected item; setMXMLSelection compares against it to skip a rebuild, and callers
   * set it to null to force one.
   */
  private IMXMLItem mySelectedItem;
  /** The current component whose properties are being displayed. */
  private ComponentItem myDisplayComponent;
  /** The list of IComponentInstances that are mapped in the property list. */
  private ArrayList myComponentList = new ArrayList();
  /** The current state of the display. */
  private int myDisplayState = 48;
  /** Model for handling editing of layout constraints */
  private ConstraintsModel myConstraintsModel;

  /**
   * Calls activeEditorChanged only when the page's active editor differs by reference from the
   * last one seen, so re-activating the same editor does nothing.
   */
  private class PageListener implements IPartListener {
    private IEditorPart myActiveEditor;

    PageListener() {
      // Seeded with the current active editor, which the PropertiesModel constructor already
      // handles, so the first part event does not repeat that work.
      myActiveEditor = myPage.getActiveEditor();
      myPage.addPartListener(this);
    }

    public void dispose() {
      myPage.removePartListener(this);
    }

    public void partActivated(IWorkbenchPart part) {
      checkActiveEditor();
    }

    public void partBroughtToTop(IWorkbenchPart part) {
      checkActiveEditor();
    }

    public void partClosed(IWorkbenchPart part) {
      checkActiveEditor();
    }

    /**
     * Deactivation alone does not change the page's active editor, so it needs no check.
     */
    public void partDeactivated(IWorkbenchPart part) {
    }

    public void partOpened(IWorkbenchPart part) {
      checkActiveEditor();
    }

    private void checkActiveEditor() {
      IEditorPart activeEditor = myPage.getActiveEditor();

      // Closing the last editor makes activeEditor null, which counts as a change and leads to the
      // no-editor display state.
      if (activeEditor != myActiveEditor) {
        myActiveEditor = activeEditor;

        activeEditorChanged(myActiveEditor);
      }
    }
  }

  /**
   * Listens to at most one MXML editor at a time; when that editor reports a page switch, the
   * whole editor, model and state choice is redone for it.
   */
  private class EditorListener implements IMXMLEditorListener {

    EditorListener() {
    }

    public void dispose() {
      // Detaching is done as a switch from the current editor to none.
      changeMXMLEditor(myMXMLEditor, null);
    }

    /**
     * Either argument may be null; removing from the old editor before adding to the new one keeps
     * a single registration.
     */
    public void changeMXMLEditor(MXMLEditor inOldEditor, MXMLEditor inNewEditor) {
      if (inOldEditor != null) {
        inOldEditor.removeListener(this);
      }

      if (inNewEditor != null) {
        inNewEditor.addListener(this);
      }
    }

    public void pageChanged(MXMLEditor inEditor) {
      activeEditorChanged(inEditor);
    }
  }

  /**
   * Listener on the active MXML editor that listens for modifications of the
   * tree.
   */
  private class MXMLModelListener implements IMXMLModelListener,
      ISelectionChangedListener, IStateChangeListener {
    /**
     * Set when a changed property name affects layout constraints; read at the end of modelChanged
     * to refresh the constraints model.
     */
    private boolean myUpdateConstraints;

    MXMLModelListener() {
    }

    public void dispose() {
      stopListening(myMXMLModel);
    }

    /**
     * Either model may be null; registrations on the old model are removed before the new model is
     * joined.
     */
    public void changeMXMLModel(IMXMLModel inOldModel, IMXMLModel inNewModel) {
      stopListening(inOldModel);
      startListening(inNewModel);
    }

    /**
     * Registers for three kinds of events: model edits, selection changes and, on stateful models
     * only, view-state changes.
     */
    public void startListening(IMXMLModel inModel) {
      if (inModel != null) {
        inModel.addModelListener(this);
        inModel.getSelectionProvider().addSelectionChangedListener(this);
        if (inModel instanceof IStatefulMXMLModel) {
          ((IStatefulMXMLModel) inModel).addStateChangeListener(this);
        }
      }
    }

    public void stopListening(IMXMLModel inModel) {
      if (inModel != null) {
        inModel.removeModelListener(this);
        inModel.getSelectionProvider().removeSelectionChangedListener(this);
        if (inModel instanceof IStatefulMXMLModel) {
          ((IStatefulMXMLModel) inModel).removeStateChangeListener(this);
        }
      }
    }

    /******************************/
    /* ISelectionChangedListener */
    /******************************/

    public void selectionChanged(SelectionChangedEvent event) {
      ISelection theSelection = event.getSelection();
      // Any selection that is not an MXMLSelection is treated as none, which setMXMLSelection
      // turns into the empty display.
      setMXMLSelection((theSelection instanceof MXMLSelection) ? (MXMLSelection) theSelection
          : null);
    }

    /**********************/
    /* IMXMLModelListener */
    /**********************/

    public void modelAboutToBeChanged(MXMLModelEvent event) {
    }

    /**
     * Ignores items outside the displayed components. A relevant item that is not an IProperty, or
     * whose type is not 1, 2 or 3, forces a full rebuild and ends the scan. Property changes
     * update attributes in place: directly for one component, or through a recomputed common value
     * when several are shown.
     */
    public void modelChanged(MXMLModelEvent event) {
      ItemEvent[] changedItems = event.getItems();

      // List of event items for the current selection
      HashSet changedProperties = new HashSet();

      for (int i = 0; i < changedItems.length; i++) {
        // Check if item is part of the model's component tree
        if (isItemPartOfModelComponents(changedItems[i].item)) {
          if ((changedItems[i].type != 3
              && changedItems[i].type != 2
              && changedItems[i].type != 1)
              || !(changedItems[i].item instanceof IProperty)) {
            // Item has changed - refresh list
            mySelectedItem = null;
            // Clearing mySelectedItem first defeats the same-item shortcut in setMXMLSelection, so
            // the list is rebuilt even when the selection itself is unchanged.
            setMXMLSelection((MXMLSelection) myMXMLModel
                .getSelectionProvider().getSelection());
            return;
          }

          // Property item has changed
          IMXMLItem mxmlItem = changedItems[i].item;
          // Only flags the constraints refresh here; the constraints model is updated once after
          // every event item has been scanned.
          if (ConstraintsModel.attributeAffectsContraints(mxmlItem
              .getName().getName())) {
            myUpdateConstraints = true;
          }

          // With one component the new value comes straight from the event, so no common value has
          // to be computed.
          if (myComponentList.size() == 1) {
            String value = "";
            AttributeItem changedAttr = null;
            // Type 2 leaves value as the empty string, so the attribute is shown empty; other
            // types take the property's string value.
            if (changedItems[i].type == 2) {
              changedAttr = myDisplayComponent.findAttribute(mxmlItem
                  .getName().getName());
            } else {
              changedAttr = myDisplayComponent.findAttribute(mxmlItem
                  .getName().getName());
              value = ((IProperty) mxmlItem).getStringValue();
            }

            if (changedAttr != null) {
              changeAttributeValue(changedAttr, value);
            }
          } else {
            // Collected in a set so a name changed on several components is recomputed only once
            // below.
            changedProperties.add(changedItems[i].item.getName().getName());
          }
        }
      }

      // Get common attribute values for multi selection
      Iterator attrIter = changedProperties.iterator();
      while (attrIter.hasNext()) {
        String tagName = (String) attrIter.next();
        // Each collected name is evaluated across every listed component; only a String result is
        // pushed, so any other result leaves the displayed attribute as it was.
        Object commonValue = Components.getCommonAttributeValue(
            myComponentList.toArray(), tagName);

        if (commonValue instanceof String) {
          // Find attribute and send change property event
          AttributeItem changedAttr = myDisplayComponent.findAttribute(tagName);
          if (changedAttr != null) {
            changeAttributeValue(changedAttr, (String) commonValue);
          }
        }
      }

      // updateAndValidateValues returns attribute names, which attributesChanged looks up on the
      // display component and announces one by one.
      if (myUpdateConstraints && myConstraintsModel != null) {
        ArrayList changedAttrs = myConstraintsModel.updateAndValidateValues();
        attributesChanged(changedAttrs);
      }
    }

    /**
     * Looks through the list of models to see if the specified item belongs to
     * one of the component instances.
     */
    private boolean isItemPartOfModelComponents(IMXMLItem inItem) {
      // Counts the component itself, any descendant, and also any item whose name matches an
      // attribute in the component's tag information, so a name match alone is enough.
      for (int i = 0; i < myComponentList.size(); i++) {
        // Check component item
        IComponentInstance theComponent = (IComponentInstance) myComponentList
            .get(i);
        if (theComponent == inItem || theComponent.isAncestorOf(inItem)) {
          return true;
        }

        // Check that attribute belongs to this component
        synchronized (CMFactory.getLockObject()) {
          // The tag information lookup is made while holding the code model lock object, as the
          // other code model calls in this class are.
          if (theComponent.getTagInformation()
              .getTagAttribute(inItem.getName().getName()) != null) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Rebuilds unless both the old and the new viewed state are non-null and equal; a null on
     * either side always rebuilds.
     */
    public void stateChanged(IStatefulComponentInstance inComponent,
        String oldState) {
      // Update selection unless the viewed state is known to be unchanged
      if (oldState == null || inComponent.getViewedState() == null
          || !oldState.equals(inComponent.getViewedState())) {
        mySelectedItem = null;
        setMXMLSelection((MXMLSelection) myMXMLModel.getSelectionProvider()
            .getSelection());
      }
    }
  }

  /**
   * Wraps one attribute for IPropertiesModelListener.attributeChanged; a new holder is made for
   * each notification.
   */
  private class AttributeHolder implements IAttributeHolder {
    private AttributeItem myAttribute;

    public AttributeHolder(AttributeItem inAttribute) {
      myAttribute = inAttribute;
    }

    public AttributeItem getAttribute() {
      return myAttribute;
    }
  }

  /**
   * Constructor.
   * 
   * @param inPage
   *          the workbench page owning this model.
   */
  public PropertiesModel(IWorkbenchPage inPage) {
    myPage = inPage;
    // PageListener reads myPage in its own constructor, so myPage must be assigned before it is
    // created.
    myPageListener = new PageListener();
    myEditorListener = new EditorListener();
    myMXMLModelListener = new MXMLModelListener();

    // Both other listeners must exist before this call, because activeEditorChanged reaches
    // setMXMLEditor and setMXMLModel, which use them.
    activeEditorChanged(inPage.getActiveEditor());
  }

  /**
   * Dispose of all the associated listeners.
   */
  public void dispose() {
    // The model listener's dispose stops listening to the current model; the editor listener's
    // dispose detaches from the current editor.
    myPageListener.dispose();
    myEditorListener.dispose();
    myMXMLModelListener.dispose();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isAssociatedWithPage(IWorkbenchPage inPage) {
    // Compared with equals, so a page equal to the stored one matches even if it is a different
    // reference.
    return myPage.equals(inPage);
  }

  /**
   * {@inheritDoc}
   */
  public void addModelListener(IPropertiesModelListener inListener) {
    myListeners.add(inListener);
  }

  /**
   * {@inheritDoc}
   */
  public void removeModelListener(IPropertiesModelListener inListener) {
    myListeners.remove(inListener);
  }

  /**
   * Update the MXML editor based on the currently active one.
   * 
   * @param inActiveEditor
   *          the active editor or <code>null</code> if there are no open
   *          editors.
   */
  private void activeEditorChanged(IEditorPart inActiveEditor) {
    // The model stays null unless the editor is an MXMLEditor with its design view active. A
    // non-MXML editor gives state 6 when null and 7 otherwise; an MXML editor without its design
    // view gives 5; a design file with no loaded project gives 4. An exception is logged, and any
    // model obtained before it is still passed on.
    IMXMLModel mxmlModel = null;

    if (inActiveEditor instanceof MXMLEditor) {
      setMXMLEditor((MXMLEditor) inActiveEditor);

      if (myMXMLEditor.isDesignEditorActive()) {
        try {
          mxmlModel = myMXMLEditor.getModel();

          // Set TagInformation model component data
          IPath editorPath = getMXMLEditorPath();
          if (editorPath != null) {

            Components.setModelData(editorPath);

            // Don't have a model if the project is not a loaded Code
            // Model project
            synchronized (CMFactory.getLockObject()) {
              // A null project means the file is not part of a loaded code model project, so no
              // model is used.
              IProject file = CMFactory.getManager().getProjectForFile(
                  editorPath);
              if (file == null) {
                mxmlModel = null;
                setDisplayState(4);
              }
            }
          }
        } catch (Exception inException) {
          MXMLPlugin.log(
              "Unable to get MXML model for the active MXML editor",
              inException);
        }
      } else {
        setDisplayState(5);
      }
    } else {
      setMXMLEditor(null);

      setDisplayState((inActiveEditor == null) ? 6 : 7);
    }

    // Reached on every path; a null model clears the display component, a different model rebuilds
    // from its selection, and the same model changes nothing.
    setMXMLModel(mxmlModel);
  }

  /******************/
  /* IPropertiesModel */
  /******************/

  /**
   * {@inheritDoc}
   */
  public int getDisplayState() {
    return myDisplayState;
  }

  /**
   * {@inheritDoc}
   */
  public String getDisplayClassName() {
    // Returns the empty string rather than null when nothing is displayed.
    return (myDisplayComponent == null) ? "" : myDisplayComponent.getClassName();
  }

  /**
   * {@inheritDoc}
   */
  public int getDisplayItemCount() {
    // One for a single selection, the selection size for a multi-selection, zero when nothing is
    // displayed.
    return myComponentList.size();
  }

  /**
   * {@inheritDoc}
   */
  public ComponentItem getDisplayItem() {
    return myDisplayComponent;
  }

  /**
   * Copies the display component's attribute map values into a new array in HashMap iteration
   * order; gives an empty array, not null, when there is nothing to show.
   */
  public AttributeItem[] getDisplayAttributeList() {
    if (myDisplayComponent != null) {
      HashMap attributeList = myDisplayComponent.getAttributeList();

      if (attributeList != null) {
        Collection values = attributeList.values();
        AttributeItem[] items = new AttributeItem[values.size()];
        values.toArray(items);

        return items;
      }
    }

    return new AttributeItem[0];
  }

  /**
   * Returns null when nothing is displayed or the name has no attribute in the display component's
   * map.
   */
  public AttributeItem getAttributeByName(String name) {
    if (myDisplayComponent != null) {
      Object object = myDisplayComponent.getAttributeList().get(name);
      if (object != null) {
        return (AttributeItem) object;
      }
    }

    return null;
  }

  /**
   * {@inheritDoc}
   */
  public MXMLEditor getMXMLEditor() {
    return myMXMLEditor;
  }

  public IMXMLModel getMXMLModel() {
    return myMXMLModel;
  }

  public ConstraintsModel getConstraintsModel() {
    return myConstraintsModel;
  }

  /**
   * {@inheritDoc}
   */
  public String getCanonicalFileLocator(String inAbsoluteFilePath) {
    // Runs under the code model lock; returns the empty string when no ActionScript or Flex
    // project is active.
    synchronized (CMFactory.getLockObject()) {
      IProjectSpecification spec = EditorUtility.getActiveCodeModelProject(
          false).getSpecification();
      IActionScriptProject project = EditorUtility.getActiveActionScriptOrFlexProject();
      if (project != null) {
        return PathUtility
            .getCanonicalFileLocator(inAbsoluteFilePath, project, spec);
      } else {
        return "";
      }
    }
  }

  /**
   * Null after a multi-selection or when nothing is selected, because setMXMLSelection only
   * records single items.
   */
  public IMXMLItem getMySelectedItem() {
    return mySelectedItem;
  }

  /**
   * {@inheritDoc}
   */
  public int setDisplayAttribute(IAttributeHolder inAttribute, String inValue,
      StringBuffer newValue) {
    // Returns 1 when there is no model or attribute, or when a component edit throws
    // ModelEditException; 2 when the value was empty yet a component still has the property; 0
    // otherwise.
    if (myMXMLModel == null) {
      return 1;
    }
    AttributeItem theAttribute = inAttribute.getAttribute();
    if (theAttribute == null) {
      return 1;
    }

    // One batch groups the edits to all components; endEditBatch runs in finally so the batch is
    // closed even on failure.
    myMXMLModel.beginEditBatch();

    boolean changeSucceeded = true;
    int result = 0;
    try {
      // Apply attribute change to all properties in the list
      for (int i = 0; i < myComponentList.size(); i++) {
        IComponentInstance component = (IComponentInstance) myComponentList
            .get(i);

        MXMLDesignEditor designEditor = myMXMLEditor.getDesignEditor();

        // Each component gets the same value; the first ModelEditException stops the loop, and
        // components edited before it keep their change.
        theAttribute.setProperty(this, myMXMLModel, designEditor, component,
            inValue, true /* editMXML */);
      }
    } catch (ModelEditException inException) {
      changeSucceeded = false;
      // Read-only failures are not logged but still make the method return 1.
      if (!inException.isReadOnly()) {
        MXMLPlugin.log(inException.getReason(), inException);
      }
    } finally {
      myMXMLModel.endEditBatch();
    }

    // Check if no value is assigned for the attribute, set result
    if (inValue == null || inValue.length() == 0) {
      for (int i = 0; i < myComponentList.size(); i++) {
        IComponentInstance component = (IComponentInstance) myComponentList
            .get(i);
        if (component.getProperty(theAttribute.getTagName()) != null) {
          result = 2;

          if (newValue != null) {
            newValue.setLength(0);
            newValue.append(component
                .getFilteredPropertyStringValue(theAttribute.getTagName()));
          }
        }
      }
    }

    // A failed edit returns 1 even when the empty-value check above set result to 2.
    if (!changeSucceeded) {
      return 1;
    }

    return result;
  }

  /**
   * {@inheritDoc}
   */
  public void changeAttributeValue(AttributeItem inAttribute, String inValue) {
    // A null attribute is ignored; otherwise the value is stored before listeners are told, so
    // they read the new value.
    if (inAttribute != null) {
      inAttribute.setValue(inValue);

      notifyAttributeChanged(inAttribute);
    }
  }

  /**
   * Notify listeners of changed attribute
   */
  private void notifyAttributeChanged(AttributeItem inAttribute) {
    // One holder is shared by all listeners for this notification.
    AttributeHolder attrHolder = new AttributeHolder(inAttribute);

    Iterator iter = myListeners.iterator();
    while (iter.hasNext()) {
      ((IPropertiesModelListener) iter.next()).attributeChanged(attrHolder);
    }
  }

  /**
   * Notify listeners of changed attributes
   */
  private void attributesChanged(ArrayList inAttrNames) {
    // A name with no displayed attribute still produces a notification whose holder returns null.
    for (int i = 0; i < inAttrNames.size(); i++) {
      AttributeItem attrItem = getAttributeByName((String) inAttrNames.get(i));
      notifyAttributeChanged(attrItem);
    }
  }

  /**
   * Given an IMXMLItem, this returns what the display state should be when it's
   * selected.
   */
  private int determineSelectionState(IMXMLItem inItem) {
    // Only state 48 lets setMXMLSelection build a display component. Null gives 19, an invalid
    // item 17, and a valid item that is not a visual IComponentInstance 18.
    int selectionState = 48;

    if (inItem == null) {
      selectionState = 19;
    } else {
      if (!inItem.isValid()) {
        selectionState = 17;
      } else if (!(inItem instanceof IComponentInstance)
          || !((IComponentInstance) inItem).isVisual()) {
        selectionState = 18;
      }
    }

    return selectionState;
  }

  /**
   * Given an array of IMXMLItem, this returns what the display state should be
   * when they are selected.
   */
  private int determineMultiSelectionState(Object[] inSelectedItems) {
    // Stops at the first item whose state is not 48 and returns that state; for example, a visual
    // component followed by a non-visual one gives 18. An empty array gives 48.
    int selectionState = 48;

    for (int i = 0; i < inSelectedItems.length; i++) {
      selectionState = determineSelectionState((IMXMLItem) inSelectedItems[i]);
      if (selectionState != 48)
        break;
    }

    return selectionState;
  }

  /**
   * Set the list of selected MXML items
   */
  private void setMXMLSelection(MXMLSelection inSelection) {
    ComponentItem displayComponent = null;
    ArrayList componentList = new ArrayList();

    IMXMLItem selectedItem = null;
    // Defaults to 19, which covers a null or empty selection.
    int selectionState = 19;

    if ((inSelection != null) && !inSelection.isEmpty()) {
      if (inSelection.size() > 1) {
        // We have multiple selection in the editor/tree
        Object[] selectedItems = inSelection.toArray();

        // Determine selection state from all selected items
        selectionState = determineMultiSelectionState(selectedItems);

        // State 48 here means every selected item is a visual IComponentInstance, so the casts
        // further down hold.
        if (selectionState == 48) {
          // If all items have the same selected component instances, no
          // need to refresh list
          if (sameAsComponentList(selectedItems)) {
            // The early return keeps the current display, constraints model and selected item; the
            // check ignores order, so [a, b] matches a list holding b and a.
            return;
          }

          // Add all selected items to list
          for (int i = 0; i < selectedItems.length; i++) {
            componentList.add(selectedItems[i]);
          }

          // Build constraints model
          myConstraintsModel = ConstraintsModel.create(selectedItems,
              myMXMLEditor.getDesignEditor());

          // Build multi-component item
          displayComponent = Components.createMultiComponentItem(this,
              selectedItems);
        }
      } else {
        // Set first selected item
        selectedItem = (IMXMLItem) inSelection.getFirstElement();

        // Check if insertion point/cursor was specified
        if (inSelection.isInsertionPoint()) {
          // With an insertion point, the item there is used instead of the first element, or its
          // parent when getInsertionPointAfter is true.
          selectedItem = inSelection.getInsertionPointItem();
          if (inSelection.getInsertionPointAfter()) {
            selectedItem = selectedItem.getParent();
          }
        }

        selectionState = determineSelectionState(selectedItem);

        if (selectionState == 48) {
          // Component didn't change - no reason to refresh attribute
          // list
          if (mySelectedItem == selectedItem) {
            // Same single item: the attribute list is kept; callers set mySelectedItem to null to
            // force a rebuild.
            return;
          }

          // Add single component to list
          componentList.add(selectedItem);

          // Build constraints model
          myConstraintsModel = ConstraintsModel.create(
              (IComponentInstance) selectedItem, myMXMLEditor.getDesignEditor());

          // Build component item
          displayComponent = Components.createComponentItem(this,
              (IComponentInstance) selectedItem);
        }
      }
    }

    // Any state other than 48 leaves no display component, so the constraints model is dropped
    // along with it.
    if (displayComponent == null) {
      myConstraintsModel = null;
    }

    // selectedItem stays null on the multi-selection path, which is why mySelectedItem is null
    // after one.
    mySelectedItem = selectedItem;

    // The state is set before the component swap, so displayStateChanged reaches listeners before
    // displayComponentAboutToChange.
    setDisplayState(selectionState);

    setDisplayComponent(displayComponent, componentList);
  }

  /**
   * Returns true if specified array items are same as component list
   */
  private boolean sameAsComponentList(Object[] inItems) {
    // Compares size first, then checks that each array item is in the current list with contains.
    if (myComponentList.size() == inItems.length) {
      for (int i = 0; i < inItems.length; i++) {
        if (!myComponentList.contains(inItems[i])) {
          return false;
        }
      }

      // All items are part of the list
      return true;
    }

    // Size of list is different
    return false;
  }

  /**
   * Set the new document for the properties model.
   */
  private void setMXMLEditor(MXMLEditor inEditor) {
    // The same editor is a no-op; otherwise the editor listener is moved before the field changes,
    // while the old editor is still known.
    if (myMXMLEditor == inEditor) {
      return;
    }
    myEditorListener.changeMXMLEditor(myMXMLEditor, inEditor);

    myMXMLEditor = inEditor;
  }

  private void setMXMLModel(IMXMLModel inNewModel) {
    if (inNewModel == myMXMLModel) {
      return;
    }

    // Listener registrations move before the field changes, so the old model is still available to
    // detach from.
    myMXMLModelListener.changeMXMLModel(myMXMLModel, inNewModel);
    myMXMLModel = inNewModel;

    if (myMXMLModel == null) {
      // The display component can't be in a null model
      setDisplayComponent(null, null);
    } else {
      // The selected component can't come from a different model
      mySelectedItem = null;
      // The cast expects the provider to return an MXMLSelection or null; null yields the empty
      // display with state 19.
      setMXMLSelection((MXMLSelection) myMXMLModel.getSelectionProvider()
          .getSelection());
    }
  }

  /**
   * Set the new selected component.
   */
  private void setDisplayComponent(ComponentItem inComponent,
      ArrayList inComponentList) {
    // Notify listeners display is about to change
    Iterator iter = myListeners.iterator();
    // Listeners hear displayComponentAboutToChange while the old component and list are still in
    // place.
    while (iter.hasNext()) {
      ((IPropertiesModelListener) iter.next()).displayComponentAboutToChange();
    }

    // Change display
    myDisplayComponent = inComponent;

    // A null list is replaced by an empty one so myComponentList is never null for the size and
    // iteration calls elsewhere.
    myComponentList = inComponentList;
    if (myComponentList == null) {
      myComponentList = new ArrayList();
    }

    // Notify listeners display changed
    iter = ((ArrayList) myListeners.clone()).iterator();
    while (iter.hasNext()) {
      ((IPropertiesModelListener) iter.next()).displayComponentChanged();
    }
  }

  /**
   * Set the new display state for the model.
   */
  private void setDisplayState(int inState) {
    // No notification is sent when the state is unchanged; otherwise listeners get the old and new
    // values.
    if (inState == myDisplayState) {
      return;
    }

    int oldState = myDisplayState;
    myDisplayState = inState;

    // Fire observers
    Iterator iter = ((ArrayList) myListeners.clone()).iterator();
    while (iter.hasNext()) {
      ((IPropertiesModelListener) iter.next()).displayStateChanged(oldState,
          myDisplayState);
    }
  }

  /**
   * Returns null when there is no MXML editor or its input is not path based; activeEditorChanged
   * then skips the model data and project checks.
   */
  private IPath getMXMLEditorPath() {
    IPath editorPath = null;

    if (myMXMLEditor != null) {
      IEditorInput theEditorInput = myMXMLEditor.getEditorInput();
      if (theEditorInput instanceof IPathEditorInput) {
        editorPath = ((IPathEditorInput) theEditorInput).getPath();
      }
    }

    return editorPath;
  }

  /**
   * {@inheritDoc}
   */
  public String getCommonBaseClass() {
    // Only display base class for multi-selection
    if (myComponentList.size() > 1) {
      // Only for two or more components; the common base class is searched under the code model
      // lock, giving its qualified name or null.
      IComponentInstance[] items = new IComponentInstance[myComponentList
          .size()];
      myComponentList.toArray(items);

      synchronized (CMFactory.getLockObject()) {
        IClass commonBase = Components.findCommonBaseClass(items);
        return commonBase != null ? commonBase.getQualifiedName() : null;
      }
    }

    return null;
  }

  /**
   * {@inheritDoc}
   */
  public String[] getClassNames() {
    // One UI name per listed component, in list order; an empty array when nothing is displayed.
    String[] retVal = new String[myComponentList.size()];
    for (int i = 0; i < myComponentList.size(); i++) {
      IComponentInstance component = (IComponentInstance) myComponentList
          .get(i);
      retVal[i] = component.getNameForUI();
    }

    return retVal;
  }
}
