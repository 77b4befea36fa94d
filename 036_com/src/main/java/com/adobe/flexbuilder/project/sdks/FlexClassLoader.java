/*
 * Class loader for Flex SDK jars that searches its own URLs first, through normal parent-first
 * delegation. For classes and resources not found there, it falls back to the class loader of the
 * multisdk bundle's Activator, which the first static block gets after starting that bundle.
 * Classes registered in a shared map, or in the multisdk package, take their bytes from another
 * loader but are defined in this one. getClasspathJars is a separate static helper that gathers
 * jar names for SDK features.
 */
package com.adobe.flexbuilder.project.sdks;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

public class FlexClassLoader extends URLClassLoader {
	
	/**
	 * Shared by every instance: maps an outer class name to the loader that supplies its class
	 * file bytes.
	 */
	private static Map<String, ClassLoader> bundleClassesToLoadHere = new HashMap<String, ClassLoader>();
	
	private static ClassLoader multiSdkClassLoader = null;
	
	static
	{
		try
		{
			Bundle multisdkBundle = Platform.getBundle("com.adobe.flexbuilder.multisdk");
			multisdkBundle.start();
			Class multisdkActivator = multisdkBundle.loadClass("com.adobe.flexbuilder.multisdk.Activator");
			multiSdkClassLoader = multisdkActivator.getClassLoader();
		}
		catch( ClassNotFoundException cnfe )
		{
			FlexProjectCore.log("Error creating custom classloader",cnfe);
		}
		catch( BundleException be )
		{
			FlexProjectCore.log("Error creating custom classloader",be);
		}
	}

	private final static String[] staticBundleClassesToLoadHere =
		new String[] {
	};

	static {
		ClassLoader parentClassLoader = FlexClassLoader.class.getClassLoader();
		for( int i = 0; i < staticBundleClassesToLoadHere.length; ++i )
		{
			bundleClassesToLoadHere.put(
					staticBundleClassesToLoadHere[i],
					parentClassLoader);
		}
	}

	/**
	 * Add a class or interface name whose class file is to be looked up
	 * through the given classloader but defined in this classloader.
	 */
	public static void addClassToListOfBundleClassesToLoadHere(
			String qualifiedName, ClassLoader classLoader) {
		bundleClassesToLoadHere.put(qualifiedName, classLoader);
	}

	public FlexClassLoader(URL[] urls) {
		super(urls);
	}

	protected ClassLoader getClassLoaderForBundleClassToLoadHere(
			String qualifiedName) {
		// A dollar sign marks a nested class; look it up by its outermost
		// containing class so it is loaded from the same classloader space.
		int dollar = qualifiedName.indexOf('$');
		// Example: a.B$C is looked up as a.B.
		if (dollar != -1) {
			qualifiedName = qualifiedName.substring(0, dollar);
		}
		ClassLoader parentClassLoader = bundleClassesToLoadHere
				.get(qualifiedName);
		if (parentClassLoader != null)
			return parentClassLoader;
		// Checked only after the map, so a registered entry for a multisdk class takes precedence.
		if( qualifiedName.startsWith("com.adobe.flexbuilder.multisdk.") )
		{
			return multiSdkClassLoader;
		}
		return null;
	}
	
	@Override
	protected synchronized Class<?> loadClass(String name, boolean resolve)
			throws ClassNotFoundException
	{
		try
		{
			// Parent-first delegation that ends in this loader's findClass; the multisdk loader is
			// tried only when that whole chain fails, and the resolve flag is not passed on to it.
			return super.loadClass(name, resolve);
		}
		catch( ClassNotFoundException cnfe )
		{
			return multiSdkClassLoader.loadClass(name);
		}
	}

	@Override
	protected Class<?> findClass(String qualifiedName)
			throws ClassNotFoundException {
		ClassLoader parentClassLoader = getClassLoaderForBundleClassToLoadHere(qualifiedName);
		// Defining the class here means its own references resolve through this loader rather than
		// through the one that held its bytes.
		if (parentClassLoader != null) {
			return findClassInPluginButDefineHere(qualifiedName,
					parentClassLoader);
		} else {
			return super.findClass(qualifiedName);
		}
	}
	
	public URL getResource(String name)
	{
		URL url = super.getResource(name);
		if( url == null )
		{
			// Falls back only on null, so a resource found through this loader hides one with the
			// same name in the multisdk bundle.
			url = multiSdkClassLoader.getResource(name);
		}
		return url;
	}
	
	public Enumeration<URL> getResources(String name) throws IOException
	{
		final Enumeration<URL> first = super.getResources(name);
		final Enumeration<URL> second = multiSdkClassLoader.getResources(name);
		
		// Yields every URL from this loader's search first, then every URL from the multisdk
		// loader; duplicates are kept.
		return new Enumeration<URL>()
		{
			boolean inFirst = true;
			
			public boolean hasMoreElements()
			{
				if( inFirst && first.hasMoreElements() )
				{
					return true;
				}
				return second.hasMoreElements();
			}		

			public URL nextElement()
			{
				if( inFirst )
				{
					if( first.hasMoreElements() )
					{
						return first.nextElement();
					}
					else
					{
						// Once the first enumeration is exhausted the flag stays false, so it is
						// never queried again.
						inFirst = false;
					}
				}
				return second.nextElement();
			}
		};
	}	
	
	protected Class<?> findClassInPluginButDefineHere(String qualifiedName,
			ClassLoader parentClassLoader) throws ClassNotFoundException {
		URL resource = findClassInBundle(qualifiedName, parentClassLoader);
		return defineClass(qualifiedName, resource);
	}

	/**
	 * @return the URL of the class file for the specified qualifiedName
	 * @throws ClassNotFoundException if it is not found
	 */
	protected URL findClassInBundle(String qualifiedName, ClassLoader parentClassLoader)
			throws ClassNotFoundException {
		// Example: a.b.C becomes a/b/C.class, fetched as a resource from the given loader.
		URL resource = parentClassLoader.getResource(qualifiedName.replace('.', '/')
				+ ".class");
		if (resource == null)
			throw new ClassNotFoundException(qualifiedName);
		return resource;
	}

	/**
	 * Defines a class from the given resource URL.
	 */
	protected Class<?> defineClass(String name, URL resource)
			throws ClassNotFoundException {
		InputStream in = null;
		try {
			in = resource.openStream();
			int len = 8192;
			byte[] bytes = new byte[len];
			int start = 0;
			for (;;) {
				// The buffer grows in 8192-byte steps. For a 10000-byte class, the first buffer
				// fills with 8192 bytes, then grows to 16384 and keeps its contents. The next read
				// adds 1808 bytes, and the read that returns -1 defines the class from those 10000
				// bytes.
				if (start >= len) {
					byte[] obytes = bytes;
					len += 8192;
					bytes = new byte[len];
					System.arraycopy(obytes, 0, bytes, 0, start);
					continue;
				}
				int z = in.read(bytes, start, len - start);
				if (z <= 0) {
					Class<?> cls = defineClass(name, bytes, 0, start);
					return cls;
				}
				start += z;
			}
		} catch (IOException e) {
			// A read failure becomes a ClassNotFoundException with the IOException as its cause.
			throw new ClassNotFoundException(name, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					// ignore
				}
			}
		}
	}

	public ClassLoader getMultiSDKClassLoader()
	{
		return multiSdkClassLoader;
	}
	
	public static String[] getClasspathJars(FlexSDKFeature[] neededFeatures) {
		// compute the full set of jars needed for the features specified
		int numJars = 0;
		// Two passes: the first sums the sizes so the result is allocated once, and the second
		// copies each feature's jars in order. Passing MXMLC then AIR gives flex-compiler-oem.jar,
		// mxmlc.jar, adt.jar.
		for( int i=0; i < neededFeatures.length; i++ ) {
			numJars += neededFeatures[i].getClasspathJars().length;
		}
		String[] jars = new String[numJars];
		numJars = 0;
		for( int i=0; i < neededFeatures.length; i++ ) {
			String[] newJars = neededFeatures[i].getClasspathJars();
			System.arraycopy( newJars, 0, jars, numJars, newJars.length );
			numJars += newJars.length;
		}
		return jars;
	}

}
