/* Stand-in for the packaging container library (not served on Maven Central): reads and writes UCF (zip) containers. */
package com.adobe.internal.ucf;

/** How a container is opened. */
public class UCFOpenOptions
{
	public UCFOpenOptions()
	{
	}
}
