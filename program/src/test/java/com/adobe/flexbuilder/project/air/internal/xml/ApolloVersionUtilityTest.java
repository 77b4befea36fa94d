package com.adobe.flexbuilder.project.air.internal.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

/**
 * The runtime version of an application descriptor is the end of its root namespace; the
 * descriptor builder, packagers and native extension checks compare with it.
 */
class ApolloVersionUtilityTest
{
	private static ApolloVersionUtility descriptor(String xml) throws Exception
	{
		return new ApolloVersionUtility(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	void theDescriptorVersionComesFromTheRootNamespace() throws Exception
	{
		ApolloVersionUtility u = descriptor("<application xmlns=\"http://ns.adobe.com/air/application/3.1\"><id>a</id></application>");
		assertEquals("3.1", u.getVersionString());
		assertEquals(new Version(3, 1, 0), u.getVersion());
	}

	@Test
	void aDescriptorWithoutVersionedNamespaceHasTheEmptyVersion() throws Exception
	{
		assertEquals(Version.emptyVersion, descriptor("<application><id>a</id></application>").getVersion());
		assertEquals(Version.emptyVersion, descriptor("<application xmlns=\"http://ns.adobe.com/air/application/\"/>").getVersion());
	}

	@Test
	void versionPartsAreReadUpToTheFirstBadPart()
	{
		assertEquals(new Version(2, 5, 1), ApolloVersionUtility.parseVersion("2.5.1"));
		assertEquals(new Version(2, 0, 0), ApolloVersionUtility.parseVersion("2.x.3"));
		assertEquals(Version.emptyVersion, ApolloVersionUtility.parseVersion(""));
	}

	@Test
	void onlyRuntimeOneIsTheOldRuntime()
	{
		assertFalse(ApolloVersionUtility.isAthena(new Version(1, 5, 0)));
		assertTrue(ApolloVersionUtility.isAthena(new Version(2, 0, 0)));
		assertTrue(ApolloVersionUtility.isAthena(Version.emptyVersion));
	}

	@Test
	void anUnreadableDescriptorIsRefused()
	{
		assertThrows(ApolloVersionUtility.TemplateReadException.class, () -> descriptor("<application"));
	}
}
