package com.adobe.flexbuilder.project.air;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

 /**
  * This wrapper class is responsible for reading the private key from a keystore
  * File or iStream during code signing.  It's assumed a single key has been placed
  * in the key store and will be properly picked up by this class.
  *
  */
public class P12Reader
{
	private KeyStore keyStore;
	private String alias;
	private String password;

    private static final String KEYSTORE_TYPE = "PKCS12"; //$NON-NLS-1$

    /** Initialize the P12Reader instance */
    public P12Reader( File keyStoreFile, String password ) throws GeneralSecurityException, IOException
    {
    	// The stream opened here is handed over and never closed by this class.
    	this( new FileInputStream( keyStoreFile ), password );

    }
	
	/** Initialize the P12Reader instance */
	public P12Reader( InputStream keyStoreStream, String password ) throws GeneralSecurityException, IOException
	{
		this.password = password;

		keyStore = KeyStore.getInstance( KEYSTORE_TYPE );
		// The same password opens both the store and the key entry; a wrong password makes load
		// throw, and a null password throws here.
		keyStore.load( keyStoreStream, password.toCharArray() );

		// Only the first alias is used, on the rule that the store holds a single key; any later
		// entries are ignored.
		Enumeration<String> aliases = keyStore.aliases();
		if ( aliases.hasMoreElements() )
		{
			alias = aliases.nextElement();
		}
		
	}

	/**
	 * Get the private key of the selected alias
	 * @return the private key, or null if the key store has no entries
	 * @throws GeneralSecurityException
	 */
	public PrivateKey getPrivateKey() throws GeneralSecurityException
	{
		Key key = null;
		if ( alias != null )
		{
			key = keyStore.getKey( alias, password.toCharArray() );
		}
	
		// The cast fails with ClassCastException if the first entry's key is not a private key.
		return (PrivateKey) key;	
	}
	
	/**
	 * Get the certificate of the selected key
	 * @return the certificate
	 * @throws KeyStoreException
	 */
	public Certificate getCertificate() throws KeyStoreException
	{
		Certificate cert = null;
		if ( alias != null )
		{
			cert = keyStore.getCertificate( alias );
		}
	
		return cert;
	}

	/**
	 * Get the certificate chain associated with the selected key
	 * @return the certificate chain
	 * @throws KeyStoreException
	 */
	public Certificate[] getCertificateChain() throws KeyStoreException
	{
		Certificate[] chain = (Certificate[]) null;
		if ( alias != null )
		{
			chain = keyStore.getCertificateChain( alias );
		}

		// An empty chain is reported as null, so callers have only the null case to check.
		if ( chain != null && chain.length == 0 )
		{
			chain = (Certificate[]) null;
		}

		return chain;
	}


	
}
