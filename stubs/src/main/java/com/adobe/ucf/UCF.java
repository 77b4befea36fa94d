/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central): the base of its packaging tools. */
package com.adobe.ucf;

/** Base of the packaging tools. */
public class UCF
{
	/** How a native installer or bundle is signed. */
	public static class SigningOptions
	{
		public String keyStoreFile;
		public String storePass;
		public String timestampURL;

		private final UCF tool;

		public SigningOptions(UCF tool)
		{
			this.tool = tool;
		}
	}
}
