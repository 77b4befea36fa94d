/*
 * Browser editor input for the start page. It adds a custom icon and tooltip and saves the icon
 * URL in its memento. createElement rebuilds an input from a memento; if the stored page file is
 * missing, or its query differs from the configured start-page query, it points the URL at the
 * welcome page bundled with com.adobe.flexbuilder.ui instead.
 */
package com.adobe.flexbuilder.editors.derived.ui.startpage;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.internal.browser.WebBrowserEditorInput;
import org.osgi.framework.Bundle;

/**
 * The Input to the Start page.
 * 
 */
public class StartPageEditorInput extends WebBrowserEditorInput
{

	private static final String MEMENTO_URL = "url"; //$NON-NLS-1$
	private static final String MEMENTO_STYLE = "style"; //$NON-NLS-1$
	private static final String MEMENTO_ID = "id"; //$NON-NLS-1$

	private static final String MEMENTO_ICONURL = "iconpath"; //$NON-NLS-1$
	
	/**
	 * Returned by getFactoryId so that a saved input is recreated through createElement.
	 */
	public static final String ELEMENT_FACTORY_ID = StartPageEditorInput.class.getName();
	
	private ImageDescriptor myImageDescriptor;
	 
	private URL myIconURL;
	
	/**
	 * Static, so one query is shared by every instance. It is null until setStartPageQueryURL is
	 * called.
	 */
	private static String startPageQueryURL=null;
	
	public static void setStartPageQueryURL(String query){
		startPageQueryURL = query;
	}
	
	public StartPageEditorInput(){
	}
	
	public StartPageEditorInput(URL url, int style, URL imageURL)
	{
		super(url, style);
		setIconURL(imageURL);
		super.setToolTipText(com.adobe.flexbuilder.editors.derived.ui.operations.Messages.getString("FlexStartPageTooltipBarTitle")); //$NON-NLS-1$
	}
	
	public StartPageEditorInput(URL url, int style, String id, String imageURLPath)
	{
		super(url, style, id);
		try{
			// A malformed icon path is printed, and the default icon from the superclass stays in
			// use.
			setIconURL(new URL(imageURLPath));
		}catch(MalformedURLException e){
			e.printStackTrace();
		}
		super.setToolTipText(com.adobe.flexbuilder.editors.derived.ui.operations.Messages.getString("FlexStartPageTooltipBarTitle")); //$NON-NLS-1$
	}

	private void setIconURL(URL imageURL){
		if (imageURL != null)
		{
			myIconURL = imageURL;
			// The descriptor and the URL are set together, so a non-null descriptor means
			// myIconURL is also set.
			myImageDescriptor = ImageDescriptor.createFromURL(imageURL);
		}
	}

	public String getFactoryId()
	{
		return ELEMENT_FACTORY_ID;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adobe.flexbuilder.editors.derived.ui.startpage.StartPageEditorInput
	 * createElement(memento)
	 */
	public IAdaptable createElement(IMemento memento)
	{
		int style = 0;
		URL url = null;
		try{
			style = memento.getInteger(MEMENTO_STYLE);
			// With style 0 no URL is read, url stays null, and the next line throws. The catch
			// below ignores this, so the input is built with a null URL.
			if (style != 0){
				url = new URL(memento.getString(MEMENTO_URL));
			}
			String urlPath = url.getPath();
			// Example: a stored URL with query "a=1" and a configured query "a=2" makes the code
			// rebuild the URL as the bundled welcome page, "...index.html?a=2".
			if(!new File(urlPath).isFile() || (startPageQueryURL!=null && !url.getQuery().equals(startPageQueryURL))) {
				Bundle bundle = Platform.getBundle("com.adobe.flexbuilder.ui");
				if (bundle != null) {
						// $nl$ lets FileLocator pick a locale-specific copy of the welcome page.
						URL fileURL = FileLocator.find(bundle, new Path("$nl$/welcome/index.html"), null);
					String fileString = FileLocator.toFileURL(fileURL).toString();
					 url = new URL(fileString + '?'+ startPageQueryURL);
				}	
			}
		}catch(Exception e){
			// ignore if doesn't have url as this is not required
		}
		
		String id = null;
		String iconPath= null;
		try{
			 id = memento.getString(MEMENTO_ID);
				// Empty strings are treated as absent so that the constructor receives null
				// instead.
				if (id != null  && id.length() < 1) {
					id = null;
				}
				iconPath = memento.getString(MEMENTO_ICONURL);
				if (iconPath != null && iconPath.length() < 1)
				{
					iconPath = null;
				}
		}catch(Exception e){
			// ignore if doesn't have id, imageurl as this is not required
		}
		return new StartPageEditorInput(url, style, id, iconPath);
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adobe.flexbuilder.editors.derived.ui.startpage.StartPageEditorInput
	 * saveState(IMemento)
	 */
	public void saveState(IMemento memento){
		super.saveState(memento);
		if (myImageDescriptor != null) {
			// Only a custom icon is saved; the default icon is never written to the memento.
			memento.putString(MEMENTO_ICONURL, myIconURL.toString());
		}
	}
	
	
	public ImageDescriptor getImageDescriptor()
	{
		if (myImageDescriptor == null)
		{
			return super.getImageDescriptor();
		}
		return myImageDescriptor;
	}
	
	public boolean exists(){
		// Always reports that the input exists, whatever its URL.
		return true;
	}
}
