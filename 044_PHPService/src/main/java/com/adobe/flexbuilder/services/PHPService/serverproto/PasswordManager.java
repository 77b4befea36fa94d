package com.adobe.flexbuilder.services.PHPService.serverproto;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * Keeps the MySQL password of the sample PHP service generation out of the dialog settings: it is
 * held for the session and, where the platform's secure storage is available, saved there
 * encrypted.
 */
public class PasswordManager
{
	private static final String NODE = "com.adobe.flexbuilder.services.PHPService/mysql"; //$NON-NLS-1$
	private static final String KEY = "password"; //$NON-NLS-1$

	/**
	 * Created on first use by getInstance; the class lock guards it.
	 */
	private static PasswordManager instance;

	/**
	 * null until first looked up or set; afterwards never null. Guarded by this instance's lock.
	 */
	private String password;

	public static synchronized PasswordManager getInstance()
	{
		if (instance == null)
			instance = new PasswordManager();
		return instance;
	}

	private PasswordManager()
	{
	}

	/** The password, or "" when none was saved. */
	public synchronized String getPassword()
	{
		if (password == null)
		{
			// Set before the lookup, so a failed read leaves "" and secure storage is not asked
			// again this session.
			password = ""; //$NON-NLS-1$
			try
			{
				ISecurePreferences node = SecurePreferencesFactory.getDefault().node(NODE);
				password = node.get(KEY, ""); //$NON-NLS-1$
			}
			catch (StorageException e)
			{
				// secure storage cannot be read: the password is asked again
			}
			catch (RuntimeException e)
			{
				// no secure storage on this platform
			}
		}
		return password;
	}

	public synchronized void setPassword(String password)
	{
		// null is stored as "", so getPassword never returns null.
		this.password = password == null ? "" : password; //$NON-NLS-1$
		try
		{
			ISecurePreferences node = SecurePreferencesFactory.getDefault().node(NODE);
			// The last argument asks secure storage to encrypt the value.
			node.put(KEY, this.password, true);
			node.flush();
		}
		catch (Exception e)
		{
			// kept for this session only
		}
	}
}
