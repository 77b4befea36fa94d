/*
 * Handles a new skinClass value for Spark FormItems in the active MXML design editor by turning it
 * into Style rules keyed to each parent Form's id. The entry methods read the design selection,
 * group the selected FormItems by their parent Form, and then apply the skin silently, ask the
 * user through a three-option dialog, or report the change as unhandled so the caller applies it
 * itself. Applying a skin clears skinClass attributes on the Form's FormItem and FormHeading
 * children, gives the Form an id if it has none, deletes earlier skinClass rules for that id, and
 * writes new rules into the document's first Style block. Two static flags, shared by every call,
 * stop nested change notifications and changes made while the dialog is open from starting the
 * process again. getCommonSkinClass reads back the skin that all FormItems of a Form share.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStylePropertyPrivate;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.IStyleSelector;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.StyleRule;
import com.adobe.flexbuilder.designmodel.StyleSelector;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CommonMessages;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.mxml.editor.MXMLSkinUtils;
import com.adobe.flexbuilder.mxml.editor.design.IMXMLDesignViewController;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.MXMLStyleRule;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class SparkFormItemSkinClassHandler {
	
	/**
	 * Re-entry guard that both entry methods set for the length of their work. Because the flag is
	 * static, it is shared by every editor instance.
	 */
	static private boolean isInSkinHandling =false;
	
	/**
	 * True only while the confirmation dialog is open. The first entry method checks it so that
	 * skin changes fired during the dialog are reported as handled and ignored.
	 */
	static private boolean dialogVisible =false;
	
	/**
	 * Handle Spark FormItem Skin change.
	 * 
	 * @param newSkinClassValue
	 */
	public static  boolean handleSparkFormItemSkinClassChange(String newSkinClassValue){
		
		// Returning true on re-entry makes the caller treat the nested notification as already
		// handled, so the skin is not applied a second time.
		if( isInSkinHandling || dialogVisible){
		    return true;
		}
		isInSkinHandling = true;
		boolean internallyHandled =false;
		try {
		IFlexEditor editor = EditorUtility.getActiveEditor();
		IMXMLDesignViewController controller = null;
		// Work happens only when the active editor is an MXMLEditor showing its design page. In
		// any other editor the method returns false and the caller handles the change.
		if( editor instanceof MXMLEditor && ((MXMLEditor)editor).getActiveEditor() instanceof MXMLDesignEditor){
			controller = ((MXMLDesignEditor)((MXMLEditor)editor).getActiveEditor()).getController();
			MXMLDesignEditor designEditor = ((MXMLEditor)editor).getDesignEditor();
			if( designEditor != null){
				IDesignModel designModel = designEditor.getDesignModel();
				DesignModelSelection selection = designModel.getSelectionProvider().getSelection();
				List<IMXMLItem> selectedItems = selection.getMXMLItems();
				// Passes true for siblingsCheckNeeded, so the unselected FormItems of each Form
				// are compared against the new skin before anything is changed.
				internallyHandled = handleSparkFormItemSkinClassChange(newSkinClassValue, selectedItems, controller, true);
			}
		}
		} finally {
		// Cleared in finally so an exception cannot leave the guard set, which would block every
		// later change.
		isInSkinHandling = false;
		}
		return internallyHandled;		
	}
	
	/**
	 * Handle Spark FormItem Skin change when the selected element is Spark Form.
	 * 
	 * @param newSkinClassValue
	 * @return true if the change was applied to the selected forms
	 */
	public static  boolean handleSparkFormItemSkinClassChangeOnSparkForm(String newSkinClassValue){
		
		// Unlike the first entry method, this one does not check dialogVisible. It assumes the
		// selected items are Forms rather than FormItems.
		if( isInSkinHandling) {
		    return true;
		}
		isInSkinHandling = true;
		boolean returnStatus =false;
		try {
		IFlexEditor editor = EditorUtility.getActiveEditor();				
		if( editor instanceof MXMLEditor && ((MXMLEditor)editor).getActiveEditor() instanceof MXMLDesignEditor){
			MXMLDesignEditor designEditor = ((MXMLEditor)editor).getDesignEditor();			
			if( designEditor != null){
				IDesignModel designModel = designEditor.getDesignModel();
				DesignModelSelection selection = designModel.getSelectionProvider().getSelection();
				List<IMXMLItem> selectedItems = selection.getMXMLItems();
				handleSparkFormItemSkinClassChangeInSparkForm(newSkinClassValue, selectedItems);
				// The method reports true once a design editor is found, even if applying the skin
				// failed, because that failure is only printed further down.
				returnStatus = true;
			}
			
		}
		} finally {
		isInSkinHandling = false;
		}
		return returnStatus;
	}
	
	
	/**
	 * The list is applied with removeExistingClassValues set to true. A ModelEditException is
	 * printed and swallowed, so the caller never learns of the failure.
	 */
	private static  void handleSparkFormItemSkinClassChangeInSparkForm(String newSkinClassValue, List<IMXMLItem> consideredSparkForms){
		
		try {				
			applyNewSkinToAllFormItems(consideredSparkForms, newSkinClassValue, true);
		} catch (ModelEditException e) {			
			e.printStackTrace();
		}			
	}
	
	
	/**
	 * Main handler.
	 * 
	 * @param newSkinClassValue
	 * @param selectedItems
	 * @param controller
	 * @param siblingsCheckNeeded
	 * @return true if the change was handled here
	 */
	public static  boolean handleSparkFormItemSkinClassChange(String newSkinClassValue, List<IMXMLItem> selectedItems, IMXMLDesignViewController controller, boolean siblingsCheckNeeded){
		
		boolean nonSparkFormItemSelected = false;
		boolean internallyHandled = false;
		// Keeps only selected FormItems that have a Form ancestor within three levels. If nothing
		// qualifies, the method returns false and the caller applies the skin to the selection
		// itself.
		List<IMXMLItem> sparkFormItems = getAllSparkFormItemsWithInSparkForm(selectedItems);
		
		if( sparkFormItems == null || sparkFormItems.size() == 0) {
		    return internallyHandled;
		}
			
		if( sparkFormItems.size() != selectedItems.size()) {
		    nonSparkFormItemSelected = true;
		}
		
		
		List<IMXMLItem> consideredSparkForms = new ArrayList<IMXMLItem>();
		List<IMXMLItem> allFormItemsSelectedForms =new ArrayList<IMXMLItem>();
		int sparkFormItemCount = sparkFormItems.size();		
		boolean specialHandlingNeeded = false;		
		// Each parent Form is processed once, however many of its FormItems are selected.
		// consideredSparkForms records every Form that has been seen.
		for( int index=0; index != sparkFormItemCount; ++index){
			IMXMLItem currentSparkFormItem = sparkFormItems.get(index);
			IMXMLItem currentSparkForm = getParentSparkForm(currentSparkFormItem);				
			if( currentSparkForm != null &&
					consideredSparkForms.indexOf(currentSparkForm)==-1
					){
		
				consideredSparkForms.add(currentSparkForm);
				List<IMXMLItem> selectedSparkFormItems = getSelectedSparkFormItems(currentSparkForm, sparkFormItems);
				if( siblingsCheckNeeded){
					assert( controller != null);
					// If an unselected sibling has a different skin, the new value would leave the
					// Form mixed, so the user must choose. Example: a Form holds A, B and C, A and
					// B are selected, and C already uses the new skin. In that case no dialog is
					// needed. If C uses another skin, the dialog is shown.
					boolean sameClass = checkWhtherAllItemsWillHaveSameSkinAfterChange(selectedSparkFormItems, currentSparkForm, newSkinClassValue, controller);
					if( !sameClass){
						specialHandlingNeeded = true;
						continue;
					}
					
					// A Form that is consistent but only partly selected goes into neither list.
					// Example: A and B are selected and C already matches. Nothing is applied
					// here, and the method returns false unless another Form triggers work.
					if( isAllItemsSelected(selectedSparkFormItems, currentSparkForm)){
						allFormItemsSelectedForms.add(currentSparkForm);
					}
				}
				else{
					// Without the sibling check, every Form with a selected FormItem leads to the
					// dialog.
					specialHandlingNeeded = true;
				}				
			}					
		}
		
        /**
		 * If all formItems across the forms will have the same skin, apply the
		 * skin silently to the forms whose formItems are all selected.
		 */
		if (specialHandlingNeeded == false){
			// Only Forms whose FormItems were all selected are rewritten. internallyHandled
			// becomes true only when that rewrite throws no ModelEditException.
			if (allFormItemsSelectedForms.size() != 0) {
				try {
					applyNewSkinToAllFormItems(allFormItemsSelectedForms,
							newSkinClassValue, true);
					internallyHandled = true;
				} catch (ModelEditException e) {
					GlobalLog.log(e.getLocalizedMessage(), e);
				}
			}
		}
		
		/**
		 * Otherwise ask the user: option 0 applies the skin to all formItems of
		 * the affected forms, option 1 leaves the change unhandled here and
		 * option 2 marks it as handled without changing anything.
		 */
		if( specialHandlingNeeded){
			// Set before the dialog opens so that property changes fired while it is modal return
			// early from the first entry method.
			dialogVisible = true;
			try {
			MessageDialog optionDialog = new MessageDialog(Display.getCurrent().getActiveShell(), Messages.getString("SkinProperty.sparkFormItemSkinChange.Title"), null, //$NON-NLS-1$
					Messages.format("SkinProperty.sparkFormItemSkinChange.NewSkinValueMessage", newSkinClassValue), //$NON-NLS-1$
					MessageDialog.WARNING,
					new String[]{Messages.getString("SkinProperty.sparkFormItemSkinChange.Option1"),
							Messages.getString("SkinProperty.sparkFormItemSkinChange.Option2"), 
							Messages.getString("SkinProperty.sparkFormItemSkinChange.Option3")}, 
							0);
			int result =optionDialog.open();
			if( result == 0){
				try {				
					applyNewSkinToAllFormItems(consideredSparkForms, newSkinClassValue, true);
				} catch (ModelEditException e) {
					GlobalLog.log(e.getLocalizedMessage(), e);
				}
				// The change counts as handled even if the rewrite threw, because the exception is
				// only logged.
				internallyHandled =true;
			}
			else if( result ==1){
				// Any result other than 0, 1 or 2 also leaves internallyHandled false, because the
				// silent-apply block above did not run.
				internallyHandled =false;
			}
			else if( result ==2){
				internallyHandled =true;
			}		
			} finally {
			// Reset in finally so that an exception from the dialog cannot block later changes.
			dialogVisible =false;
			}
		}
			
		return internallyHandled;
	}

	
	/**
	 * The Form's children are read from its mxmlContentFactory Array. A null child list counts as
	 * zero children.
	 */
	private static boolean isAllItemsSelected(List<IMXMLItem> selectedSparkFormItems, IMXMLItem sparkformObj){
		
		List<? extends IMXMLItem> children = getSparkFormChildren(sparkformObj);
		int childCount = children == null? 0: children.size();
		if( selectedSparkFormItems == null && childCount == 0) {
		    return true;
		}

        // This shortcut compares the raw child count, which includes non-FormItem children such as
        // FormHeading, with the number of selected FormItems.
        if( selectedSparkFormItems  != null && childCount == selectedSparkFormItems.size()) {
            return true;
        }

		boolean nonSelecteditemFound = false;
		// The loop stops at the first FormItem child missing from the selection. Children that are
		// not FormItems are ignored.
		for( int index =0; index !=childCount && nonSelecteditemFound ==false; ++index){
			IMXMLItem child = children.get(index);
			if( child.isInstanceOf("spark.components.FormItem")){
				if( selectedSparkFormItems.indexOf(child)==-1) {
					nonSelecteditemFound =true;
				}
			}	
		}
		return !nonSelecteditemFound;		
	}
	
	
	/**
	 * Compares each item's parent Form with equals. The result is a new list, empty when no item
	 * belongs to sparkForm, and never null.
	 */
	private static List<IMXMLItem> getSelectedSparkFormItems(IMXMLItem sparkForm, List<IMXMLItem> completeSparkFormItemsList){
		
		List<IMXMLItem> result = new ArrayList<IMXMLItem>();
		int count = completeSparkFormItemsList.size();
		for( int index=0; index != count; ++index){
			IMXMLItem sparkFormItem = completeSparkFormItemsList.get(index);
			IMXMLItem parentFormItem = getParentSparkForm(sparkFormItem);
			if( parentFormItem != null){
				if( parentFormItem.equals(sparkForm)) {
					result.add(sparkFormItem);
				}
			}
		}		
		return result;
	}
	
	
	/**
	 * Returns an empty list rather than null when the selection has no qualifying FormItems.
	 */
	private static List<IMXMLItem> getAllSparkFormItemsWithInSparkForm(List<IMXMLItem> selectedItems){
		
		List<IMXMLItem> result = new ArrayList<IMXMLItem>();
		int count = selectedItems.size();
		for( int index =0; index != count; ++index){
			IMXMLItem selecteditem = selectedItems.get(index);
			if( selecteditem.isInstanceOf("spark.components.FormItem")){
				IMXMLItem parentFormItem = getParentSparkForm(selecteditem);
				if( parentFormItem != null) {
					result.add(selecteditem);
				}
			}
		}
		return result;
	}

	
	/**
	 * Applies the given skin class to all formItems of the given Spark Form.
	 * 
	 * @param sparkForm
	 * @param newSkinClassValue
	 * @param removeExistingClassValues
	 */
	public static void applyNewSkinToAllFormItems(IMXMLItem sparkForm, String newSkinClassValue, boolean removeExistingClassValues){
		
		// Inline skinClass attributes on the children are removed first, so the skin comes only
		// from the style rules written next.
		if( removeExistingClassValues) {
		    removeSkinClassInfoOfAllFormItems(sparkForm);
		}
		String formId ="";
		try {
			// getFormId may generate an id and write it onto the Form, which changes the document.
			// If that fails, formId stays empty and the method returns without writing rules.
			formId = getFormId(sparkForm);
		} catch (ModelEditException e) {
			e.printStackTrace();
		}
		
		if( formId == null || formId.trim().length()==0) {
		    return;
		}

		/* CreateStyleBlock*/
		createStyleBlock(sparkForm.getModel(), formId, newSkinClassValue);		
	}
	
	
	/**
	 * Unlike the public overload, this version does not skip empty ids. A ModelEditException from
	 * getFormId propagates and stops the loop, leaving any later Forms unchanged.
	 */
	private static void applyNewSkinToAllFormItems(List<IMXMLItem> consideredSparkForms, String newSkinClassValue, boolean removeExistingClassValues) throws ModelEditException{
		
		int count = consideredSparkForms.size();		
		for( int index =0; index != count; ++index){
			IMXMLItem sparkForm = consideredSparkForms.get(index);
			if( removeExistingClassValues) {
			    removeSkinClassInfoOfAllFormItems(sparkForm);
			}
			String formId = getFormId(sparkForm);
			/* CreateStyleBlock*/
			createStyleBlock(sparkForm.getModel(), formId, newSkinClassValue);
		}
	}
	
	
	
	/**
	 * An id is required because the generated CSS selector addresses the Form as Form#id. A
	 * missing id is generated and stored on the item.
	 */
	private static String getFormId(IMXMLItem sparkformObj) throws ModelEditException{
		
		String requiredId = sparkformObj.getID();
		if( requiredId == null){
			requiredId = getAutoIncrementedID(sparkformObj.getModel(), "id", "form", sparkformObj);
		}
		return requiredId;		
	}
	
	
	private static String getAutoIncrementedID(IMXMLModel model,String attrName, String autoValuePrefix, IMXMLItem sparkformObj)
    throws ModelEditException
    {
        String defaultID = "";
        // For a stateful model, the numbered value is generated from its base model. Either way,
        // the result is set on the Form's tag before it is returned.
        if(model instanceof IStatefulMXMLModel)
        {
            IBaseMXMLModel bModel = ((IStatefulMXMLModel)model).getBaseModel();
            defaultID = bModel.generateAutoNumberedValue(attrName, autoValuePrefix);
        } else
        {
            defaultID = model.generateAutoNumberedValue(attrName, autoValuePrefix);
        }
        sparkformObj.setID(defaultID);
        return defaultID;
    }
	
	
	/**
	 * Starts at the item's parent and checks at most three ancestors for a spark Form. This covers
	 * a FormItem under the Array inside mxmlContentFactory. Returns null when no Form is found at
	 * that depth.
	 */
	private static IMXMLItem getParentSparkForm(IMXMLItem sparkFormItem){
		
		/* Walk up at most three levels.*/
		int level =2;
		IMXMLItem parent = sparkFormItem;		
		// Example: for FormItem, Array, mxmlContentFactory, Form, the steps reach the Array, then
		// the factory, then the Form while level goes 1, 0, -1. The loop stops at the Form or once
		// level drops below zero.
		do{
			parent = parent.getParent();
			--level;
		}while( parent != null && 
				parent.isInstanceOf("spark.components.Form") == false && level >=0);
		// The type is checked again because the loop can also end on a non-Form ancestor once
		// level runs out.
		return (parent != null && parent.isInstanceOf("spark.components.Form")) ? parent : null;
	}
	
	
	private static void removeSkinClassInfoOfAllFormItems(IMXMLItem sparkformObj) {
		
		IMXMLModel model = sparkformObj.getModel();
		// All attribute removals for this Form are grouped in one edit batch, so they are recorded
		// as a single model change.
		model.beginEditBatch();
		List<? extends IMXMLItem> formItems = getSparkFormChildren(sparkformObj);
		int childCount = formItems == null? 0:formItems.size();
		for(int index=0; index !=childCount; ++index){			
			IMXMLItem formItem = formItems.get(index);
			try{
				// FormHeading children lose their skinClass too, because createStyleBlock may
				// write a FormHeading rule for the same Form.
				if(formItem.isInstanceOf("spark.components.FormItem") || 
						formItem.isInstanceOf("spark.components.FormHeading") ){
					formItem.getTag().setAttribute("skinClass", null);			
				}
			}catch (ModelEditException e) {
				e.printStackTrace();
			}			
		}
		model.endEditBatch();
	}
		
	
	/**
	 * Only unselected FormItem children are compared, using the skin the controller reports as
	 * applied to each. A Form with no children yields true.
	 */
	private static boolean checkWhtherAllItemsWillHaveSameSkinAfterChange(List<IMXMLItem> selectedSparkFormItems, IMXMLItem sparkformObj, 
			String newClassValue, IMXMLDesignViewController controller){

		List<? extends IMXMLItem> children = getSparkFormChildren(sparkformObj);
		int childCount = children == null? 0: children.size();		
		boolean allSame = true;
		for( int index =0; index !=childCount && allSame==true; ++index){
			IMXMLItem child = children.get(index);
			if( child.isInstanceOf("spark.components.FormItem")){
				if( selectedSparkFormItems.indexOf(child)==-1){
					String currentElementSkinClass = MXMLSkinUtils.getAppliedSkin(child, controller);
					if(!currentElementSkinClass.equals(newClassValue)) {
					    allSame =false;
					}
				}
			}	
		}
		return allSame;		
	}
	
	
	/**
	 * Returns the children of the single Array under mxmlContentFactory, or null if the form has
	 * no such structure. Callers treat a null result as no children.
	 */
	private static List<? extends IMXMLItem> getSparkFormChildren(IMXMLItem sparkformObj){
		
		List<? extends IMXMLItem> children = sparkformObj.getChildren();
		int count = children == null? 0: children.size();
		for( int index=0; index !=count; ++index){
			IMXMLItem child = children.get(index);
			// The child is matched by the local part of its tag name only, not its namespace.
			if( child.getName().getName().equals("mxmlContentFactory")){
				List<? extends IMXMLItem> arrayChildren = child.getChildren();
				if(arrayChildren != null && arrayChildren.size()==1){
					if( arrayChildren.get(0).isInstanceOf(ITypeConstants.Array)) {
					    return arrayChildren.get(0).getChildren();
					}
				}
			}
		}
		return null;		
	}
	
	/**
	 * Every Style block under the root is scanned. analyseStyleBlock strips this Form's skinClass
	 * rules and always returns true, so any block left with no children is then removed.
	 */
	private static void deleteExistingStyleBlock(String formId, IBaseMXMLModel fMXMLModel)throws ModelEditException{
		
		List<? extends IMXMLItem> children = fMXMLModel.getRoot().getChildren();
		int count = children == null? 0: children.size();
		for( int index =0 ; index != count; ++index){
			IMXMLItem root_Child = children.get(index);
			if( root_Child instanceof IStyleBlock){
				// Analyse the block
				if( analyseStyleBlock( (IStyleBlock)root_Child, formId)){
					List<? extends IDesignItem> styleChildren = ((IStyleBlock) root_Child).getChildren();
					if( styleChildren == null || styleChildren.size() ==0) {
					    root_Child.remove();
					}
				}
			}
		}
	}
	
	
	/**
	 * Returns the first Style block among the root's children, or null when there is none.
	 * createStyleBlock then creates a new one.
	 */
	private static IStyleBlock getExistingStyleBlock(IBaseMXMLModel fMXMLModel){
		
		List<? extends IMXMLItem> children = fMXMLModel.getRoot().getChildren();
		int count = children == null? 0: children.size();
		for( int index =0 ; index != count; ++index){
			IMXMLItem root_Child = children.get(index);
			if( root_Child instanceof IStyleBlock){
				return (IStyleBlock)root_Child;				
			}
		}		
		return null;
	}
	
	
	
	private static boolean analyseStyleBlock(IStyleBlock styleBlock, String formId) throws ModelEditException{
		
		List<? extends IStyleRule> rules = styleBlock.getRules();
		int count = rules.size();
		
		// Example: for formId form1, the first selector is "spark.components::Form#form1
		// spark.components::FormItem". These three strings match the rules that createStyleBlock
		// writes.
		String requriedFormItem = "spark.components::Form#" +formId + " " + "spark.components::FormItem";
		String requriedFormHeading = "spark.components::Form#" +formId + " " + "spark.components::FormHeading";
		String requriedForm = "spark.components::Form#" + formId;
		
		for( int index =0 ; index != count; ++index){
			IStyleRule rule = rules.get(index);
			if( rule instanceof MXMLStyleRule){
				StyleRule styleRule = ((MXMLStyleRule)rule).getStyleRule();
				IStyleSelector[] selectors =styleRule.getSelectors();
				boolean deleteRule =false;
				// Only rules with exactly one selector are touched. Grouped selectors and rules
				// for other ids are left as they are.
				if( selectors!=null && selectors.length ==1){
					IStyleSelector selector = selectors[0];
					String fullName = selector.getFullName().toString();
					if( fullName.equals(requriedFormItem)){
						deleteRule = true;
					}
					else if( fullName.equals(requriedFormHeading)){
					    deleteRule = true;
					}
					else if( fullName.equals(requriedForm)) {
					    deleteRule = true;
					}
				}
				
				if( deleteRule){
					/* Delete skinClass property.*/
					List<IStylePropertyPrivate> styleProperties = styleRule.getStyleProperties();
					// Other properties in a matched rule are kept. The whole rule is deleted only
					// when styleProperties reports one entry after the removal.
					if(removeStyleProperty(styleProperties, "skinClass")){
						/* If that is the only property, that exist, then delete the entire rule.*/
						if( styleProperties.size()==1) {
						    rule.remove();
						}
					}
				}
			}
		}
		// The return value is always true, so callers cannot tell whether anything was deleted.
		return true;		
	}
	
	/**
	 * Removes only the first property whose local name matches and skips null entries. It returns
	 * whether a property was removed.
	 */
	private static boolean removeStyleProperty(List<IStylePropertyPrivate> styleProperties, String styleropertyName) throws ModelEditException{
		
		int count = styleProperties.size();
		for( int index=0; index != count; ++index){
			IStylePropertyPrivate styleProperty = styleProperties.get(index);
			if( styleProperty != null){
				if( styleProperty.getName().getName().equals(styleropertyName)){
					styleProperty.remove();
					return true;
				}
			}
		}
		return false;
	}
	
	private static void createStyleBlock(IMXMLModel statefulModel, String id, String skinClass){
		
		String defaultSkinString = CommonMessages.getString("SkinProperty.NoSkin");
		// An empty or null skin makes this method a no-op, so old rules are kept.
		if( skinClass == null || skinClass.trim().length() == 0) {
		    return ;
		}
        // The model is cast to IStatefulMXMLModel without a check. All edits go to its base model
        // inside one edit batch.
        IBaseMXMLModel fMXMLModel = ((IStatefulMXMLModel) statefulModel).getBaseModel();
        fMXMLModel.beginEditBatch();
		try
		{	
		 // Delete existing style block.
		    deleteExistingStyleBlock( id, fMXMLModel);
		    
		    // Choosing the no-skin entry ends here, after the deletion, so the Form falls back to
		    // the skin it gets without these rules.
		    if( skinClass.equals(defaultSkinString)) {
                return;
            }
		    // The Style tag name is taken from the document's core language namespace, so the new
		    // tag matches the language namespace the document uses.
		    org.apache.flex.compiler.common.XMLName coreStyleName = fMXMLModel.getNamespaceHelper().getCoreLanguage().resolveStyle();
		    XMLName styleName = new XMLName(coreStyleName.getXMLNamespace(), coreStyleName.getName());
	         
	        IStyleBlock block = getExistingStyleBlock(fMXMLModel);
	         if (block == null)
	         {
	             // A new two-part Style tag is inserted at position 2 of the root item when the
	             // document has none.
	             ITag newTag = fMXMLModel.newChildTag(styleName, IMXMLModel.TWOPART, fMXMLModel.getRootItem().getPosition(2));
	             block = (IStyleBlock)newTag;
	         }
	         
	         StyleSelector ansstyleSelector = new StyleSelector(null, "spark.components.Form", "#"+id, null);
		     /* Add skin class for all items*/
	         StyleSelector styleSelector = new StyleSelector(ansstyleSelector, "spark.components.FormItem", null, null);
	         // Each rule is appended to the end of the block. The value is written as a
	         // ClassReference to the skin class name.
	         IStyleRule newRule = block.newRule(styleSelector.getFullName(), IStyleBlock.INSERT_RULE_AT_END, false);
	         newRule.setProperty("skinClass", "ClassReference(\"" + skinClass + "\")");
	         
	         // Get corresponding skin class for FormHeading.
	         String formHeadingSkinClass = getFormHeadingSkinClassName(skinClass);
	         
	         // Example: FormItemSkin gives FormItem, FormHeading and Form rules.
	         // StackedFormItemSkin gives FormItem and FormHeading rules. Any other skin gives only
	         // the FormItem rule.
	         if( formHeadingSkinClass.length() != 0){
	        	 styleSelector = new StyleSelector(ansstyleSelector, "spark.components.FormHeading", null, null);
		         newRule = block.newRule(styleSelector.getFullName(), IStyleBlock.INSERT_RULE_AT_END, false);
		         newRule.setProperty("skinClass", "ClassReference(\"" + formHeadingSkinClass + "\")");
	         }
	         
	         // Get corresponding skin class for Form.
	         
	         String formSkinClass = getFormSkinClassName(skinClass);
	         if( formSkinClass.length() != 0){
	        	 styleSelector = new StyleSelector(null, "spark.components.Form", "#"+id, null);
		         newRule = block.newRule(styleSelector.getFullName(), IStyleBlock.INSERT_RULE_AT_END, false);
		         newRule.setProperty("skinClass", "ClassReference(\"" + formSkinClass + "\")");
	         }
	         
		}		
		catch(ModelEditException e)
        {
            GlobalLog.log(e.getMessage(), e);
        } finally{
        	// The finally also clears isInSkinHandling and then closes the edit batch opened
        	// above, on both the normal and the exception paths.
        	isInSkinHandling = false;
        	fMXMLModel.endEditBatch();
        }
	}
	 
		
	/**
	 * Maps the two built-in FormItem skins to their FormHeading counterparts. An empty string
	 * tells createStyleBlock to write no FormHeading rule.
	 */
	private static String getFormHeadingSkinClassName(String formItemSkinClass){
		
		if( formItemSkinClass.equals("spark.skins.spark.StackedFormItemSkin")) {
		    return "spark.skins.spark.StackedFormHeadingSkin";
		}
		else if( formItemSkinClass.equals("spark.skins.spark.FormItemSkin")) {
		    return "spark.skins.spark.FormHeadingSkin";
		}
		return "";
	}
	

	/**
	 * Only FormItemSkin has a matching Form skin. For every other value this returns an empty
	 * string, and no Form rule is written.
	 */
	private static String getFormSkinClassName(String formItemSkinClass){
		
		if( formItemSkinClass.equals("spark.skins.spark.FormItemSkin") ) {
		    return "spark.skins.spark.FormSkin";
		}
		return "";
	}
	
	/**
	 * Returns the skin class shared by all formItems of the given Spark Form,
	 * or an empty string if they differ.
	 * 
	 * @param mySelectedItem
	 */
	public static String getCommonSkinClass(IMXMLItem mySelectedItem){

		String requiredString = "";
		IMXMLItem sparkForm = mySelectedItem;
		// A non-Form item yields an empty string. The children are found through the same
		// mxmlContentFactory and single-Array path that getSparkFormChildren uses.
		if( sparkForm.isInstanceOf("spark.components.Form")){
			List<? extends IMXMLItem> children = sparkForm.getChildren();
			for ( IMXMLItem child : children){					
				if (child.getName().getName().equals("mxmlContentFactory")){
					List<? extends IMXMLItem> subElements = child.getChildren();
					if(subElements != null && subElements.size()==1){
						if( subElements.get(0).isInstanceOf(ITypeConstants.Array)){
							List<? extends IMXMLItem> formItems = subElements.get(0).getChildren();
							String commonFormItemSkin =null;
							boolean allSame = true;
							IMXMLDesignViewController controller = getController();
							// Non-FormItem children such as FormHeading are skipped. The first
							// mismatch ends the loop, and a Form without FormItems also yields an
							// empty string.
							for (IMXMLItem formItem : formItems){
								if( !formItem.isInstanceOf("spark.components.FormItem")) {
								    continue;
								}
								String currentformItemSkin = MXMLSkinUtils.getAppliedSkin(formItem, controller);
								if(commonFormItemSkin == null) {
								    commonFormItemSkin = currentformItemSkin;
								}
								else{
									if(!commonFormItemSkin.equals(currentformItemSkin)) {
	                                    allSame = false;
	                                    break;
	                                }
								}
							}
							if( allSame && commonFormItemSkin != null) {
							    requiredString = commonFormItemSkin;
							}
						}
					}
				}
			}
		}
		return requiredString;
	}
	
	/**
	 * Looks up the active design page the same way the first entry method does, and returns null
	 * when the design page is not active.
	 */
	private static IMXMLDesignViewController getController(){
		
		IFlexEditor editor = EditorUtility.getActiveEditor();
		if( editor instanceof MXMLEditor && ((MXMLEditor)editor).getActiveEditor() instanceof MXMLDesignEditor){
			return ((MXMLDesignEditor)((MXMLEditor)editor).getActiveEditor()).getController();
		}
		return null;
	}
}
