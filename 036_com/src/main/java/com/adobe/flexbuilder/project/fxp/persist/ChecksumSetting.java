package com.adobe.flexbuilder.project.fxp.persist;

import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.LongSetting;
import com.adobe.flexbuilder.project.persist.PathSetting;
import com.adobe.flexbuilder.project.persist.RepeatingSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.eclipse.core.runtime.IPath;

/**
 * Models a setting which contains a list of file paths and their checksum
 * values.
 * <p>
 * Example :-
 * 
 * <pre>
 * ChecksumSetting setting = new ChecksumSetting(&quot;checksum&quot;, &quot;checksum&quot;);
 * setting.addChild(new Path(&quot;flex-config.xml&quot;), 214753647);
 * setting.addChild(new Path(&quot;App.mxml&quot;), 7658345);
 * </pre>
 * 
 * And this would generate the following xml:-
 * 
 * <pre>
 * &lt;checksum&gt;
 *     &lt;checksum path=&quot;flex-config.xml&quot; value=&quot;214753647&quot;/&gt;
 *     &lt;checksum path=&quot;App.mxml&quot; value=&quot;7658345&quot;/&gt;
 * &lt;/checksum&gt;
 * </pre>
 * 
 */
public class ChecksumSetting extends RepeatingSetting {
	/**
	 * Checksum does not override equals or hashCode, so the set compares entries by identity and
	 * adding the same path twice keeps both entries.
	 */
	class Checksum {
		public IPath filePath;
		public long value;

		public Checksum(IPath filePath, long value) {
			this.filePath = filePath;
			this.value = value;
		}
	}

	/**
	 * Insertion order is kept, so checksums are written out in the order they were added or read.
	 */
	private LinkedHashSet<Checksum> fChecksums;

	/**
	 * The path and value attribute objects are shared by every item and are refilled before each
	 * item is written or after each item is read.
	 */
	private PathSetting fPath = new PathSetting("path", false);
	private LongSetting fChecksumValue = new LongSetting("value");

	/**
	 * Creates a new ChecksumSetting.
	 * 
	 * @param containerName
	 *            The name of the container to group these items within.
	 * @param childName
	 *            The name of the item tag.
	 */
	public ChecksumSetting(String containerName, String childName) {
		super(containerName, childName, true);
		fChecksums = new LinkedHashSet<Checksum>();
	}

	/**
	 * Adds an checksum setting tag with provided path and check sum value.
	 * 
	 * @param filePath
	 *            A path to a file.
	 * @param value
	 *            A long value
	 */
	public void addChild(IPath filePath, long value) {
		Checksum checksum = new Checksum(filePath, value);
		fChecksums.add(checksum);
	}

	/**
	 * Returns the sub-attributes that specify the type(s) of array this setting
	 * can handle.
	 * 
	 * @return The attributes.
	 */
	protected AttrSetting[] getAttributes() {
		return new AttrSetting[] { fPath, fChecksumValue };
	}

	private Iterator<Checksum> iterator;

	/**
	 * Called before any of the array is written out. Allocate new iterators
	 * etc.
	 */
	protected void beginWrite() {
		// A fresh iterator is taken on every write, so the same setting can be written more than
		// once.
		iterator = fChecksums.iterator();
	}

	/**
	 * Loads the next checksum into the shared attributes and returns false once every entry has
	 * been written.
	 */
	protected boolean beforeWriteItem() {
		if (iterator.hasNext()) {
			Checksum item = iterator.next();
			fPath.value = item.filePath;
			fChecksumValue.value = item.value;
			return true;
		}
		return false;
	}

	protected void beginRead(int nItems) {
		// Reading replaces the set instead of appending to it, so entries added before a read are
		// dropped.
		fChecksums = new LinkedHashSet<Checksum>();
	}

	/**
	 * Runs after the shared attributes hold one parsed item, and copies their values into a new
	 * entry.
	 */
	protected void afterReadItem() {
		fChecksums.add(new Checksum(fPath.value, fChecksumValue.value));
	}

	/**
	 * The destination gets its own set, but the Checksum objects in it are shared with this
	 * setting.
	 */
	public void copyTo(TagSetting dest) {
		((ChecksumSetting) dest).fChecksums = new LinkedHashSet<Checksum>(
				fChecksums);
	}

	/**
	 * Returns a snapshot array, so changing the array does not change the setting.
	 */
	public Checksum[] getChecksums() {
		return fChecksums.toArray(new Checksum[0]);
	}
	
	public void clear() {
		fChecksums.clear();
	}
}
