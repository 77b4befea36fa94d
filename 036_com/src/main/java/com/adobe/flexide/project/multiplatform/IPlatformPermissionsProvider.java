/*
 * Supplies a collection of permission entries, each of which names its own platform.
 */
package com.adobe.flexide.project.multiplatform;

import java.util.Collection;

public interface IPlatformPermissionsProvider
{
	public Collection<IPlatformPermissions> getPlatformPermissions();
}
