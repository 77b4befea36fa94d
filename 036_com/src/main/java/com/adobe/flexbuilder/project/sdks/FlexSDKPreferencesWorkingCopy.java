/*
 * Mutable copy of the SDK preferences that records edits until commit hands them to the owning
 * FlexSDKPreferences. It starts with a new LocalFlexSDK built from each owner SDK and a rename map
 * from each committed name to its current name; removals map to null. Per-SDK edits come back
 * through commitFlexSDKWorkingCopy from FlexSDKWorkingCopy.commit, and each change sets the dirty
 * flag that commit checks. The owner's commit reads the rename map both ways to tell removed,
 * renamed, modified and added SDKs apart.
 */
package com.adobe.flexbuilder.project.sdks;

import com.adobe.flexbuilder.project.IPreferenceList;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * Working copy for a {@link IFlexSDKPreferences}
 * </p>
  */
public class FlexSDKPreferencesWorkingCopy extends FlexSDKPreferences implements IFlexSDKPreferencesWorkingCopy
{
	private FlexSDKPreferences fOwner;
	/**
	 * Key is the committed name, value the current name or null once removed; after renaming "A"
	 * to "B" it holds A→B, and SDKs added here have no entry.
	 */
	private Map<String,String> m_renamedSDKs = new HashMap<String,String>();
	private boolean fIsDirty = false;
	
	/**
	 * <p>
	 * Internal.
	 * Called by {@link FlexSDKPreferences#getWorkingCopy}.
	 * </p>
	 */
	public FlexSDKPreferencesWorkingCopy(FlexSDKPreferences owner)
	{
		fOwner = owner;
		IFlexSDK[] sdks = owner.getItems();
		for (IFlexSDK sdk: sdks)
		{
			LocalFlexSDK flexSDK = (LocalFlexSDK)sdk;
			LocalFlexSDK copy = new LocalFlexSDK(flexSDK);
            String name = flexSDK.getName();
			fItems.put(name, copy);
            m_renamedSDKs.put(name, name);
		}
		fDefaultFlexSDKName = fOwner.fDefaultFlexSDKName;
	}

	//@Override
    public void removeItem(String name)
    {
        // Removing the default clears the default name. Only an SDK that came from the owner
        // leaves a null in the rename map, so the owner reports it as removed.
        LocalFlexSDK flexSDK = (LocalFlexSDK)fItems.remove(name);
        if (flexSDK != null)
        {
            if (fDefaultFlexSDKName.equals(name))
            	setDefaultFlexSDK(""); //$NON-NLS-1$
            String committedName = this.committedNameFromCurrentName(name);
            if (committedName != null)
            	m_renamedSDKs.put(committedName, null); // maps to removed
            fIsDirty = true;
        }
   }
	
   //@Override
   public void commit()
   {
	   // Nothing reaches the owner unless an edit happened. The flag is cleared before the owner
	   // commit, so a repeated commit without edits does nothing.
	   if (this.isDirty())
	   {		
		   assert (fItems.size() > 0);
		   assert (this.getDefaultFlexSDK() != null);
		   
		   fIsDirty = false;
		   fOwner.commit(this);
		}
   }

   //@Override
   public boolean isDirty()
   {
	   return fIsDirty;
   }
   
   //@Override
	public void setDefaultFlexSDK(String name)
	{
		assert (name != null);
		fDefaultFlexSDKName = name;
		fIsDirty = true;
	}
   
   //@Override
	public IFlexSDKWorkingCopy addItem()
	{
		return new FlexSDKWorkingCopy(this);
	}
	
   //@Override
	public IFlexSDKWorkingCopy modifyItem(String name)
	{
		// The returned working copy is built from the stored SDK and later writes its values back
		// into that same object through commitFlexSDKWorkingCopy.
		LocalFlexSDK flexSDK = (LocalFlexSDK)this.getItem(name);
		return new FlexSDKWorkingCopy(this, flexSDK);
	}

   /** Called by {@link FlexSDKWorkingCopy#commit} */
	public void commitFlexSDKWorkingCopy(String originalName, LocalFlexSDK newValues)
	{
        if (originalName == null)
        {
            assert(fItems.get(newValues.getName()) == null);
            fItems.put(newValues.getName(), newValues);
            String newName = newValues.getName();
            // Re-adding a name removed earlier in this session restores its mapping to itself, so
            // the owner sees one modified or unchanged SDK instead of a removal plus an addition.
            boolean recordPreviouslyRemovedSDK = m_renamedSDKs.containsKey(newName) && m_renamedSDKs.get(newName) == null;
            if (recordPreviouslyRemovedSDK)
            {
        		assert(committedNameFromCurrentName(newName) == null);
                m_renamedSDKs.put(newName, newName);
            }
        }
        else
        {
        	LocalFlexSDK flexSDK = (LocalFlexSDK)fItems.get(originalName); // same Java object as has been edited by the user
            String newName = newValues.getName();
        	assert(flexSDK.getName().equals(originalName));
        	assert(newName != null && !newName.equals("")); //$NON-NLS-1$
        	if (originalName.equals(newName) == false)
        	{
                assert(fItems.get(newName) == null);
        		// A rename updates the rename-map entry and the default name so that both keep
        		// following the SDK.
        		String committedName = this.committedNameFromCurrentName(originalName);
        		if(committedName != null)
        			m_renamedSDKs.put(committedName, newName);
        		if (fDefaultFlexSDKName.equals(originalName))
        			fDefaultFlexSDKName = newName;
        		fItems.remove(originalName);
        		fItems.put(newName, flexSDK); // same Java object as prior, with changed map index
        	}
        	flexSDK.copyFrom(newValues);
        }
        
        fIsDirty = true;
	}

	/**
	 * Reverse lookup by linear scan of the rename map. Removed entries hold null and never match,
	 * and SDKs added here have no entry, so both give null.
	 */
	public String committedNameFromCurrentName(String currentNameToFind)
	{
		// inefficient implementation
		for (Iterator<String> iter = m_renamedSDKs.keySet().iterator(); iter.hasNext();)
		{
			String originalName = iter.next();
			String currentName = m_renamedSDKs.get(originalName);
			if (currentNameToFind.equals(currentName))
				return originalName;
		}
		return null;
	}

	public String currentNameFromCommittedName(String committedSDKName)
	{
		return m_renamedSDKs.get(committedSDKName);
	}

	public String generateUniqueName( IFlexSDKWorkingCopy sdk )
	{
		// Tries the default name, then the name with the build, then a counter suffix. With "4.6"
		// taken and build 0, the loop yields "4.6 (1)"; if a taken name already ends in " (2)",
		// counting resumes at " (3)".
		String name = sdk.getDefaultName();
		if( getItem( name ) == null )
			return name;
		
		int build = sdk.getBuild();
		if (build != 0)
		{
			name = sdk.getDefaultName() + MessageFormat.format(" (build {0,number,#})", new Object[] { Integer.valueOf(build) }); //$NON-NLS-1$
	        if( getItem( name ) == null )
				return name;
		}
				
		int index = 0;
		String baseName = name;
		if( name.matches( ".* \\(\\d+\\)" ) )   //$NON-NLS-1$
		{
			int start = name.lastIndexOf('(');
			int end = name.lastIndexOf(')');
			String stringInt = name.substring( start + 1, end );
			index = Integer.parseInt( stringInt );
			// start - 1 also drops the space before the parenthesis, so "X (2)" gives base "X".
			baseName = name.substring( 0, start - 1 );
		}
		
		do
		{
			index++;
			name = baseName + " (" + index + ")";  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		}
		while( getItem( name ) != null );
		return name;
	}

	//@Override
	public void copyFrom(IPreferenceList prefs)
	{
		// All current SDKs are removed and the source's SDKs are re-added with name and location
		// only. Names that were committed before map back to themselves through the re-add path.
		IFlexSDKPreferences sdkPrefs = (IFlexSDKPreferences)prefs;
		IFlexSDK[] sdks = this.getItems();
		for (int i = 0; i < sdks.length; i++)
			this.removeItem(sdks[i].getName());
		sdks = sdkPrefs.getItems();
		for (int i = 0; i < sdks.length; i++)
		{
			IFlexSDKWorkingCopy sdk = this.addItem();
			sdk.setName(sdks[i].getName());
			sdk.setLocation(sdks[i].getLocation());
			sdk.commit();
		}
		setDefaultFlexSDK(sdkPrefs.getDefaultFlexSDK().getName());
	}
	
	//@Override
	public IFlexSDK[] getItems()
    {
       return fItems.values().toArray(new IFlexSDK[fItems.size()]);
    }

}
