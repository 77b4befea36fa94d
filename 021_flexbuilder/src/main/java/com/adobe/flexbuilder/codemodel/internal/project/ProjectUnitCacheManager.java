package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.CMCoreActivator;
import org.eclipse.core.runtime.Platform;
import com.adobe.flexbuilder.codemodel.internal.common.Cacher;
import com.adobe.flexbuilder.codemodel.internal.common.ICacheable;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;

/**
 * Manages the cache paths of project sources and guarantees their uniqueness.
 * Sources sharing the same cache file base name get a distinct counter suffix,
 * so they don't resolve to the same location.
 */
public class ProjectUnitCacheManager implements ICacheable {

	private static final String PERSISTED_FILE_NAME = "projects/common/projectUnits.cache";
	
	private boolean fIsDirty;
	
	/** HashMap<String, String> */
	private HashMap fCachePaths = new HashMap();

	/** HashMap<String, Integer> */
	private HashMap fShortNameCounters = new HashMap();
	
	public ProjectUnitCacheManager() {
		Cacher.readFromCache(this);
		fIsDirty = false;
	}
	
	/**
	 * Retrieve the cache path for a ProjectSource, adding one if needed
	 * @param source
	 * @return
	 */
	public String getOrAddCachePath(ProjectSource source) {
		// A key that was seen before always gets the same path back, so a source keeps its cache
		// file for as long as its entry exists.
		String key = source.getKey();
		if (fCachePaths.containsKey(key)) {
			// path has already been cached
			return (String)fCachePaths.get(key);
		}
		
		// create cache file using a generated shortName plus a counter incremented for each file sharing the same base name (.as and .js for example)
		String shortName = source.getCacheFileBase();
		// A source with no cache file base gets null back and nothing is recorded, so the same
		// call is tried again next time.
		if(shortName != null)
		{
			int counter = 0;
			if (fShortNameCounters.containsKey(shortName)) {
				Integer currentCount = (Integer)fShortNameCounters.get(shortName);
				counter = currentCount.intValue();
			}
			Integer nextCount = new Integer(counter + 1);
			fShortNameCounters.put(shortName, nextCount);
			// The suffix is the count from before the increment: the first "Foo" is "Foo0", the
			// second "Foo1", and the stored counter is then 2.
			shortName += counter;
	
			fCachePaths.put(key, shortName);
			fIsDirty = true;
		}

		return shortName;
	}
	
	/**
	 * Remove the cache path of a source when it is the only user of its base name
	 * @param source
	 */
	public void removeCachePath(ProjectSource source) {
		// This adds a path when none exists, so an unknown source is registered first and then
		// possibly removed again at once.
		String cachePath = getOrAddCachePath(source);

		if(cachePath != null)
		{
			String cacheBase = source.getCacheFileBase();
			if(cacheBase != null)
			{
				if (fShortNameCounters.containsKey(cacheBase)) {
					Integer count = (Integer)fShortNameCounters.get(cacheBase);
					// Only a base used once is removed; with a count above 1 both the counter and
					// this key's entry stay.
					if (count.intValue() == 1) {
						// we own the cache file
						fShortNameCounters.remove(cacheBase);
						fCachePaths.remove(source.getKey());
	
					}
				}
			}
		}
	}

	// ICacheable
	
	public File getCacheFile() {			
		IPath statePath = Platform.getStateLocation(CMCoreActivator.getBundle());
		statePath = statePath.append(PERSISTED_FILE_NAME);
		return new File (statePath.toOSString());
	}

	public boolean getIsDirty() {
		return fIsDirty;
	}

	public void setIsDirty(boolean isDirty) {
		fIsDirty = isDirty;
	}

	/**
	 * The timestamp is always 0 and setTimestamp ignores its value, so this cache carries no age
	 * of its own.
	 */
	public long getTimestamp() {
		return 0;
	}
	
	public void setTimestamp(long timestamp) {
	}
	
	/**
	 * The layout is the counter count and its pairs, then the path count and its pairs;
	 * readObjectData must read back in exactly this order.
	 */
	public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception {
		anOutputStream.writeInt(fShortNameCounters.size());
		Iterator shortNames = fShortNameCounters.keySet().iterator();
		while (shortNames.hasNext()) {
			String shortName = (String)shortNames.next();
			Integer counter = (Integer)fShortNameCounters.get(shortName);
			anOutputStream.writeUTF(shortName);
			anOutputStream.writeInt(counter.intValue());
		}
		anOutputStream.writeInt(fCachePaths.size());
		Iterator unitPaths = fCachePaths.keySet().iterator();
		while (unitPaths.hasNext()) {
			String unitPath = (String)unitPaths.next();
			String unitCachePath = (String)fCachePaths.get(unitPath);
			anOutputStream.writeUTF(unitPath);
			anOutputStream.writeUTF(unitCachePath);
		}
	}
	
	public void readObjectData(ObjectInputStream anInputStream) throws Exception {
		int count = anInputStream.readInt();
		for (int i=0; i < count; i++) {
			String shortName = anInputStream.readUTF();
			int counter = anInputStream.readInt();
			fShortNameCounters.put(shortName, new Integer(counter));
		}
		count = anInputStream.readInt();
		for (int i=0; i < count; i++) {
			String unitPath = anInputStream.readUTF();
			String unitCachePath = anInputStream.readUTF();
			fCachePaths.put(unitPath, unitCachePath);
		}
	}

	public void shutdown() {
		Cacher.writeToCache(this);
	}

	/**
	 * Forgets every cache path, as if no cache had been read.
	 */
	public void resetCache() {
		fCachePaths.clear();
		fShortNameCounters.clear();
		fIsDirty = false;
	}

	private double fVersion;

	public void setVersion(double anAdapterVersion)
	{
		fVersion = anAdapterVersion;
	}

	public double getVersion()
	{
		return fVersion;
	}
}
