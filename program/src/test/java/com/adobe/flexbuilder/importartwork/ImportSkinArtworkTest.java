package com.adobe.flexbuilder.importartwork;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.ui.InProgram;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * File > Import > Skin Artwork from a folder of bitmaps, then from a SWC, into a Flex 3 project
 * on the test data's Flex 3 SDK.
 */
class ImportSkinArtworkTest
{
	/** A 1x1 PNG. */
	private static final byte[] PNG = java.util.Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	@Test
	void theWizardCopiesTheBitmapsAndWritesTheirSkinsIntoTheStyleSheet() throws Exception
	{
		// the small Flex 3 SDK of the test data (its framework library holds the application class)
		Path sdk = Files.createTempDirectory("flex3sdk").resolve("flex_sdk_3.6.0");
		Path sdkSource = Paths.get("src/test/resources/sdks/flex_sdk_3.6.0").toAbsolutePath();
		try (Stream<Path> files = Files.walk(sdkSource))
		{
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, sdk.resolve(sdkSource.relativize(f).toString()));
		}
		Path folder = Files.createTempDirectory("art").resolve("skins");
		Files.createDirectories(folder);
		for (String name : new String[] { "Button_upSkin.png", "Button_overSkin.png", "Button_big_downSkin.png", "logo.png" })
			Files.write(folder.resolve(name), PNG);
		Files.writeString(folder.resolve("notes.txt"), "not artwork");
		// a SWC of skin classes (its catalog names them)
		Path swc = folder.resolveSibling("controls.swc");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(swc)))
		{
			zip.putNextEntry(new ZipEntry("catalog.xml"));
			zip.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<swc xmlns=\"http://www.adobe.com/flash/swccatalog/9\">\n"
					+ " <libraries>\n  <library path=\"library.swf\">\n"
					+ "   <script name=\"CheckBox_upIcon\" mod=\"1\"><def id=\"CheckBox_upIcon\"/></script>\n"
					+ "   <script name=\"CheckBox_selectedUpIcon\" mod=\"1\"><def id=\"CheckBox_selectedUpIcon\"/></script>\n"
					+ "  </library>\n </libraries>\n</swc>\n").getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("library.swf"));
			zip.write(new byte[] { 'F', 'W', 'S', 10, 16, 0, 0, 0, 0, 0, 0, 24, 1, 0, 0, 0 });
		}
		@SuppressWarnings("unchecked")
		List<String> seen = (List<String>) InProgram.ui("com.adobe.flexbuilder.importartwork.inside.ArtworkSteps", "importArtwork", "Skinned", sdk.toString(),
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<mx:Application xmlns:mx=\"http://www.adobe.com/2006/mxml\">\n</mx:Application>\n",
				folder.resolveSibling("missing").toString(), folder.toString(), "logo.png", swc.toString());
		System.out.println("import skin artwork: " + seen);
		// a folder that is not there is refused; the folder is taken, its name proposed for the
		// artwork folder and the style sheet
		assertTrue(seen.get(0).endsWith(" false") && !seen.get(0).startsWith("null"), seen.toString());
		assertEquals(List.of("null true", "skins skins.css"), seen.subList(1, 3), seen.toString());
		// the bitmaps are the skins (style_part, style_selector_part), the text file is no artwork;
		// none is checked by default (this SDK's Button declares no skin styles)
		assertEquals("[Button_big_downSkin.png Button downSkin false, Button_overSkin.png Button overSkin false, "
				+ "Button_upSkin.png Button upSkin false, logo.png null null false]", seen.get(3), seen.toString());
		// nothing to import, then the name without a style blocks Finish; unchecked, Finish is offered
		assertTrue(seen.get(4).endsWith(" false") && !seen.get(4).startsWith("null"), seen.toString());
		assertTrue(seen.get(5).contains("logo.png") && seen.get(5).endsWith(" false"), seen.toString());
		assertEquals(List.of("null true", "true", "[Button_big_downSkin.png, Button_overSkin.png, Button_upSkin.png]"), seen.subList(6, 9),
				seen.toString());
		String css = seen.get(9);
		assertTrue(css.contains("Button.big\n{\n\tdownSkin: Embed(source=\"skins/Button_big_downSkin.png\");\n}")
				&& css.contains("Button\n{\n\toverSkin: Embed(source=\"skins/Button_overSkin.png\");\n"
						+ "\tupSkin: Embed(source=\"skins/Button_upSkin.png\");\n}")
				&& !css.contains("logo"), css);
		// the style sheet is attached to the main application
		assertTrue(seen.get(10).contains("<mx:Style source=\"skins.css\"/>"), seen.get(10));
		// from the SWC: its classes are the skins, into the source folder itself and its own sheet;
		// the SWC is copied there and put on the library path
		assertEquals(List.of("[] controls.css", "[CheckBox_selectedUpIcon CheckBox selectedUpIcon, CheckBox_upIcon CheckBox upIcon]", "true"),
				seen.subList(11, 14), seen.toString());
		assertTrue(seen.get(14).contains("CheckBox\n{\n\tselectedUpIcon: Embed(skinClass=\"CheckBox_selectedUpIcon\");\n"
				+ "\tupIcon: Embed(skinClass=\"CheckBox_upIcon\");\n}"), seen.get(14));
		assertEquals("true", seen.get(15), seen.toString());
		assertTrue(seen.get(16).contains("controls.swc"), seen.toString());
	}
}
