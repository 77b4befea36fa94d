package com.adobe.flexbuilder.project.fxp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/**
 * The names of files put into a project archive must be valid in the archive format
 * and on both desktop systems; invalid or clashing names are changed into unique valid ones.
 */
class FXPFilenameUtilsTest
{
	@Test
	void archiveNamesRefuseReservedCharactersAndTrailingDots()
	{
		assertTrue(FXPFilenameUtils.isValidUCFName("Main.mxml"));
		assertFalse(FXPFilenameUtils.isValidUCFName("a:b.mxml"));
		assertFalse(FXPFilenameUtils.isValidUCFName("name."));
		assertFalse(FXPFilenameUtils.isValidUCFName(""));
		char[] tooLong = new char[128];
		Arrays.fill(tooLong, '\u00e9');
		assertFalse(FXPFilenameUtils.isValidUCFName(new String(tooLong)), "255 UTF-8 bytes at most");
	}

	@Test
	void desktopNamesAlsoRefuseDeviceNamesPipesAndTrailingSpaces()
	{
		assertTrue(FXPFilenameUtils.isValidNameOnMacAndWindows("logo.png"));
		assertFalse(FXPFilenameUtils.isValidNameOnMacAndWindows("con.txt"));
		assertFalse(FXPFilenameUtils.isValidNameOnMacAndWindows("LPT3"));
		assertFalse(FXPFilenameUtils.isValidNameOnMacAndWindows("a|b.png"));
		assertFalse(FXPFilenameUtils.isValidNameOnMacAndWindows("file "));
		assertTrue(FXPFilenameUtils.isValidNameOnMacAndWindows("con.a.txt"));
	}

	@Test
	void resourceNamesNeedExactlyOneDotAndANonBlankBase()
	{
		assertTrue(FXPFilenameUtils.isThermoValidName("skin.png"));
		assertFalse(FXPFilenameUtils.isThermoValidName("skin"));
		assertFalse(FXPFilenameUtils.isThermoValidName("my.skin.png"));
		assertFalse(FXPFilenameUtils.isThermoValidName(" .png"));
	}

	@Test
	void invalidNamesAreMungedAndClashesNumbered()
	{
		assertEquals("a_b.png", FXPFilenameUtils.mungeToThermoValidName("a:b.png", Collections.<String>emptySet()));
		assertEquals("my_skin.png", FXPFilenameUtils.mungeToThermoValidName("my.skin.png", Collections.<String>emptySet()));
		assertEquals("CON1.txt", FXPFilenameUtils.mungeToThermoValidName("CON.txt", Collections.<String>emptySet()));
		assertEquals("logo1.png", FXPFilenameUtils.mungeToThermoValidName("logo.png",
				new HashSet<String>(Arrays.asList("LOGO.png"))));
		assertEquals("img10.png", FXPFilenameUtils.mungeToThermoValidName("img9.png",
				new HashSet<String>(Arrays.asList("img9.png"))));
	}

	@Test
	void aNameWithNothingBeforeItsDotGetsABase()
	{
		assertEquals("_.project", FXPFilenameUtils.mungeToThermoValidName(".project", Collections.<String>emptySet()));
	}

	@Test
	void lowerCaseDeviceNamesAreMungedToo()
	{
		assertEquals("con1.txt", FXPFilenameUtils.mungeToThermoValidName("con.txt", Collections.<String>emptySet()));
	}
}
