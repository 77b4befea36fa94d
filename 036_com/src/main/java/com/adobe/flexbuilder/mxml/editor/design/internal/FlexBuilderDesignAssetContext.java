/*
 * Implements the design asset context by forwarding embed and class-reference queries to an asset
 * manager, bounds changes to the design view controller, and constraint checks to
 * ConstraintsModel. It also keeps a queue of custom components found to be ill-defined. Only the
 * component at the head of the queue is reported to the controller, so one error is shown at a
 * time. examineCustomComponent either queues a component or removes it. Removing the head clears
 * the error once the queue is empty, or else re-examines the next queued component.
 */
package com.adobe.flexbuilder.mxml.editor.design.internal;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.ParameterPair;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.designitems.utils.FloatPoint;
import com.adobe.flexide.designitems.utils.IDesignAssetContext;
import com.adobe.flexide.editorcore.dvswfbuilder.AssetUtils;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManager;

import java.util.LinkedList;
import java.util.List;

public class FlexBuilderDesignAssetContext implements IDesignAssetContext
{
	private IAssetManager myEmbedInstanceManager;
	private MXMLDesignView4Controller myController;
	
	public FlexBuilderDesignAssetContext(IAssetManager embedInstanceManager, MXMLDesignView4Controller controller) {
		myEmbedInstanceManager = embedInstanceManager;
		myController = controller;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.designitems.utils.IDesignAssetContext#getReferenceForEmbed(com.adobe.flexbuilder.mxmlmodel.IComponentInstance, com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective)
	 */
	public String getReferenceForEmbed(IComponentInstance inComponent, EmbedDirective embed) {
		// The assert only fires when assertions are enabled; otherwise a null key would cause a
		// NullPointerException on the next line.
		AssetUtils.AssetKey reference = AssetUtils.getReferenceForEmbed(inComponent, embed);
		assert reference != null;
		return reference.getKey();
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.designitems.utils.IDesignAssetContext#getAssetName(java.lang.String)
	 */
	public String getAssetName(String fileName) {
		String assetName = myEmbedInstanceManager.getVariableNameForFile(fileName);
		assert assetName != null;
		return assetName;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.designitems.utils.IDesignAssetContext#haveClassReference(java.lang.String)
	 */
	public boolean haveClassReference (String name) {
		return myEmbedInstanceManager.haveClassReference(name);
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.designitems.utils.IDesignAssetContext#getGeneratedVariableName(com.adobe.flexbuilder.designmodel.IDesignItem, com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective)
	 */
	public String getGeneratedVariableName(IDesignItem inComponent, EmbedDirective embed) {
		String generatedName = myEmbedInstanceManager.getGeneratedVariableName(inComponent, embed);
		// When the manager has no name for the embed, a fixed class name is returned instead, so
		// callers never receive null.
		if (generatedName == null)
			generatedName = "com.adobe.flexide.MissingClass";
		return generatedName;
	}
	
	public String getGeneratedVariableName(IStyleProperty rootItem, List<ParameterPair> pairs) {
		return myEmbedInstanceManager.getGeneratedVariableName(rootItem, pairs);
	}
	

	public boolean isConstraintAttribute(String name) {
		return ConstraintsModel.isConstraintAttribute(name);
	}
	
	public boolean constraintAnchorValueIsValid(String value, String name, IMXMLItem component) {
		return ConstraintsModel.anchorValueIsValid(value, name, component);
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.designitems.utils.IDesignAssetContext#addClassReference(java.lang.String)
	 */
	public void addClassReference(String reference) {
		myEmbedInstanceManager.addClassReference(reference);
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.designitems.utils.IDesignAssetContext#changeComponentBounds(com.adobe.flexbuilder.mxmlmodel.IComponentInstance, FloatPoint, FloatPoint, FloatPoint, FloatPoint, boolean, boolean)
	 */
	public void changeComponentBounds(IComponentInstance inComponent, FloatPoint inNewSize,
			FloatPoint inDeltaSize, FloatPoint inNewPosition, FloatPoint inDeltaPosition,
			boolean inSetUnchangedWidth, boolean inSetUnchangedHeight) {
		myController.changeComponentBounds(
				inComponent,
				inNewSize,
				inDeltaSize,
				inNewPosition,
				inDeltaPosition,
				inSetUnchangedWidth,
				inSetUnchangedHeight);
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.designitems.utils.IDesignAssetContext#logError(java.lang.String)
	 */
	public void logError(String msg) {
		GlobalLog.log(msg);
	}
	
	/**
	 * Queue of ill-defined custom components; the head is the one whose error is currently
	 * reported to the controller.
	 */
	private LinkedList<IComponentInstance> myProblemComponents = new LinkedList<IComponentInstance>();
	
	/** Reports a component error to the controller. */
	private void reportComponentError(IComponentInstance item, ErrorKind error) {
		myController.componentError(item, error);
	}
	
	/**
	 * The error is reported only when nothing is queued or the item is already the head. For
	 * example, with A queued, a bad B is queued silently, while a new error for A is reported
	 * again. The contains check keeps each component in the queue once.
	 */
	private void addComponentError(IComponentInstance item, ErrorKind error) {
		if (myProblemComponents.size() == 0 || myProblemComponents.peek() == item) {
			reportComponentError(item, error);
		}
		if (!myProblemComponents.contains(item))
			myProblemComponents.add(item);
	}
	

	/** Examines a single custom component to discover if it is ill-defined. */
	private static boolean customComponentHasInvalidChild(IComponentInstance item) {
		// A null definition means the instance is not a custom component, so it is never flagged.
		IMXMLModel model = item.getComponentDefinition();
		if(model == null) return false;
		// The instance is flagged when both the instance and the root of its definition have
		// visual sub-components.
		if (ModelUtils.hasVisualSubComponents(item) && ModelUtils.hasVisualSubComponents(model.getRoot())) {
			return true;
		}
		return false;
	}

	private static boolean customComponentHasInvalidModel(IComponentInstance item) {
		IMXMLModel model = item.getComponentDefinition();
		if(model == null) return false;
		if (!model.isValid()) {
			return true;
		}
		return false;
	}
	
	/**
	 * An empty queue returns at once, and removing an item that is not queued changes nothing. For
	 * example, with [A, B] queued and A fixed, B becomes the head and is re-examined. If B is
	 * still bad its error is reported; otherwise B is removed as well and CLEAR is reported.
	 */
	private void customComponentIsNotAProblem(IComponentInstance item) {
		IComponentInstance head = myProblemComponents.peek();
		if (head == null)
			return;
		myProblemComponents.remove(item);
		
		// See if we modified the currently current node.
		if (head == item) {
			// Then either...
			//  ...there are no more bad nodes
			if (myProblemComponents.size() == 0) {
				// CLEAR is sent with the component that was just removed.
				reportComponentError(item, ErrorKind.CLEAR);
			}
			//  ...or there are more bad nodes
			// which means.... we need to trigger a re-scan of the next node in the list.
			else {
				examineCustomComponent(myProblemComponents.peek());
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.designitems.utils.IDesignAssetContext#deleteCustomComponent(com.adobe.flexbuilder.mxmlmodel.IComponentInstance)
	 */
	public void deleteCustomComponent(IComponentInstance item) {
		// A null item empties the whole queue and sends CLEAR with no component, whatever was
		// queued.
		if (item == null) {
			myProblemComponents.clear();
			myController.componentError(null, ErrorKind.CLEAR);
			return;
		}
		customComponentIsNotAProblem(item);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.designitems.utils.IDesignAssetContext#examineCustomComponent(com.adobe.flexbuilder.mxmlmodel.IComponentInstance)
	 */
	public void examineCustomComponent(IComponentInstance item) {
		if (item == null)
			return;
		// The child check runs first, so a component with both problems is reported as
		// INVALID_CUSTOM_COMPONENT_CHILD.
		if (customComponentHasInvalidChild(item)) {
			addComponentError(item, ErrorKind.INVALID_CUSTOM_COMPONENT_CHILD);
		}
		else if (customComponentHasInvalidModel(item)) {
			addComponentError(item, ErrorKind.INVALID_CUSTOM_COMPONENT);
		}
		else {
			customComponentIsNotAProblem(item);
		}
	}
}
