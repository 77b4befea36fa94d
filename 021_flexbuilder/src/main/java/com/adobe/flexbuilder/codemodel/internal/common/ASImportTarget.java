package com.adobe.flexbuilder.codemodel.internal.common;

import java.io.CharArrayWriter;
import java.io.IOException;

/**
 * An import is either a single class ("a.b.C") or a package kept with its trailing dot ("a.b." for
 * "a.b.*"), and the empty string stands for the top level.
 */
public class ASImportTarget
{
	public ASImportTarget(String importTarget)
	{
		fIsPackage = false;
		// Removing a trailing "*" turns "a.b.*" into "a.b.", which then counts as a package
		// because of the trailing dot.
		if (importTarget.endsWith("*"))
		{
			importTarget = importTarget.substring(0, importTarget.length() - 1);
		}

		if (importTarget.endsWith(".") || importTarget.equals(""))
		{
			fIsPackage = true;
		}

		// This is to minimize memory
		fImportTarget = importTarget.intern();
	}

	public static ASImportTarget buildImportFromXMLNamespace(String xmlNamespace)
	{
		String strippedXMLNamespace = xmlNamespace;

		// Only namespaces ending in * (such as "*" or "com.foo.*") map to a package
		if (strippedXMLNamespace != null && strippedXMLNamespace.endsWith("*"))
		{
			// Stripping off a *
			strippedXMLNamespace = strippedXMLNamespace.substring(0, strippedXMLNamespace.length() - 1);

			// Namespaces containing a "/" or ":" are URIs, not packages
			if (strippedXMLNamespace.indexOf("/") == -1 && strippedXMLNamespace.indexOf(":") == -1)
			{
				// The original namespace still ends in "*", and the constructor strips it, so
				// "com.foo.*" gives the package "com.foo.".
				return new ASImportTarget(xmlNamespace);
			}
		}
		// Also returned when the namespace is null, has no trailing "*", or is a URI.
		return null;
	}

	public static ASImportTarget buildImportFromPackageName(String packageName)
	{
		if (packageName == null || packageName.equals("*") || packageName.equals(""))
		{
			// Signals that will be looking for top level
			return new ASImportTarget("");
		}

		// Adds the dot that marks a package, so "a.b" becomes "a.b." and short names can be
		// appended directly.
		String actualPackageName = packageName + ".";

		return new ASImportTarget(actualPackageName);
	}

	/**
	 * This provides a string that's properly qualified or null if not part of
	 * package
	 * 
	 * @param reference
	 * @return
	 */
	public String getQualifiedName(String reference)
	{
		// A reference with no dot is a short name; it is resolved against the class name or the
		// package prefix.
		if (reference.indexOf(".") == -1)
		{
			if (fIsPackage == false)
			{
				// Import is not a package, but simple class
				// return import target if short name matches
				// otherwise return null
				String importTargetClassName = null;

				// find idx of last . of import target
				int periodIndex = fImportTarget.lastIndexOf(".");

				if (periodIndex == -1)
				{
					// This is very odd case to see.
					importTargetClassName = fImportTarget;
				}
				else
				{
					// For the import "a.b.C" this gives "C".
					importTargetClassName = fImportTarget.substring(periodIndex + 1);
				}

				if (importTargetClassName.equals(reference))
				{
					return fImportTarget;
				}

				// no other possibilities, so return null
				return null;
			}
			else
			{
				// prepend the package in front of the short name
				String className;
				// sTempBuffer is a single static buffer shared by every instance, so it has to be
				// locked and reset before each use.
				synchronized (sTempBuffer)
				{
					sTempBuffer.reset();
					try
					{
						sTempBuffer.write(fImportTarget);
						sTempBuffer.write(reference);
					}
					catch (IOException ex)
					{
						// can't happen on buffered stream
						ex.printStackTrace();
					}
					className = sTempBuffer.toString();
				}
				return className;
			}
		}

		// We have a fully qualified name
		if (fIsPackage)
		{
			// We have a package
			if (reference.startsWith(fImportTarget))
			{
				// For the package "a.b." and the reference "a.b.C" this gives "C"; for "a.b.c.D"
				// it gives "c.D", which contains a dot and so is rejected.
				String relativeName = reference.substring(fImportTarget.length());
				if (relativeName.indexOf(".") == -1)
				{
					return reference;
				}
				// If there are more subnames (i.e. a.b.c.d, but we just
				// have a.b.*, then we return null instead)
			}

			// either the fully qualified name is deeper than the current
			// package or it is in a different package
			return null;

		}

		// We have a fully qualified class name, so let's see if we have an
		// exact match
		if (fImportTarget.equals(reference))
		{
			// If this reference exactly matches, then return it
			return reference;
		}

		// if the fully qualified name didn't refer to a package, then it is
		// either the exact same class, or it is a totally different class
		return null;
	}

	public String toString()
	{
		if (fIsPackage)
		{
			// Packages print with a "*" so they read back in the same form as the import, for
			// example "a.b.*" or just "*" for the top level.
			return fImportTarget + "*";
		}

		return fImportTarget;
	}

	private static CharArrayWriter sTempBuffer;

	protected String fImportTarget = null;

	protected boolean fIsPackage;
	static
	{
		sTempBuffer = new CharArrayWriter();
	}
}
