package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;

import org.eclipse.swt.widgets.Composite;

/**
 * A property editor that can be cloned and connected to a properties model, with or without
 * controls of its own.
 */
public interface IProperty {
	
	
	public String getId();

	public String getName();

	/**
	 * Sets up a reference to the properties model and
	 * creates the controls for the property.
	 * 
	 * @param parent
	 * @param newModel
	 */
	public void connect(Composite parent, IPropertiesModel newModel);
	
	/**
	 * Sets up a reference to the properties model
	 * @param newModel the model
	 */
	public void connect(IPropertiesModel newModel);

	
	/**
	 * Disconnects the connect and halts any notification messages.
	 */
	public void disconnect();
	
	/**
	 * @return true, if disconnected
	 */
	public boolean isDisconnected();

	public void dispose();

	/**
	 * Returns an unconnected copy; the manager relies on this so components never share instances.
	 */
	IProperty newIPropertyFromObject();
}
