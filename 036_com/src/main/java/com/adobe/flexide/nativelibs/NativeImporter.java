/*
 * Wraps a native artwork importer and file-operation library behind static methods. Int constants
 * name result codes, slot indices and values for int[] settings and info arrays, font face types
 * and JPEG quality levels. Each public operation other than the two setters and GetBIBAddressProc
 * calls Initialize first. Initialize loads the "NativeImporter" library once and hands the stored
 * importers folder path and locale to the native initializer. The setters must therefore run
 * before the first successful Initialize, or after Shutdown, to take effect. Shutdown releases
 * native state and clears the flag, so the next operation initializes again.
 */
package com.adobe.flexide.nativelibs;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class NativeImporter
{
	// File import results
	public static final int resultSuccess = 0;
	/**
	 * Result codes run from resultSuccess, 0, to resultErrorUnknown, 10, each one higher than the
	 * last.
	 */
	public static final int resultUserCancelled = 1;
	public static final int resultErrGeneric = 2;
	public static final int resultErrMemory = 3;
	public static final int resultErrorParam = 4;
	public static final int resultErrorUnsupportedInterface = 5;
	public static final int resultErrorBundleLoadError = 6;
	public static final int resultErrorLibraryLoadError = 7;
	public static final int resultErrorUnsupportedFile = 8;
	public static final int resultFileOpenError = 9;
	public static final int resultErrorUnknown = 10;

	// Options fields
	public static final int optionsTypeIndex = 0;

	// Options type
	public static final int optionsAiType = 0;
	/**
	 * Values for the slot at optionsTypeIndex: Illustrator is 0, Photoshop 1, Fireworks 2.
	 */
	public static final int optionsPsType = 1;
	public static final int optionsFwType = 2;

	// Illustrator specific options fields
	public static final int optionsAiFilterIndex = 1;
	public static final int optionsAiTextIndex = 2;
	public static final int optionsAiGradientIndex = 3;
	public static final int optionsAiBlendIndex = 4;
	public static final int optionsAiClipArtboardIndex = 5;
	public static final int optionsAiUnusedSymbolsIndex = 6;
	/**
	 * An Illustrator settings array holds optionsAiCount entries: the type at index 0 and the six
	 * option fields at 1 to 6.
	 */
	public static final int optionsAiCount = 7;

	// Illustrator specific filter options
	public static final int optionsAiFilterEditable = 0;
	public static final int optionsAiFilterExpand = 1;
	public static final int optionsAiFilterFlatten = 2;
	
	// Illustrator specific text options
	public static final int optionsAiTextAuto = 0;
	public static final int optionsAiTextEditable = 1;
	public static final int optionsAiTextVector = 2;
	public static final int optionsAiTextFlatten = 3;

	// Illustrator specific gradient options
	public static final int optionsAiGradientAuto = 0;
	public static final int optionsAiGradientEditable = 1;

	// Illustrator specific blend options
	public static final int optionsAiBlendAuto = 0;
	public static final int optionsAiBlendRasterize = 1;

	// Photoshop specific options fields
	public static final int optionsPsImageLayerIndex = 1;
	public static final int optionsPsShapeLayerIndex = 2;
	public static final int optionsPsTextIndex = 3;
	public static final int optionsPsNonVisibleLayersIndex = 4;
	public static final int optionsPsLayerCompsIndex = 5;
	public static final int optionsPsAdvancedMode = 6;
	/**
	 * A Photoshop array likewise holds 7 entries, with the type at index 0 and its fields at 1 to
	 * 6, where optionsPsAdvancedMode sits at 6.
	 */
	public static final int optionsPsCount = 7;

	// Photoshop specific image layer options
	public static final int optionsPsImageLayerEditable = 0;
	public static final int optionsPsImageLayerFlatten = 1;

	// Photoshop specific shape layer options
	public static final int optionsPsShapeLayerEditable = 0;
	public static final int optionsPsShapeLayerFlatten = 1;

	// Photoshop specific text options
	public static final int optionsPsTextEditable = 0;
	public static final int optionsPsTextVector = 1;
	public static final int optionsPsTextFlatten = 2;

	// Fireworks specific options fields
	public static final int optionsFwCount = 1;

	// Info fields
	public static final int infoTypeIndex = 0;

	// Info type
	public static final int infoAiType = 0;
	public static final int infoPsType = 1;
	public static final int infoFwType = 2;

	// Common info fields
	public static final int infoWidthIndex = 1;
	public static final int infoHeightIndex = 2;
	public static final int infoStateCountIndex = 3;
	/**
	 * The info array is laid out as type, width, height and state count at indices 0 to 3, giving
	 * infoCount entries.
	 */
	public static final int infoCount = 4;

	// Face types
	public static final int kCTFontTypeType1 = 0;
	public static final int kCTFontTypeTrueType = 1;
	public static final int kCTFontTypeCID = 2;
	public static final int kCTFontTypeATC = 3;
	public static final int kCTFontTypeBitmap = 4;
	public static final int kCTFontTypeOpenTypeCFF = 5;
	public static final int kCTFontTypeOpenTypeCID = 6;
	public static final int kCTFontTypeOpenTypeTT = 7;
	public static final int kCTFontTypeType3 = 8;
	public static final int kCTFontTypeSVG = 9;
	/**
	 * kCTDontKnowFontType, 10, follows the ten known face types numbered 0 to 9.
	 */
	public static final int kCTDontKnowFontType = 10;

	// JPEG qualities
	public static final int jpegQualityVeryPoor = -4;
	/**
	 * Quality levels rise from -4 to 8 but are not evenly spaced, so -3, 0, 2, 3, 5 and 7 have no
	 * name.
	 */
	public static final int jpegQualityPoor = -2;
	public static final int jpegQualityLow = -1;
	public static final int jpegQualityMedium = 1;
	public static final int jpegQualityHigh = 4;
	public static final int jpegQualityMax = 6;
	public static final int jpegQualityPSMax = 8;

	/**
	 * Both this and importerLocale are read only by Initialize. A value set after the first
	 * successful Initialize has no effect until Shutdown runs.
	 */
	private static String importersFolderPath = new String();
	private static String importerLocale = "en_US";
	private static boolean initialized = false;
	/**
	 * Holds the int that InitializeImpl returns. It stays 0 until an initialization succeeds, and
	 * Shutdown leaves the last value in place.
	 */
	private static int bibAddressProc;

	private static final native int InitializeImpl(String importersPath, String locale);

	private static final native void ShutdownImpl();

	private static final native int CanImportImpl(String inputFilePath, String importerFilename);

	private static final native int GetDocumentInfoImpl(String inputFilePath, String importerFilename, int[] outfo);

	private static final native int DisplayDialogImpl(String inputFilePath, String importerFilename, int parentHandle, int[] options);

	private static final native int ImportArtworkFileImpl(String inputFileFullName, String outputFolderPath, String webFileName, Object artworkDataTracker, int parentHandle, int[] importSettings);

	private static final native int ImportArtworkFileImplWide(String inputFileFullName, String outputFolderPath, String webFileName, Object artworkDataTracker, int parentHandle, int[] importSettings);

	private static final native NativeImportResult ImportAIFileImpl(String inputFileFullName, String outputFolderPath, int[] importSettings);

	private static final native int copyFile(String srcFolderPath, String destFolderPath, String fileName, boolean overwrite);

	private static final native int moveFile(String srcFolderPath, String destFolderPath, String fileName, boolean overwrite);

	private static final native int renameFile(String folderPath, String newFileName);

	private static final native int deleteFile(String filePath);

	public static void SetImportersFolderPath(String newFolderPath)
	{
		importersFolderPath = newFolderPath;
	}

	public static void SetImporterLocale(String newLocale)
	{
		importerLocale = newLocale;
	}

	/**
	 * Synchronized so that concurrent first callers load the library and run InitializeImpl only
	 * once. After a success, the flag check returns at once.
	 */
	public static synchronized void Initialize()
	{
		if(initialized)
			return;
		
		// If loading or InitializeImpl throws, the stack trace is printed and initialized stays
		// false, so the next public call tries again. If loading failed, the native call that
		// follows Initialize then throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("NativeImporter");
			bibAddressProc = InitializeImpl(importersFolderPath, importerLocale);
			initialized = true;
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}

	public static synchronized void Shutdown()
	{
		// Does nothing when not initialized, so a second call, or a call before Initialize, has no
		// effect.
		if(initialized) {
			ShutdownImpl();
			initialized = false;
		}
	}
	
	/**
	 * Does not call Initialize, so it returns 0 before the first successful initialization.
	 */
	public static int GetBIBAddressProc()
	{
		return bibAddressProc;
	}

	public static int CanImport(String inputFilePath, String importerFilename)
	{
		// Each wrapper calls Initialize first, so callers never have to initialize explicitly.
		Initialize();
		return CanImportImpl(inputFilePath, importerFilename);
	}

	public static int GetDocumentInfo(String inputFilePath, String importerFilename, int[] info)
	{
		Initialize();
		return GetDocumentInfoImpl(inputFilePath, importerFilename, info);
	}

	public static int DisplayAdvancedDialog(String inputFileFullName, String importerFilename, int parentWindowHandle, int[] importSettings)
	{
		Initialize();
		return DisplayDialogImpl(inputFileFullName, importerFilename, parentWindowHandle, importSettings);
	}

	public static int ImportArtworkFile(String inputFileFullName, String importerFilename, String outputFolderPath, Object artworkDataTracker, int parentWindowHandle, int[] importSettings)
	{
		Initialize();
		// if the output path contains a non-ascii char, use the wide version of the importer on Windows
		boolean wideCall = false;
		// Checks each char position for a code point above 127 and stops at the first one found.
		// For example, an output folder ending in "Zoë" reaches ë, 235, and sets wideCall. A
		// supplementary character also exceeds 127 at its high surrogate.
		for (int i = 0; i < outputFolderPath.length(); i++) {
			if (outputFolderPath.codePointAt(i) > 127) {
				wideCall = true;
				break;
			}
		}
		// The wide native entry point is used only on Windows. On other systems, and for pure
		// ASCII paths, the plain entry point is used, and both receive the same arguments in the
		// same order.
		if (wideCall && Platform.getOS().equals(Platform.OS_WIN32))
			return ImportArtworkFileImplWide(inputFileFullName, importerFilename, outputFolderPath, artworkDataTracker, parentWindowHandle, importSettings);
		else
			return ImportArtworkFileImpl(inputFileFullName, importerFilename, outputFolderPath, artworkDataTracker, parentWindowHandle, importSettings);
			
	}

	public static NativeImportResult ImportAIFile(String inputFileFullName, String outputFolderPath, int[] importSettings)
	{
		Initialize();
		return ImportAIFileImpl(inputFileFullName, outputFolderPath, importSettings);
	}

	public static int CopyFileTo(String srcFilePath, String destFilePath, boolean overwrite)
	{
		Initialize();
		// Splits the destination into folder and file name, so "/out/img/logo.png" gives
		// "logo.png" and "/out/img". A path with no segments gives a null file name under Eclipse
		// Path.
		IPath path = new Path(destFilePath);
		String destFileName = path.lastSegment();
		path = path.removeLastSegments(1);
		String destFolderPath = path.toString();
		return copyFile(srcFilePath, destFolderPath, destFileName, overwrite);
	}

	public static int MoveFileTo(String srcFilePath, String destFilePath, boolean overwrite)
	{
		Initialize();
		// Same destination split as CopyFileTo, handed to the native move.
		IPath path = new Path(destFilePath);
		String destFileName = path.lastSegment();
		path = path.removeLastSegments(1);
		String destFolderPath = path.toString();
		return moveFile(srcFilePath, destFolderPath, destFileName, overwrite);
	}

	public static int RenameFileTo(String filePath, String newFileName)
	{
		Initialize();
		// Passes filePath and newFileName straight through with no splitting.
		return renameFile(filePath, newFileName);
	}

	public static int DeleteFile(String filePath)
	{
		Initialize();
		return deleteFile(filePath);
	}
}
