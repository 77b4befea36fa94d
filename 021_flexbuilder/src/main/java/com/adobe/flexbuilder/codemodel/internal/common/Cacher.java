package com.adobe.flexbuilder.codemodel.internal.common;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reads and writes ICacheable objects through a file, using the object's timestamp as the "already
 * loaded" flag: 0 means not yet read.
 */
public class Cacher
{
	private static final Cacher sCacher = new Cacher();

	/**
	 * @return the shared cacher
	 */
	public static Cacher getCacher()
	{
		return sCacher;
	}

	/**
	 * This will read the object from its cache file if it has not been read yet
	 * @return true if the object was read from the cache
	 */
	public static boolean readFromCache(ICacheable object)
	{
		boolean success = false;
		// A nonzero timestamp means the object has already been loaded or written, so the file is
		// not read again.
		if (object.getTimestamp() == 0)
		{
			File cacheFile = object.getCacheFile();
			if (cacheFile != null && cacheFile.exists() && cacheFile.canRead())
			{
				// The timestamp is set before reading and reset to 0 on failure, so a partly read
				// object will try again on the next call.
				object.setTimestamp(cacheFile.lastModified());

				FileInputStream file = null;
				ObjectInputStream stream = null;
				success = true;
				try
				{
					file = new FileInputStream(cacheFile);
					stream = new ObjectInputStream(new BufferedInputStream(file));
					object.readObjectData(stream);
				}
				catch (FileNotFoundException e)
				{
					// a FileNotFoundException means there wasn't any previous
					// information, so we'll need to do an update
					success = false;

					object.setTimestamp(0);
				}
				catch (Exception e)
				{
					// We are doing a blanket catch since we don't know where
					// tree model exceptions might be thrown

					// We'll need to redo the cache!
					success = false;

					// Deleting the file since it was corrupted
					cacheFile.delete();

					// We're going to delete our timestamp as well
					object.setTimestamp(0);
				}

				try
				{
					if (stream != null)
					{
						stream.close();
					}
					if (file != null)
					{
						file.close();
					}
				}
				catch (IOException e)
				{
					// Not concerning ourselves when closing
				}
			}
		}
		return success;
	}

	/**
	 * This will write the object out to the cache
	 * @param object
	 * @return
	 */
	public static boolean writeToCache(ICacheable object)
	{
		boolean success = false;

		// Only dirty objects are written; a clean object returns false even though nothing went
		// wrong.
		if (object.getIsDirty() == true)
		{
			File cacheFile = object.getCacheFile();
			if (cacheFile != null)
			{
				File parentDirectory = cacheFile.getParentFile();

				// Creating the parent directory
				parentDirectory.mkdirs();

				FileOutputStream file = null;
				ObjectOutputStream stream = null;
				success = true;
				try
				{
					if (!cacheFile.exists())
					{
						cacheFile.createNewFile();
					}

					if (cacheFile.canWrite())
					{
						file = new FileOutputStream(cacheFile);
						stream = new ObjectOutputStream(file);

						object.writeObjectData(stream);

						object.setTimestamp(cacheFile.lastModified());
					}

					// The dirty flag is cleared even when the file was not writable and nothing
					// was written, while success still stays true.
					object.setIsDirty(false);
				}
				catch (Exception e)
				{
					success = false;
				}

				try
				{
					if (stream != null)
					{
						stream.close();
					}
					if (file != null)
					{
						file.close();
					}
				}
				catch (IOException e)
				{
					// Not concerning ourselves when closing
				}
			}
		}
		return success;
	}

	/**
	 * This will delete the cache file associated with this object
	 * @param object
	 */
	public static void deleteCache(ICacheable object)
	{
		File cacheFile = object.getCacheFile();

		if (cacheFile != null)
		{
			if (cacheFile.exists())
			{
				cacheFile.delete();

			}
		}
	}
}
