/*
 * Holds the committed list of Flex SDKs keyed by name, plus the name of the default SDK, and reads
 * and writes them as an XML preference node. Edits never touch the list directly. getWorkingCopy
 * hands out a FlexSDKPreferencesWorkingCopy, and that copy's commit calls back into commit here.
 * commit compares the copy with the map, brings the map into line with it and tells every
 * registered listener through one FlexSDKPreferencesDelta. loadFromXml takes the same route, so a
 * reload is reported like any user edit.
 */
package com.adobe.flexbuilder.project.sdks;

import com.adobe.flexbuilder.project.AbstractPreferenceList;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.IPreferenceItem;
import com.adobe.flexbuilder.project.IPreferenceItemDelta;
import com.adobe.flexbuilder.project.IPreferenceListChangeListener;
import com.adobe.flexbuilder.project.PreferenceItemChangeType;
import com.adobe.flexbuilder.project.PreferenceItemDelta;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.XMLUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * The default implementation of {@link IFlexSDKPreferences}.
 * </p>
 */
public class FlexSDKPreferences extends AbstractPreferenceList implements IFlexSDKPreferences
{
	// Subclasses believe in a field named fItems of type Map<String,IPreferenceItem>,
	// following the model of AbstractPreferenceList.	
	private static final String PREFERENCE_KEY = FlexProjectCore.getDefault().getBundle().getSymbolicName() + ".flex_sdks"; //$NON-NLS-1$
	
	/**
	 * Empty means no default is set; getDefaultFlexSDK then returns one of the placeholder SDKs,
	 * and getItem("") maps back to the default.
	 */
	protected String fDefaultFlexSDKName = ""; //$NON-NLS-1$
		
	public FlexSDKPreferences()
	{
		super();
	}
	
	/**
	 * Placeholder default for an empty list; its validate returns ERROR_NO_SDKS, so callers get an
	 * error status rather than null.
	 */
	private static final LocalFlexSDK DUMMY_SDK_NO_SDKS_FOUND;
	static
	{
		DUMMY_SDK_NO_SDKS_FOUND = new LocalFlexSDK()
		{
			//@Override
			public IStatus validate()
			{
				return ERROR_NO_SDKS;
			}
		};
		DUMMY_SDK_NO_SDKS_FOUND.setName(Messages.getString("FlexSDKPreferences.unknownFlexSDK")); //$NON-NLS-1$
	}
	
	/**
	 * Placeholder default when SDKs exist but no default name is set; its validate returns
	 * ERROR_NO_DEFAULT_SDK.
	 */
	private static final LocalFlexSDK DUMMY_SDK_NO_DEFAULT_SDK_SPECIFIED;
	static
	{
		DUMMY_SDK_NO_DEFAULT_SDK_SPECIFIED = new LocalFlexSDK()
		{
			//@Override
			public IStatus validate()
			{
				return ERROR_NO_DEFAULT_SDK;
			}
		};
		DUMMY_SDK_NO_DEFAULT_SDK_SPECIFIED.setName(Messages.getString("FlexSDKPreferences.unknownFlexSDK")); //$NON-NLS-1$
	}

	//@Override
	public IFlexSDK getDefaultFlexSDK()
	{
		// With a name set, the default is looked up in the map. Otherwise the map size decides:
		// two SDKs and an empty name give the no-default placeholder, and zero SDKs give the
		// no-SDKs placeholder.
		if (fDefaultFlexSDKName != null && fDefaultFlexSDKName.length() > 0)
		{
			IFlexSDK retval = getItem(fDefaultFlexSDKName);
			if (retval == null)
			{
				// this should not happen:
				assert (false);
				// A named default that is missing from the map still yields a non-null SDK whose
				// validate reports the unknown name; it is built fresh on each call.
				retval = new LocalFlexSDK() 
				{	
					//@Override
					public IStatus validate()
					{
						return status;
					}
					
					private IStatus status = FlexProjectCore.createErrorStatus((MessageFormat.format(Messages.getString("FlexSDKPreferences.unknownFlexSDKName"), fDefaultFlexSDKName)), null); //$NON-NLS-1$
				};
			}
			return retval;
		}
		else
			if (fItems.size() > 0)
				return DUMMY_SDK_NO_DEFAULT_SDK_SPECIFIED;
			else
				return DUMMY_SDK_NO_SDKS_FOUND;
	}

	/**
	 * Prefers the default when it is valid and a Flash SDK, then the first valid Flash SDK in
	 * getItems order; if none qualifies, the default is returned even though it is not a Flash
	 * SDK.
	 */
	public IFlexSDK getDefaultFlashSDK()
	{
		IFlexSDK defaultSDK = getDefaultFlexSDK();
		if (defaultSDK.isValid() && defaultSDK.isFlashSDK())
			return defaultSDK;
		for (IFlexSDK sdk : getItems())
		{
			if (sdk.isValid() && sdk.isFlashSDK())
				return sdk;
		}
		return defaultSDK;
	}

	//@Override
	public IFlexSDKPreferencesWorkingCopy getWorkingCopy()
	{
		return new FlexSDKPreferencesWorkingCopy(this);
	}
		
	protected void commit(IFlexSDKPreferencesWorkingCopy prefsWorkingCopy)
	{
		// The working copy's default must be a real entry, not one of the two placeholders,
		// checked by identity of the returned status.
		assert (prefsWorkingCopy.getDefaultFlexSDK().validate() != ERROR_NO_SDKS);
		assert (prefsWorkingCopy.getDefaultFlexSDK().validate() != ERROR_NO_DEFAULT_SDK);
				
		// We must not store 'this' in a FlexSDKPreferencesDelta, because the user
		// might change 'this' again before the observers hear the deltas we send.
		final LocalFlexSDK finalOldDefaultFlexSDK = new LocalFlexSDK((LocalFlexSDK)getDefaultFlexSDK());
		// Deltas are collected first: REMOVED or MODIFIED for each committed SDK, then ADDED for
		// working-copy SDKs with no committed name. Only afterwards are they applied to the map.
		List<IPreferenceItemDelta> deltas = new ArrayList<IPreferenceItemDelta>();
		
		// Look for removed SDKs. For modified SDKs, change their contents in place 
		Iterator iterator = fItems.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, IPreferenceItem> mapEntry = (Map.Entry<String, IPreferenceItem>) iterator.next();
			String oldName = mapEntry.getKey();
			LocalFlexSDK flexSDK = (LocalFlexSDK)mapEntry.getValue();
			
			// A null current name means the working copy removed this SDK.
			String newName = prefsWorkingCopy.currentNameFromCommittedName(oldName);
			if (newName == null)
			{
				IPreferenceItemDelta delta = new PreferenceItemDelta(PreferenceItemChangeType.REMOVED, flexSDK, null);
				deltas.add(delta);
			}
			else
			{
				LocalFlexSDK newFlexSDK = (LocalFlexSDK)prefsWorkingCopy.getItem(newName);
				// Only name and location are compared, so a rename alone counts as a modification.
				if (!areFlexSDKsIdentical(flexSDK, newFlexSDK))
				{
					IPath oldLocation = flexSDK.getLocation();
					IPath newLocation = newFlexSDK.getLocation();
					// if the flex sdk location has changed, clear the cache
					if (oldLocation != null
							&& newLocation != null
							&& !oldLocation.equals(newLocation))
					{
						// The cache is cleared on the working-copy SDK before its values are
						// copied into the committed one.
						newFlexSDK.clearCache();
					}
					
					// The before-image must be taken before copyFrom overwrites the committed
					// object in place. The object kept in the map stays the same one, so it
					// becomes the after-image.
					LocalFlexSDK copyOfOldFlexSDK = new LocalFlexSDK(flexSDK);
					flexSDK.copyFrom(newFlexSDK);
					IPreferenceItemDelta delta = new PreferenceItemDelta(PreferenceItemChangeType.MODIFIED, copyOfOldFlexSDK, flexSDK);
					deltas.add(delta);
				}
			}
		}
		
		// Look for added SDKs
		IFlexSDK[] newFlexSDKs = prefsWorkingCopy.getItems();
		for (int i = 0; i < newFlexSDKs.length; ++i)
		{
			IFlexSDK newFlexSDK = newFlexSDKs[i];
			String newName = newFlexSDK.getName();
			
			// Only SDKs with no committed name behind them are new; renamed or unchanged ones were
			// handled in the first pass.
			String oldName = prefsWorkingCopy.committedNameFromCurrentName(newName);
			if (oldName == null)
			{
				IPreferenceItemDelta delta = new PreferenceItemDelta(PreferenceItemChangeType.ADDED, null, newFlexSDK);
				deltas.add(delta);
			}
		}
		
		// Now update our internal map so that it looks like what the working copy has.
		FlexSDKPreferencesDelta prefsDelta = new FlexSDKPreferencesDelta();
		prefsDelta.setChangedItems(deltas.toArray(new IPreferenceItemDelta[0]));
		IPreferenceItemDelta[] changedSDKs = prefsDelta.getChangedItems();
		for (int i = 0; i < changedSDKs.length; ++i)
		{
			IPreferenceItemDelta delta = changedSDKs[i];
			if (delta.getChangeType().equals(PreferenceItemChangeType.MODIFIED))
			{
				String oldName = delta.getItemBeforeChange().getName();
				String newName = delta.getItemAfterChange().getName(); // same as prefsWorkingCopy.currentNameFromCommittedName(oldName)
				assert(delta.getItemAfterChange().equals(fItems.get(oldName)));
				// A modified SDK is already updated in place, so only a rename needs the map
				// re-keyed; "4.5" renamed to "Flex 4.5" moves the same object to the new key.
				if (oldName.equals(newName) == false)
				{
					fItems.remove(oldName);
					fItems.put(newName, delta.getItemAfterChange());
				}
			}
			else if (delta.getChangeType().equals(PreferenceItemChangeType.REMOVED))
			{
				fItems.remove(delta.getItemBeforeChange().getName());
			}
			else if (delta.getChangeType().equals(PreferenceItemChangeType.ADDED))
			{
				IPreferenceItem flexSDK = delta.getItemAfterChange();
				fItems.put(flexSDK.getName(), flexSDK);
			}
		}
		
		{
			// The default name is set before the new default is resolved, so getDefaultFlexSDK
			// looks it up in the map just updated above.
			fDefaultFlexSDKName = prefsWorkingCopy.getDefaultFlexSDK().getName();
			// We must not store 'getDefaultFlexSDK()' in a FlexSDKPreferencesDelta, because the user
			// might change 'this' again before the observers hear the deltas we send.
			final IFlexSDK finalNewDefaultFlexSDK = getDefaultFlexSDK(); 
			if (areFlexSDKsIdentical(finalOldDefaultFlexSDK, finalNewDefaultFlexSDK))
			{
				prefsDelta.m_defaultFlexSDKDelta = null;
			}
			else
			{
				prefsDelta.m_defaultFlexSDKDelta = new IPreferenceItemDelta()
				{
					//@Override
					public PreferenceItemChangeType getChangeType() 
					{
						return PreferenceItemChangeType.MODIFIED;
					}
		
					//@Override
					public IFlexSDK getItemBeforeChange()
					{
						return finalOldDefaultFlexSDK;
					}
		
					//@Override
					public IFlexSDK getItemAfterChange()
					{
						return finalNewDefaultFlexSDK;
					}
				};
			}
			
			// Listeners hear nothing when the commit changed neither the SDK list nor the default.
			if (prefsDelta.m_defaultFlexSDKDelta != null || prefsDelta.getChangedItems().length > 0)
			{
				Iterator<IPreferenceListChangeListener> iter = fListeners.iterator();
				while (iter.hasNext())
				{
					IPreferenceListChangeListener listener = iter.next();
					listener.preferenceListChanged(prefsDelta);
				}
			}
		}
	}
	
	/**
	 * Two nulls are identical and one null is not; otherwise both name and location must be equal,
	 * so the same name with a different location counts as a change.
	 */
	private boolean areFlexSDKsIdentical(IFlexSDK sdk1, IFlexSDK sdk2)
	{
		if (sdk1 == null || sdk2 == null)
		{
			if ((sdk1 == null) == (sdk2 == null))
				return true;
			else
				return false;
		}
		
		if (sdk1.getName().equals(sdk2.getName()) && sdk1.getLocation().equals(sdk2.getLocation()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	//@Override
	public void loadFromXml(Node parentNode) throws CoreException
	{
		// Loading goes through a working copy. Every current SDK is removed from it, the XML
		// entries are added, and one commit reports the difference to listeners.
		IFlexSDKPreferencesWorkingCopy prefsWorkingCopy = getWorkingCopy();
		IFlexSDK[] flexSDKs = prefsWorkingCopy.getItems();
		for (int i = 0; i < flexSDKs.length; ++i)
		{
			prefsWorkingCopy.removeItem(flexSDKs[i].getName());
		}
		
		NodeList sdks = XMLUtil.selectNodes(parentNode, "sdks/sdk"); //$NON-NLS-1$
		int len = sdks.getLength();
		for (int i=0; i<len; i++) 
		{
			Node sdkNode = sdks.item(i);
			
			//Get the values for this sdk.
			String name = XMLUtil.getAttribute(sdkNode, "name"); //$NON-NLS-1$
			String location = XMLUtil.getAttribute(sdkNode, "location"); //$NON-NLS-1$
			// Only the exact value "true" marks the default; if several entries carry it, the last
			// one read wins.
			String isDefaultStr = XMLUtil.getAttribute(sdkNode, "defaultSDK"); //$NON-NLS-1$
			
			//Create the sdk working copy and set the info.
			IFlexSDKWorkingCopy sdk = prefsWorkingCopy.addItem();
			// A relative location such as "sdks/4.6.0" is resolved against the Flex plugin path.
			IPath path = new Path(location);
			if(!path.isAbsolute()) {
				IPath pathToFlexPlugin = FlexBuilderInstallation.getFlexPluginPath();
				path = pathToFlexPlugin.append(path);
			}
			sdk.setLocation(path);
			// A missing or empty name is replaced by generateUniqueName, which starts from this
			// SDK's default name and adds a suffix if that name is taken.
			if (name == null || name.length() == 0)
			{
				name = prefsWorkingCopy.generateUniqueName( sdk );
			}

			sdk.setName(name);
			// because we just set the name and the location manually, we need to commit
			sdk.commit();
			
			//Set the default SDK if this one is the default.
			if("true".equals(isDefaultStr)) //$NON-NLS-1$
				prefsWorkingCopy.setDefaultFlexSDK(name);
		}
		
		prefsWorkingCopy.commit();
	}

	//@Override
	public void saveToXml(Node parentNode) throws CoreException
	{
		Document document;
		// A Document passed as parent serves as its own element factory, since a DOM Document has
		// no owner document.
		if (parentNode instanceof Document)
			document = (Document) parentNode;
		else
			document = parentNode.getOwnerDocument();

		Element sdks = document.createElement("sdks"); //$NON-NLS-1$
		parentNode.appendChild(sdks);
		for (Iterator<IPreferenceItem> iter = fItems.values().iterator(); iter.hasNext();)
		{
			IFlexSDK sdk = (IFlexSDK) iter.next();
			Element sdkElement = document.createElement("sdk"); //$NON-NLS-1$
			sdkElement.setAttribute("name", sdk.getName()); //$NON-NLS-1$
			// Locations are written in portable form. Only the SDK whose name equals the default
			// name gets defaultSDK="true", the attribute loadFromXml reads back.
			sdkElement.setAttribute("location", sdk.getLocation().toPortableString()); //$NON-NLS-1$
			if (fDefaultFlexSDKName.equals(sdk.getName()))
			{
				sdkElement.setAttribute("defaultSDK", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			sdks.appendChild(sdkElement); 
		}
	}

	//@Override
	public String getPreferenceKey()
	{
		return PREFERENCE_KEY;
	}
	
	//@Override
	public IFlexSDK getItem(String name)
	{
		// An empty name stands for the default SDK, which may be a placeholder; any other name is
		// a plain map lookup and returns null when absent.
		if (name.length() == 0)
		{
			return getDefaultFlexSDK();
		}
		else
		{
			return (IFlexSDK) fItems.get(name);
		}
	}
	
	//@Override
	public IFlexSDK[] getItems()
	{
		return fItems.values().toArray(new IFlexSDK[0]);
	}
}
