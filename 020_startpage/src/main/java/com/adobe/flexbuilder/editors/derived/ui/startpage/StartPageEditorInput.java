/*
 * Wraps a browser editor input for the start page with its own icon and tooltip, and serves as its
 * own element factory so the page can be rebuilt from a memento. saveState adds the icon URL to
 * the superclass state, and createElement reads the url, style, id and icon keys back. When the
 * saved page file is gone, or its query differs from the static start-page query, createElement
 * points the input at welcome.html from the com.adobe.flexbuilder.ui bundle with that query
 * appended.
 */
package com.adobe.flexbuilder.editors.derived.ui.startpage;

import com.adobe.flexbuilder.editors.derived.ui.operations.Messages;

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

public class StartPageEditorInput extends WebBrowserEditorInput {
	private static final String MEMENTO_URL = "url"; //$NON-NLS-1$
	private static final String MEMENTO_STYLE = "style"; //$NON-NLS-1$
	private static final String MEMENTO_ID = "id"; //$NON-NLS-1$
	private static final String MEMENTO_ICONURL = "iconpath"; //$NON-NLS-1$
	public static final String ELEMENT_FACTORY_ID = StartPageEditorInput.class
			.getName();

	private ImageDescriptor myImageDescriptor;
	private URL myIconURL;
	/**
	 * Shared by every instance; while it is null, only a missing page file triggers the fallback.
	 */
	private static String startPageQueryURL = null;

	public static void setStartPageQueryURL(String queryURL) {
		startPageQueryURL = queryURL;
	}

	public StartPageEditorInput() {
	}

	public StartPageEditorInput(URL url, int style, URL iconURL) {
		super(url, style);
		setIconURL(iconURL);
		super.setToolTipText(Messages
				.getString("FlexStartPageTooltipBarTitle")); //$NON-NLS-1$
	}

	public StartPageEditorInput(URL url, int style, String browserId,
			String iconPath) {
		super(url, style, browserId);
		try {
			// If the icon path fails to parse, no icon is stored and getImageDescriptor returns
			// the superclass image.
			setIconURL(new URL(iconPath));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		super.setToolTipText(Messages
				.getString("FlexStartPageTooltipBarTitle")); //$NON-NLS-1$
	}

	/**
	 * A null URL is ignored, leaving any icon set earlier in place.
	 */
	private void setIconURL(URL iconURL) {
		if (iconURL != null) {
			myIconURL = iconURL;
			myImageDescriptor = ImageDescriptor.createFromURL(iconURL);
		}
	}

	/**
	 * @see org.eclipse.ui.IPersistableElement#getFactoryId()
	 */
	public String getFactoryId() {
		return ELEMENT_FACTORY_ID;
	}

	/**
	 * Creates and returns a new element with the same value as the given memento
	 * element.
	 * 
	 * @param memento the memento to create the element from
	 * @return a new element
	 */
	public IAdaptable createElement(IMemento memento) {
		int newStyle = 0;
		URL pageUrl = null;
		try {
			newStyle = memento.getInteger(MEMENTO_STYLE);
			if (newStyle != 0) {
				pageUrl = new URL(memento.getString(MEMENTO_URL));
			}
			
			// Check to see what URL we are reloading..
			String welcomePage = pageUrl.getPath();
			
			// Example: a saved file:/ws/welcome.html?a=1 with query "a=2" is replaced even though
			// the file exists, because "a=1" differs.
			if(!new File(welcomePage).isFile() || startPageQueryURL != null && !startPageQueryURL.equals(pageUrl.getQuery()))
			{

				Bundle bundle = Platform.getBundle("com.adobe.flexbuilder.ui"); //$NON-NLS-1$
		
				if (bundle != null) {
					// Fall back to the bundled local welcome page.
					URL url = FileLocator.find(bundle,
							new org.eclipse.core.runtime.Path("$nl$/welcome/welcome.html"), null); //$NON-NLS-1$
					// toFileURL yields a file: URL, whose path the isFile check above can test on
					// the next restore.
					String stURL = FileLocator.toFileURL(url).toString();
					pageUrl = new URL(stURL+'?'+startPageQueryURL);
				}
			}
		} catch (Exception e1) {
			//
		}

		String id = null;
		String iconURLString = null;
		try {
			id = memento.getString(MEMENTO_ID);
			// Empty strings are treated as absent, so the constructor receives null instead.
			if (id != null && id.length() < 1) {
				id = null;
			}
			iconURLString = memento.getString(MEMENTO_ICONURL);
			if (iconURLString != null && iconURLString.length() < 1) {
				iconURLString = null;
			}
		} catch (Exception e1) {
			//
		}

		return new StartPageEditorInput(pageUrl, newStyle, id, iconURLString);
	}

	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
		// The icon key is only written when a custom icon was set; without it createElement passes
		// a null icon path.
		if (myImageDescriptor != null) {
			memento.putString(MEMENTO_ICONURL, myIconURL.toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	@Override
	public ImageDescriptor getImageDescriptor() {
		if (myImageDescriptor == null) {
			return super.getImageDescriptor();
		}
		return myImageDescriptor;
	}

	/**
	 * Reports existing whether or not the page URL can be loaded.
	 */
	public boolean exists() {
		return true;
	}
}
