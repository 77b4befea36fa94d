package com.adobe.flexbuilder.mxml.editor.views.multiplatform;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.design.IMXMLDesignViewController;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxml.editor.design.internal.MXMLDesignView4Controller;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IStatefulMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.designitems.surface.DesignSurface;

import org.eclipse.core.runtime.QualifiedName;

/**
 * This class controls the UI of the design view, according to the editor's
 * current configuration and how it changes. When the configuration changes (the
 * user changes the device or orientation) this class performs the following:
 * 
 * 1. Sets the "using width/height" attributes of the root item. 2. Sets the
 * Root Item size to the usable screen size, possibly switching its width and
 * height to match the current orientation. 3. Sets the design config for the
 * surface to match the device's PPI and usable screen resolution. 4. Swaps the
 * root item state. 5. Tells DesignView4 the device's PPI and platform so it can
 * update its media attributes.
 * 
 * In addition to the above, this class performs two other functions: 1. When
 * the root item changes state, it switches the orientation to match. 2. When
 * the editor is reopened, it switches the root item's state to match the last
 * orientation set by the user. This class uses an IDesignConfigurationListener
 * to receive notifications when the configuration changes, and an
 * IStatefulMXMLModel.IStateChangeListener to hear when the root item changed
 * state.
 */
@SuppressWarnings("restriction")
public class ConfigurationController
{
	/**
	 * Constructor
	 * 
	 * @param inConfiguration
	 *            The design configuration that this object will be watching.
	 * @param inDesignEditor
	 *            The design editor where this object will be actively
	 *            controlling.
	 */
	public ConfigurationController(ConfigurationManager inConfiguration, MXMLDesignEditor inDesignEditor)
	{
		// The field order matters here, because restorePersistentProperties needs myStatefulModel
		// to be set.
		myConfiguration = inConfiguration;
		myDesignEditor = inDesignEditor;

		IDesignModel designModel = myDesignEditor.getDesignModel();
		if (designModel instanceof IStatefulMXMLModel)
		{
			myStatefulModel = (IStatefulMXMLModel) designModel;
		}

		restorePersistentProperties();
		addListeners();
	}

	private void restorePersistentProperties()
	{
		// The orientation saved for this file is applied later, by syncConfiguration, and not
		// during construction.
		myOrientationToRestore = myDesignEditor.getMXMLEditor().getPropertyForFile(Key_Orientation);
		if (myOrientationToRestore != null)
		{
			// make sure the root item actually matches this orientation setting
			// (else we're restoring to what we *want* the orientation to be,
			// but the design view is not reflective of that).
			IMXMLItem rootItem = myStatefulModel != null ? myStatefulModel.getRoot() : null;
			if (rootItem instanceof IStatefulComponentInstance && rootItem instanceof IStatefulMXMLItem)
			{
				String rootCurrentState = ((IComponentInstance) rootItem).getPropertyStringValue("currentState");
				// An orientation-named state that is already on the root wins over the saved
				// value, which keeps the configuration in line with the design view.
				if ("portrait".equals(rootCurrentState) || "landscape".equals(rootCurrentState))
				{
					myOrientationToRestore = rootCurrentState;
				}
			}
		}
	}

	/**
	 * Removes the state change listener from the model.
	 */
	public void dispose()
	{
		// Only the state listener is removed here. The configuration listener added in
		// addListeners stays registered with myConfiguration.
		if (myStatefulModel != null)
			myStatefulModel.removeStateChangeListener(myStateChangeListener);
	}

	/**
	 * Make sure the design view matches the current design configuration.
	 */
	public void syncConfiguration()
	{
		// set the orientation we previously remembered doing for this file, if
		// there is one. This will also cause the design view to reflect the new
		// orientation.
		if (myOrientationToRestore != null)
		{
			String orientation = myOrientationToRestore;
			// Cleared before setOrientation, so the restore happens once only, even if the
			// listeners call back into this class.
			myOrientationToRestore = null;
			// This fires orientationChanged, which resizes the root, sets its state and saves the
			// orientation for the file.
			myConfiguration.setOrientation(orientation);
		}

		adjustPhysicalSize();
		adjustRootItemSize();
	}

	private void addListeners()
	{
		myIsListening = true;
		myConfiguration.addListener(new DesignConfigurationAdapter()
		{
			@Override
			public void currentDeviceChanged(ConfigurationManager inConfiguration)
			{
				// Every callback checks myIsListening, so changes that come from the root's own
				// state change are not applied back to it.
				if (myIsListening)
				{
					// Media attributes are updated first, then PPI and scale, then the size, which
					// depends on the scale factor set in adjustPhysicalSize.
					adjustMediaAttributes();
					adjustPhysicalSize();
					adjustRootItemSize();
					refreshRootItem();
				}
			}

			@Override
			public void orientationChanged(ConfigurationManager inConfiguration)
			{
				if (myIsListening)
				{
					switchOrientation();
					myDesignEditor.getMXMLEditor().savePropertyForFile(
					        Key_Orientation, myConfiguration.getOrientation());
				}
			}

			@Override
			public void screenSizeChanged(ConfigurationManager inConfiguration)
			{
				if (myIsListening)
				{
					adjustRootItemSize();
				}
			}
		});

		// Add a listener to find out when the state of the root item changes.
		if (ConfigurationManager.adaptsToScreenSize(myStatefulModel))
		{
			// The listener is only created for Application or View roots. Otherwise the field
			// stays null and dispose passes null to removeStateChangeListener.
			myStateChangeListener = new IStatefulMXMLModel.IStateChangeListener()
			{
				public void stateChanged(IStatefulComponentInstance componentInstance, String oldState)
				{
					handleStateChange(componentInstance);
				}
			};
			myStatefulModel.addStateChangeListener(myStateChangeListener);
		}
	}

	/**
	 * Adjusts the root Application/View item's size to match the usable
	 * screen space for the current device. Also sets using width/height
	 * to "explicit".
	 */
	private void adjustRootItemSize()
	{
		if (!ConfigurationManager.adaptsToScreenSize(myStatefulModel))
		{
			// Only Application / View types should change size.
			return;
		}

		IMXMLDesignViewController dvController = myDesignEditor.getController();
		if (dvController == null)
			return;

		DesignSurface surface = dvController.getDesignSurface();
		if (surface == null)
			return;
		
		//grab root item to find it's id so that we can set the using width/height
		IMXMLItem rootItem = surface.getRootItem();
		
		// 1. Set the aspect ratio to the current orientation
		surface.getCommander().setAspectRatio(myConfiguration.getOrientation());

		// 2. Set using width and using height
		surface.getCommander().setDesignData(surface.getItemID(rootItem), "usingWidth", "explicit");
		surface.getCommander().setDesignData(surface.getItemID(rootItem), "usingHeight", "explicit");

		// 3. Set the root item size
		Pair<Integer, Integer> contentSize = myConfiguration.getContentSize();
		// Content size is already divided by the UI scale factor, so adjustPhysicalSize must run
		// earlier for the size to be current.
		surface.getCommander().setRootItemSize(surface.getRootItem(), contentSize.getLeft(), contentSize.getRight());
	}

	/**
	 * Reconfigures the surface for the current physical size of the target
	 * device.
	 */
	private void adjustPhysicalSize()
	{
		IMXMLDesignViewController dvController = myDesignEditor.getController();
		if (dvController == null)
			return;

		DesignSurface surface = dvController.getDesignSurface();
		if (surface == null)
			return;

		// 1. Tell the surface what PPI to use
		surface.getCommander().setDeviceDPI(myConfiguration.getDevicePPI());
		
		// ConfigurationManager counts on the physical UI magnification ... get the real magnification from the commander
		myConfiguration.setUIScaleFactor(surface.getCommander().getUIScaleFactor());

		// 2. Update the surface if the UI magnification is "Physical Size".
		if (myDesignEditor.getUIMagnification().equals("physical"))
		{
			// Setting the same "physical" value again makes the editor recompute magnification
			// with the new DPI.
			myDesignEditor.setUIMagnification("physical");
		}
	}

	/**
	 * Changes which set of media attributes to use for the surface.
	 */
	private void adjustMediaAttributes()
	{
		IMXMLDesignViewController dvController = myDesignEditor.getController();
		if (dvController == null || !(dvController instanceof MXMLDesignView4Controller))
			return;

		((MXMLDesignView4Controller) dvController).mediaAttributesChanged(
		        myConfiguration.getDevicePPI(),
		        myConfiguration.getPlatformName());
	}

	/**
	 * Refreshes the root item of the design surface.
	 */
	private void refreshRootItem()
	{
		IMXMLDesignViewController dvController = myDesignEditor.getController();
		if (dvController == null)
			return;

		DesignSurface surface = dvController.getDesignSurface();
		if (surface == null)
			return;

		surface.refreshRootItem(false);
	}

	/**
	 * Resizes the root item and sets its state, if it is either an Application
	 * or a View.
	 */
	private void switchOrientation()
	{
		if (!ConfigurationManager.adaptsToScreenSize(myStatefulModel))
		{
			// this document doesn't adapt to screen sizes
			return;
		}
		
		adjustRootItemSize();
		setRootItemState(myConfiguration.getOrientation());
	}

	/**
	 * Sets the state of the root items of the surface's models. This only
	 * works for stateful component instances.
	 */
	private void setRootItemState(String inState)
	{
		// Like the other helpers, this returns quietly when there is no controller or surface.
		IMXMLDesignViewController dvController = myDesignEditor.getController();
		if (dvController == null)
			return;

		DesignSurface surface = dvController.getDesignSurface();
		if (surface == null)
			return;

		//The surface has separate models for showing state, so change root item for each of those
		IMXMLModel rootModel = surface.getRootModel();
		if(rootModel!=null)
			setItemState(rootModel.getRootItem(), inState);
			
		IMXMLModel wrappedModel = surface.getWrappedModel();
		if(wrappedModel!=null)
			setItemState(wrappedModel.getRootItem(), inState);                       
	}
	
	private void setItemState(IDesignItem inItem, String inState){

		if (!(inItem instanceof IStatefulComponentInstance))
		{
			return;
		}

		// only stateful MXML items have states to check
		if (!(inItem instanceof IStatefulMXMLItem))
		{
			return;
		}
		
		// make sure the state to be set actually exists
		IBaseMXMLItem baseRoot = ((IStatefulMXMLItem) inItem).getBaseItem();
		// An orientation is applied only if the document declares a state with that name, for
		// example "portrait".
		if (!baseRoot.getExtantStates().contains(inState))
		{
			return;
		}

		// setting out root item to the orientation
		IStatefulComponentInstance statefulItem = (IStatefulComponentInstance) inItem;
		statefulItem.setViewedState(inState);   
	}
	
	/**
	 * Handles when the editor's state has changed. If the new viewed state is
	 * an orientation, changes the orientation to match.
	 * 
	 * @param inComponent
	 *            The component that changed state.
	 */
	private void handleStateChange(IStatefulComponentInstance inComponent)
	{
		String newState = inComponent.getViewedState();
		if ("portrait".equals(newState) || "landscape".equals(newState))
		{
			// stop listening while setting the orientation so the change is
			// not applied back to the root item, then listen again.
			myIsListening = false;
			myConfiguration.setOrientation(newState);
			myIsListening = true;
			// The resize is done by hand, because the orientation listener was suppressed.
			adjustRootItemSize();
		}
	}

	private ConfigurationManager myConfiguration;
	private MXMLDesignEditor myDesignEditor;
	private IStatefulMXMLModel myStatefulModel;
	private IStatefulMXMLModel.IStateChangeListener myStateChangeListener;
	private boolean myIsListening;
	private String myOrientationToRestore;
	
	/**
	 * Evaluated at class load time, so it needs the plugin to be active.
	 */
	private static final QualifiedName Key_Orientation = new QualifiedName(MXMLPlugin.getDefault().getBundle().getSymbolicName(), "ConfigurationController.Orientation");
}
