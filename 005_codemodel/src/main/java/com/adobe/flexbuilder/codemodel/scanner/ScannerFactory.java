package com.adobe.flexbuilder.codemodel.scanner;

import org.apache.flex.compiler.filespecs.IFileSpecification;
import org.apache.flex.compiler.internal.parsing.as.ASBalancingScanner;
import org.apache.flex.compiler.internal.parsing.as.MetadataParser;
import org.apache.flex.compiler.internal.parsing.as.StreamingASTokenizer;
import org.apache.flex.compiler.internal.parsing.mxml.MXMLTokenizer;
import org.apache.flex.compiler.parsing.IASBalancingScanner;
import org.apache.flex.compiler.parsing.IASTokenizer;
import org.apache.flex.compiler.parsing.ICMToken;
import org.apache.flex.compiler.parsing.IMXMLTokenizer;
import org.apache.flex.compiler.parsing.IMetadataParser;
import com.adobe.flexbuilder.codemodel.internal.parsing.RepairingASTokenizer;
import com.adobe.flexbuilder.codemodel.internal.parsing.css.CSSTokenizer;
import com.adobe.flexbuilder.codemodel.internal.search.ASTokenFilter;

/**
 * Factory for getting classes that can scan documents.
 */
@SuppressWarnings("restriction")
public class ScannerFactory
{
	private static class ColoringTokenFilter extends ASTokenFilter
	{
		public ColoringTokenFilter(int[] tokenTypes)
		{
			// EXCLUSIVE mode turns the given types into a block list rather than an allow list.
			super(tokenTypes, FilterMode.EXCLUSIVE);
		}

		/**
		 * The implicit check runs before the type check, so an implicit token is dropped even when
		 * its type is not in the excluded list.
		 */
		@Override
		public boolean accept(ICMToken token)
		{
			// Implicit tokens are never passed on to the coloring stream.
			if (token.isImplicit())
			{
				return false;
			}

			return super.accept(token);

		}
	}

	/**
	 * Get a scanner.
	 */
	public static IASTokenizer getScanner()
	{
		StreamingASTokenizer scanner = new StreamingASTokenizer();
		return scanner;
	}

	/**
	 * Instantiates a new IMetadataParser.
	 * 
	 * @return IMetadataParser The new IMetadataParser.
	 */
	public static IMetadataParser getMetadataParser()
	{
		MetadataParser metadataParser = new MetadataParser((antlr.TokenStream) null);
		return metadataParser;
	}

	/**
	 * Instantiates a new ASTokenizer that is repairing.
	 * 
	 * @param followIncludes
	 *            Whether the scanner follows includes.
	 * @param path
	 *            The path of the file that is being scanned.
	 * 
	 * @return IASTokenizer The new IASTokenizer.
	 */
	public static IASTokenizer getRepairingScanner(boolean followIncludes, String path)
	{
		RepairingASTokenizer scanner = new RepairingASTokenizer();
		// Both settings are applied before the tokenizer is handed out, so each caller gets a
		// fully configured instance.
		scanner.setFollowIncludes(followIncludes);
		scanner.setPath(path);
		return scanner;
	}

	/**
	 * Instantiate a new ICSSTokenizer
	 * 
	 * @return ICSSTokenizer The new ICSSTokenizer.
	 */
	/**
	 * A repairing scanner for text that is not a file: it has no source path and does not follow
	 * includes.
	 */
	public static IASTokenizer getRepairingScanner()
	{
		RepairingASTokenizer scanner = new RepairingASTokenizer();
		scanner.setFollowIncludes(false);
		return scanner;
	}

	public static ICSSTokenizer getCSSScanner()

	{
		return new CSSTokenizer();
	}

	/**
	 * Instantiate a new IMXMLTokenizer
	 * 
	 * @return IMXMLTokenizer The new IMXMLTokenizer.
	 */
	public static IMXMLTokenizer getMXMLScanner()
	{
		MXMLTokenizer tokenizer = new MXMLTokenizer();
		// Repair is switched off, so the tokenizer yields only tokens present in the text.
		tokenizer.setIsRepairing(false);

		return tokenizer;
	}

	/**
	 * Same setup as the no-argument overload, but reading from the given file specification.
	 */
	public static IMXMLTokenizer getMXMLScanner(IFileSpecification source)
	{
		MXMLTokenizer tokenizer = new MXMLTokenizer(source);
		tokenizer.setIsRepairing(false);
		return tokenizer;
	}

	/**
	 * Get me a scanner that is suitable for syntax coloring
	 */
	public static IASTokenizer getSyntaxColoringScanner()
	{
		StreamingASTokenizer scanner = new StreamingASTokenizer();
		// Comments are collected because the coloring stream has to show them, and included files
		// are not followed so that only tokens from this document reach it.
		scanner.setCollectComments(true);
		scanner.setFollowIncludes(false);
		// Only the visible part of the content is scanned, not the whole file.
		scanner.setScanningFullContent(false);
		// Token types excluded from the coloring stream.
		scanner.setTokenFilter(new ColoringTokenFilter(new int[] { 4, 8, 5, 18, 123 }));
		return scanner;
	}

	public static IASBalancingScanner getBalancingScanner()
	{
		return new ASBalancingScanner();
	}
}
