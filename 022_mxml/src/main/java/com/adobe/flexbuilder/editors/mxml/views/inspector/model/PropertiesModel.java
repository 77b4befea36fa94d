/*
 * Turns the active MXML editor's design-model selection into what the properties inspector shows,
 * and writes inspector edits back into that model. The inner listener reacts to selection,
 * view-state and model-change events. Selection events and full rebuilds go through setSelection,
 * which replaces the component list, constraints model and displayed item together. Smaller model
 * changes update attribute rows in place. setDisplayAttribute applies one value to every selected
 * component inside an edit batch. The StyleNotifier singleton is told after each rebuild and each
 * model change so style rows match the current selection.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.model;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editors.common.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editors.common.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editors.common.ui.pi.model.PISelection;
import com.adobe.flexbuilder.editors.common.ui.pi.model.PropertiesModelBase;
import com.adobe.flexbuilder.editors.common.ui.pi.model.PropertiesModelBase.ModelListenerBase;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.design.MXMLDesignEditor;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;
import com.adobe.flexbuilder.editors.mxml.views.inspector.PropertiesManager;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel.IStateChangeListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * The model for the properties inspector.
 */
public class PropertiesModel extends PropertiesModelBase implements IMXMLPropertiesModel {

    /**
     * Set only by activeEditorChanged through a cast; modelChanged, setSelection and
     * getDefaultValue dereference it without a null check.
     */
    private MXMLEditor myMXMLEditor;
    /**
     * Holds the item only for a valid single selection; the multi-selection branch of setSelection
     * leaves it null. It drives the "same item" shortcut in setSelection, so clearing it forces
     * the next rebuild.
     */
    private IDesignItem mySelectedItem;
    /**
     * Replaced as a whole in setSelection, never edited in place. It holds IComponentInstance
     * objects only when the display state is 48 and is empty in every other state.
     */
    private ArrayList myComponentList = new ArrayList();
    /**
     * Rebuilt for each new displayed selection and set to null whenever nothing is displayed, so
     * callers must handle null.
     */
    private ConstraintsModel myConstraintsModel;
    
    /**
     * Joins the base model listener with the design model's selection provider and, for stateful
     * MXML models, its view-state notifications, so all three event kinds reach this model.
     */
    private class MXMLModelListener extends ModelListenerBase implements IStateChangeListener, ISelectionChangedListener {
        
        /**
         * Set when a changed property can affect layout constraints; it makes modelChanged
         * revalidate the constraints model after all items of the event are handled.
         */
        private boolean myUpdateConstraints;
        
        private MXMLModelListener() {
            super();
        }

        /**
         * Base registration comes first, then selection and state listeners; a null model only
         * gets the base call.
         */
        public void startListening(IDesignModel inModel) {
            super.startListening(inModel);
            if (inModel != null) {
                inModel.getSelectionProvider().addSelectionChangedListener(this);
                if (inModel instanceof IStatefulMXMLModel) {
                    ((IStatefulMXMLModel) inModel).addStateChangeListener(this);
                }
            }
        }
        
        /**
         * Unregisters in the reverse order of startListening, then has the StyleNotifier release
         * its cached style state.
         */
        public void stopListening(IDesignModel inModel) {
            if (inModel != null) {
                if (inModel instanceof IStatefulMXMLModel) {
                    ((IStatefulMXMLModel) inModel).removeStateChangeListener(this);
                }
                inModel.getSelectionProvider().removeSelectionChangedListener(this);
            }
            super.stopListening(inModel);
            StyleNotifier.getInstance().cleanup();
        }
        
        /**
         * Each changed item inside the selection is checked in turn. Only event types 1 to 3 on an
         * IProperty are handled in place; any other item makes the whole selection rebuild and
         * returns at once, so later items in the same event are not looked at.
         */
        public void modelChanged(DesignModelEvent event) {
            if (!checkProject()) {
                return;
            }
            // Runs before the items are examined, so style rows are refreshed even when the method
            // returns early.
            StyleNotifier.getInstance().doNotify(myMXMLEditor.getMXMLModel(), PropertiesModel.this);
            DesignModelEvent.ItemEvent[] changedItems = event.getItems();
            IProperty changedProperty;
            AttributeItem changedAttr;
            Object commonValue;
            String value;
            // A set, so an attribute changed on several selected components gets its common value
            // computed only once.
            HashSet changedProperties = new HashSet();
            for (int i = 0; i < changedItems.length; i++) {
                if (isInSelection(changedItems[i].item)) {
                    // Only event types 1, 2 and 3 on properties are handled in place; 2 is a removal.
                    if (changedItems[i].type == 3 || changedItems[i].type == 2 || changedItems[i].type == 1) {
                        if (!(changedItems[i].item instanceof IProperty)) {
                            refreshUI();
                            return;
                        }
                    } else {
                        refreshUI();
                        return;
                    }
                    changedProperty = (IProperty) changedItems[i].item;
                    // A changed style name affects every style, so rebuild everything.
                    if (changedProperty.getName().getName().equals("styleName")) {
                        refreshUI();
                        return;
                    }
                    if (ConstraintsModel.attributeAffectsContraints(changedProperty.getName().getName())) {
                        myUpdateConstraints = true;
                    }
                    // Single selection writes the property value straight into the row. For
                    // example, a removed "width" (type 2) sets the width row to "", while a set
                    // "width" copies the property's new string value.
                    if (myComponentList.size() == 1) {
                        value = ""; //$NON-NLS-1$
                        changedAttr = getAttributeByName(changedProperty.getName().getName());
                        if (changedItems[i].type != 2) {
                            value = changedProperty.getStringValue();
                        }
                        if (changedAttr != null) {
                            changeAttributeValue(changedAttr, value);
                        }
                    } else {
                        // With several components the value shown must be shared by all of them,
                        // so only the name is kept here and the value is resolved after the loop.
                        changedProperties.add(changedItems[i].item.getName().getName());
                    }
                }
            }
            Iterator attrIter = changedProperties.iterator();
            String tagName;
            while (attrIter.hasNext()) {
                tagName = (String) attrIter.next();
                // The common value is computed across all selected components; the row is updated
                // only when that result is a String.
                commonValue = Components.getCommonAttributeValue(myComponentList.toArray(), tagName);
                if (commonValue instanceof String) {
                    changedAttr = getAttributeByName(tagName);
                    if (changedAttr != null) {
                        changeAttributeValue(changedAttr, (String) commonValue);
                    }
                }
            }
            
            // Needs to be done after all changes have gone through.
            if (myUpdateConstraints && myConstraintsModel != null) {
                // Returns the attributes whose values changed during revalidation, and these are
                // passed on so their rows redraw.
                ArrayList changedAttrs = myConstraintsModel.updateAndValidateValues();
                attributesChanged(changedAttrs);
            }
        }

        /**
         * Clearing mySelectedItem defeats the same-item shortcut in setSelection, so even an
         * unchanged single selection is rebuilt from the provider's current selection.
         */
        private void refreshUI() {
            mySelectedItem = null;
            updateSelection();
        }
        
        /**
         * True when the item is a selected component or one of its descendants. It is also true
         * when the item's parent is the component, or the item has no parent, and the component's
         * tag information declares an attribute of that name. For a parentless item this counts
         * only when the component has no child property of that name.
         */
        private boolean isInSelection(IDesignItem inItem) {
            
            for (int i = 0; i < myComponentList.size(); i++) {
                IComponentInstance theComponent = (IComponentInstance) myComponentList.get(i);
                if (theComponent == inItem || theComponent.isAncestorOf(inItem)) {
                    return true;
                }
                if (inItem.getParentItem() == theComponent || inItem.getParentItem() == null) {
                    // Tag information comes from the code model, so it is read under the shared
                    // code-model lock.
                    synchronized (CMFactory.getLockObject()) {
                        if (theComponent.getTagInformation().getTagAttribute(inItem.getName().getName()) != null) {
                            if (inItem.getParentItem() != null) {
                                return true;
                            } else if (theComponent.getChildProperty(inItem.getName().getName()) == null) {
                                return true;
                            }
                        }
                    }
                }
            }
            
            return false;
        }
        
        /**
         * Any selection that is not a DesignModelSelection is treated as null, which clears the
         * inspector.
         */
        public void selectionChanged(SelectionChangedEvent event) {
            if (!checkProject()) {
                return;
            }
            ISelection theSelection = event.getSelection();
            setSelection((theSelection instanceof DesignModelSelection) ? (DesignModelSelection) theSelection : null);
        }
        
        /**
         * Rebuilds when either state is null or the two differ; a repeated non-null state leaves
         * the display alone.
         */
        public void stateChanged(IStatefulComponentInstance inComponent, String oldState) {
            if (!checkProject()) {
                return;
            }
            if (oldState == null || inComponent.getViewedState() == null || !oldState.equals(inComponent.getViewedState())) {
                // Until we have a way to check if our component is still valid we just clear the model.
                mySelectedItem = null;
                updateSelection();
            }
        }
        
        /**
         * Without a code-model project the display switches to state 4, and every listener
         * callback stops at this check.
         */
        private boolean checkProject() {
            if (getProject() == null) {
                // 4: no project
                setDisplayState(4);
                return false;
            }
            return true;
        }
        
    }

    public PropertiesModel() {
        // The listener is stored in the field inherited from the base class.
        myModelListener = new MXMLModelListener();
    }

    public void dispose() {
        // The listener is disposed before the base class tears down.
        myModelListener.dispose();
        super.dispose();
    }
    
    protected void activeEditorChanged(IEditorPart inActiveEditor) {
        // A non-null editor that is not an MXMLEditor throws ClassCastException here. The field is
        // assigned before the base call so it is already current for anything that call triggers.
        myMXMLEditor = (MXMLEditor) inActiveEditor;
        super.activeEditorChanged(inActiveEditor);
    }

    public int getDisplayItemCount() {
        // Zero whenever the display state is not 48, because setSelection leaves the list empty in
        // that case.
        return myComponentList.size();
    }

    public MXMLEditor getMXMLEditor() {
        return myMXMLEditor;
    }
    
    public CodeAndDesignEditor getEditor() {
        // The same editor as getMXMLEditor, typed for the shared inspector code.
        return myMXMLEditor;
    }

    public ConstraintsModel getConstraintsModel() {
        return myConstraintsModel;
    }
    
    public IDesignItem getMySelectedItem() {
        return mySelectedItem;
    }
    
    /**
     * Returns 0 on success, 1 on failure and 2 when the user was told that a cleared value was kept.
     */
    public int setDisplayAttribute(IAttributeHolder inAttribute, String inValue) {
        // Returns 1 with no model or when the holder carries no attribute; nothing is changed in
        // those cases.
        if (myModel == null) {
            return 1;
        }
        AttributeItem theAttribute = inAttribute.getAttribute();
        if (theAttribute == null) {
            return 1;
        }
        // All components' changes share one edit batch, and endEditBatch runs in finally so the
        // batch is closed even when the change fails.
        myModel.beginEditBatch();
        boolean changeSucceeded = true;
        int result = 0;
        try {
            applyChange(theAttribute, inValue);
        } catch (ModelEditException inException) {
            changeSucceeded = false;
            // A read-only refusal is not logged, but it still returns 1 like any other failure.
            if (!inException.isReadOnly()) {
                MXMLPlugin.log(inException.getReason(), inException);
            }
        } finally {
            myModel.endEditBatch();
        }
        
        // If the user set the value to null, let's make sure this isn't overriding a parent property.
        if (inValue == null || inValue.length() == 0) {
            IComponentInstance component;
            String newValue;
            // Runs after the removal. A component that still reports the property gets result 2
            // and its filtered value is shown in a dialog, once per such component; for example,
            // two such components show two dialogs.
            for (int i = 0; i < myComponentList.size(); i++) {
                component = (IComponentInstance) myComponentList.get(i);
                if (component.getProperty(theAttribute.getTagName()) != null) {
                	// Be sure to use the filtered property for PPK property
                	result = 2;
                    newValue = component.getFilteredPropertyStringValue(theAttribute.getTagName());
                    PropertiesManager.showAttributeClearedDialog(inAttribute.getAttribute().getTagName(), newValue);
                }
            }
        }
        // Failure takes precedence over 2, although any cleared-value dialogs have already been
        // shown.
        if (!changeSucceeded) {
            return 1;
        }
        
        return result;
    }
    
    /**
     * An empty or null value removes the property from each component that has it; any other value
     * is set on every component. The first exception stops the loop, so components earlier in the
     * list may already be changed inside the open batch.
     */
    private void applyChange(AttributeItem theAttribute, String inValue) throws ModelEditException {
        IComponentInstance component;
        IProperty theProperty;
        for (int i = 0; i < myComponentList.size(); i++) {
            component = (IComponentInstance) myComponentList.get(i);
            if (inValue == null || inValue.length() == 0) {
                theProperty = component.getProperty(theAttribute.getTagName());
                if (theProperty != null) {
                    theProperty.remove();
                }
            } else {
                component.setProperty(theAttribute.getTagName(), inValue);
            }
        }
    }
    
    /**
     * See if there is a default value for this tag.
     * 
     * @param inAttribute the tag to get a value for.
     * @return the default value.
     */
    public String getDefaultValue(AttributeItem inAttribute) {
        // Read before the attribute check, so myMXMLEditor must be set even when the attribute is
        // null.
        MXMLDesignEditor designEditor = myMXMLEditor.getDesignEditor();
        if (inAttribute == null) {
            return null;
        }

        String attributeName = inAttribute.getTagName();
        synchronized (CMFactory.getLockObject()) {
            // Prefers the project of the active workbench page and falls back to the globally
            // active one; without a project or an active MXML document the result is "".
            IProject project = EditorUtility.getActiveCodeModelProject(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), false);
            if (project == null) {
                project = EditorUtility.getActiveCodeModelProject(false);
            }
            if (project != null) {
                IFlexDocument activeDocument = EditorUtility.getActiveDocument();
                if (activeDocument instanceof MXMLDocument) {
                    String tagName = ""; //$NON-NLS-1$
                    // A single selection looks up tag information by its display class name.
                    // Multiple selections first check the common base class for a public
                    // non-static variable of that name before the tag lookup.
                    if (getDisplayItemCount() == 1) {
                        tagName = getDisplayClassName();
                    } else {
                        IClassNameIndex classNameIndex = (IClassNameIndex) project.getIndex("className"); //$NON-NLS-1$
                        IClass name = classNameIndex.getByQualifiedName(getCommonBaseClass());
                        if (name != null) {
                            ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.VARIABLES, ASDefinitionFilter.SearchScopeValue.ALL_SCOPES, ASDefinitionFilter.AccessValue.PUBLIC, (IASNode) name);
                            filter.setExcludedModifier("static"); //$NON-NLS-1$
                            IDefinition byName = name.getMemberByName(attributeName, filter);
                            if (byName == null && designEditor != null && mySelectedItem != null && mySelectedItem instanceof IComponentInstance) {
                                String styleDefault = designEditor.getItemStyle((IComponentInstance) mySelectedItem, attributeName);
                                return filterItemStyle(styleDefault);
                            }
                        }
                    }

                    ITagInformationIndex tagInfo = (ITagInformationIndex) project.getIndex("tagInfo"); //$NON-NLS-1$
                    ITagInformation information = tagInfo.getTagInformation(tagName, (MXMLDocument) activeDocument);
                    if (information != null) {
                        ITagAttribute tagAttribute = information.getTagAttribute(attributeName);
                        // Only a style attribute that is not also inspectable takes its default
                        // from the design editor's computed style for the selected item.
                        if (!(tagAttribute instanceof ITagInspectableAttribute) && tagAttribute instanceof ITagStyleAttribute) {
                            if (designEditor != null && mySelectedItem != null && mySelectedItem instanceof IComponentInstance) {
                                String styleDefault = designEditor.getItemStyle((IComponentInstance) mySelectedItem, attributeName);
                                return filterItemStyle(styleDefault);
                            }
                        }
                    }
                }
            }
            return ""; //$NON-NLS-1$
        }
    }
    
    /**
     * The style strings "undefined" and "null" are shown as an empty field; any other string
     * passes through unchanged.
     */
    private String filterItemStyle(String itemStyle) {
        if (itemStyle.equals("undefined") || itemStyle.equals("null")) {
            return ""; //$NON-NLS-1$
        }
        return itemStyle;
    }
    
    // 19: no selection, 17: invalid item, 18: not a visual component, 48: visual component
    private int determineSelectionState(IDesignItem inItem) {
        // For example, a valid component instance that is not visual returns 18, and a visual one
        // returns 48.
        if (inItem == null) {
            return 19;
        } else if (!inItem.isValid()) {
            return 17;
        } else if (!(inItem instanceof IComponentInstance)) {
            return 18;
        } else {
            IComponentInstance compInst = (IComponentInstance)inItem;
            if (!compInst.isVisual()) {
            	return 18;
            }
        }
        return 48;
    }
    
    /**
     * The first item that is not 48 decides the result, and the remaining items are not checked.
     * An empty array stays 48.
     */
    private int determineMultiSelectionState(Object[] inSelectedItems) {
        int selectionState = 48;
        for (int i = 0; i < inSelectedItems.length; i++) {
            selectionState = determineSelectionState((IDesignItem) inSelectedItems[i]);
            if (selectionState != 48) {
                break;
            }
        }
        return selectionState;
    }
    
    /**
     * Builds the new list, constraints model and display item in locals and swaps them in only at
     * the end. A selection that is identical to the current one returns before any notification.
     */
    protected void setSelection(DesignModelSelection inSelection) {
        PISelection displayComponent = null;
        ArrayList componentList = new ArrayList();
        IDesignItem selectedItem = null;
        int selectionState = 19;
        if (inSelection == null || inSelection.isEmpty()) {
            // Nothing selected.
        } else if (inSelection.size() > 1) {
            Object[] selectedItems = inSelection.toArray();
            selectionState = determineMultiSelectionState(selectedItems);
            if (selectionState == 48) {
                // The multi-selection shortcut compares membership only, so the same items in a
                // different order count as unchanged.
                if (sameAsComponentList(selectedItems)) {
                    return;
                }
                for (int i = 0; i < selectedItems.length; i++) {
                    componentList.add(selectedItems[i]);
                }
                myConstraintsModel = ConstraintsModel.create(selectedItems, myMXMLEditor.getDesignEditor());
                displayComponent = Components.createMultiComponentItem(this, selectedItems);
            }
        } else {
            selectedItem = (IDesignItem) inSelection.getFirstElement();
            selectionState = determineSelectionState(selectedItem);
            if (selectionState == 48) {
                // Compares identity; refreshUI and stateChanged null the field so this shortcut
                // cannot block their rebuilds.
                if (mySelectedItem == selectedItem) {
                    return;
                }
                componentList.add(selectedItem);
                myConstraintsModel = ConstraintsModel.create((IComponentInstance) selectedItem, myMXMLEditor.getDesignEditor());
                displayComponent = Components.createComponentItem(this, (IComponentInstance) selectedItem);
            }
        }
        if (displayComponent == null) {
            // Covers every state other than 48, so a stale constraints model never outlives its
            // selection.
            myConstraintsModel = null;
        }
        
        // Listeners are told before the fields change, so they still see the old selection, and
        // again after the new state is set.
        notifySelectionAboutToChange();
        mySelectedItem = selectedItem;
        mySelection = displayComponent;
        myComponentList = componentList;
        setDisplayState(selectionState);
        notifySelectionChanged();
        // Style rows are refreshed last, once the new component list is in place.
        StyleNotifier.getInstance().doNotify(myMXMLEditor.getMXMLModel(), this);
    }

    protected void updateSelection() {
        // Requires myModel to be set, and its provider's selection must be a DesignModelSelection
        // or null, or the cast throws.
        setSelection((DesignModelSelection) myModel.getSelectionProvider().getSelection());
    }
    
    protected void clearSelection() {
        setSelection(null);
    }
    
    private boolean sameAsComponentList(Object[] inItems) {
        // Different sizes fail at once; otherwise every new item must already be in the list. For
        // example, [A, B] against a stored [B, A] is the same.
        if (myComponentList.size() != inItems.length) {
            return false;
        }
        for (int i = 0; i < inItems.length; i++) {
            if (!myComponentList.contains(inItems[i])) {
                return false;
            }
        }
        return true;
    }

    public String getCommonBaseClass() {
        // Null when nothing is selected, when there is no project, or when no common base class is
        // found; the search runs under the code-model lock.
        if (myComponentList.size() > 0) {
            IComponentInstance[] items = new IComponentInstance[myComponentList.size()];
            myComponentList.toArray(items);
            if (getProject() != null) {
                synchronized (CMFactory.getLockObject()) {
                    IClass commonBase = Components.findCommonBaseClass(items, this);
                    return commonBase != null ? commonBase.getQualifiedName() : null;
                }
            }
        }
        return null;
    }
    
    public String[] getClassNames() {
        // Names are in component-list order, so index i names the i-th selected component.
        String[] retVal = new String[myComponentList.size()];
        for (int i = 0; i < myComponentList.size(); i++) {
            retVal[i] = ((IComponentInstance) myComponentList.get(i)).getNameForUI();
        }
        return retVal;
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.mxml.views.inspector.model.IMXMLPropertiesModel#wrapInEmbed(java.lang.String)
     */
    public String wrapInEmbed(String path) {
        // Produces "@Embed(source='" followed by getEmbedPath(path) and "')"; the path is not
        // escaped, so quotes in it end up in the output as they are.
        return new StringBuffer("@Embed(source='").append(getEmbedPath(path)).append("')").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.mxml.views.inspector.model.IMXMLPropertiesModel#wrapInEmbed(java.lang.String, java.lang.String)
     */
    public String wrapInEmbed(String path, String symbol) {
        // A path ending in ".swc" (checked case-sensitively) ignores the path and yields
        // "@ClassReference('Sym')" for symbol Sym. Any other path yields "@Embed(source='…',
        // symbol='Sym')".
        if (path.endsWith(".swc")) { //$NON-NLS-1$
            return new StringBuffer("@ClassReference('").append(symbol).append("')").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else {
            return new StringBuffer("@Embed(source='").append(getEmbedPath(path)).append("', symbol='").append(symbol).append("')").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        }
    }
}
