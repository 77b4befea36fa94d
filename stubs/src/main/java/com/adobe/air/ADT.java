/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central). */
package com.adobe.air;

import com.adobe.ucf.UCF;

/** The packaging tool. */
public class ADT extends UCF
{
	public ADT()
	{
	}
}
