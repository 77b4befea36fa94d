/*
 * Stores and reads the user's preferred network interface by name in the multi-platform plugin's
 * Eclipse preferences. It also lists the local interfaces that have a usable address. For each
 * interface one address is picked, with IPv4 preferred over IPv6. getAcceptableNetworkInterfaces
 * uses that same pick as its filter, so it lists exactly the interfaces for which
 * getPreferredInetAddressForNetworkInterface returns non-null. All methods are static and share
 * only the preference key.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Class to provide network utils & preferences for preferred network interface.
 */
public class MultiPlatformNetworkUtils 
{
    /**
     * Preference key under which the interface name is stored. Changing the string would orphan
     * values that are already saved.
     */
    private static final String PREFERRED_NETWORK_INTERFACE = "preferredNetworkInterace";
    
    //get the user-preferred network interface; null if "Default" / no option selected
    public static NetworkInterface getPreferredNetworkInterface()
    {   
        String netint = MultiPlatformPlugin.getDefault().getPreferenceStore().get(PREFERRED_NETWORK_INTERFACE, null);
        
        if(netint != null)
        {
            try 
            {
                // getByName returns null when no interface has the stored name, for example after
                // an adapter is removed, so a stale preference also yields null.
                return NetworkInterface.getByName(netint);
            } 
            catch (SocketException e) 
            {
                GlobalLog.log(e.getLocalizedMessage(), e);
            }
        }
        
        return null;        
    }
    
    //set the user-preferred network interface (or reset via null)
    public static void setPreferredNetworkInterface(String networkInterface)
    {
        IEclipsePreferences preferences = MultiPlatformPlugin.getDefault().getPreferenceStore();
        try
        {
            // A null argument removes the key, so the getter returns null afterwards.
            if (networkInterface == null)
            {
            	preferences.remove(PREFERRED_NETWORK_INTERFACE);
            	return;
            }                
            
            preferences.put(PREFERRED_NETWORK_INTERFACE, networkInterface);                
        }
        finally
        {
        	try 
        	{
				// Flushing in finally persists both the removal and a new value. A failed flush is
				// only logged, so callers are not told.
				preferences.flush();
			} 
        	catch (BackingStoreException e) 
			{
        		GlobalLog.log(e.getLocalizedMessage(), e);
			}
        }
    }
    
    public static NetworkInterface[] getAcceptableNetworkInterfaces()
    {
        Set<NetworkInterface> filteredSet = new HashSet<NetworkInterface>();
        Enumeration<NetworkInterface> infaces = null;

        try
        {
            infaces = NetworkInterface.getNetworkInterfaces();
        }
        catch (SocketException e)
        {
            GlobalLog.log(e.getLocalizedMessage(), e);
            // An enumeration failure yields an empty array, never null.
            return new NetworkInterface[0];
        }
        
        List<NetworkInterface> list = Collections.list(infaces);
        // An interface with no IPv4 or IPv6 address is dropped. The HashSet gives no defined order
        // in the returned array.
        for(NetworkInterface i: list)
        {
            InetAddress address = getPreferredInetAddressForNetworkInterface(i);
            if (address != null)
            {
                filteredSet.add(i);
            }
        }
        return filteredSet.toArray(new NetworkInterface[filteredSet.size()]);        
    }
    
    public static InetAddress getPreferredInetAddressForNetworkInterface(NetworkInterface inface)
    {
    	Enumeration<InetAddress> addresses = inface.getInetAddresses();
    	List<InetAddress> inetLst = Collections.list(addresses);
        
    	InetAddress preferredAdress = null;
    	
        // Trace: addresses listed as IPv6 then IPv4 give the IPv4 one at the break. Two IPv6
        // addresses give the first, because the null check skips later ones. Other InetAddress
        // kinds are never picked.
        for(InetAddress inetAddress: inetLst)
        {       
        	if (inetAddress instanceof Inet4Address)
			{
        		//prefer IPv4 addresses
        		preferredAdress = inetAddress;
        		break;
			}
			else if (preferredAdress == null && inetAddress instanceof Inet6Address)
			{
				//use IPv6 address only if no IPv4 found
				preferredAdress = inetAddress;
			}
        }
        
        //IPv4 address if any, else the first IPv6 address, else null
        return preferredAdress;
    }
}
