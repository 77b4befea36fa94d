package com.adobe.flexbuilder.codemodel.internal.testing;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.filespecs.FileSpecification;
import org.apache.flex.compiler.internal.parsing.TokenBase;
import org.apache.flex.compiler.internal.parsing.as.ASParser;
import org.apache.flex.compiler.internal.parsing.mxml.MXMLToken;
import org.apache.flex.compiler.internal.parsing.mxml.MXMLTokenizer;
import org.apache.flex.compiler.internal.semantics.PostProcessStep;
import org.apache.flex.compiler.internal.tree.as.FileNode;
import org.apache.flex.compiler.internal.tree.as.NodeBase;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import org.apache.flex.compiler.internal.mxml.MXMLTagAttributeData;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import org.apache.flex.compiler.internal.mxml.MXMLUnitData;
import org.apache.flex.compiler.parsing.IASToken;
import org.apache.flex.compiler.testing.IAdaptableNode;
import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.css.CSSData;
import com.adobe.flexbuilder.codemodel.internal.parsing.RepairingASTokenizer;
import com.adobe.flexbuilder.codemodel.internal.parsing.css.CSSToken;
import com.adobe.flexbuilder.codemodel.internal.project.Project;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.EnumSet;
import java.util.List;

import org.w3c.dom.Document;

/**
 * This is the main utility class for the Code Model test harness.
 * 
 * It handles the actual parsing of AS3, MXML and CSS source files, and wraps
 * the resulting tokens, data and offsets in <code>Document</code> objects or
 * dump strings.
 */
public class TestCodeModel
{
	/**
	 * A running total over every readASFile call in this process. It is shared across threads
	 * without synchronization.
	 */
	private static int fClassCount = 0;
	/**
	 * Not read anywhere in this class.
	 */
	public static boolean fShowPerformanceNumbers = false;
	/**
	 * When true, each MXML or CSS path is printed to standard output before it is read.
	 */
	public static boolean fShowStatus = false;

	/**
	 * The return type for several of the parsing methods. It is used to attach a
	 * title to the returned <code>Document</code>.
	 */
	public static class ParserResult
	{
		public Document fDocument;
		public String fSuffix;

		public ParserResult(final Document doc, final String suffix)
		{
			fDocument = doc;
			fSuffix = suffix;
		}
	}

	/**
	 * Builds a caret label for position i, with "|" between the characters on either side. For the
	 * buffer "abc" with topOffset 3, this gives "|a" at 0, "a|b" at 1 and "c|" at 3. The i == 0
	 * branch is checked first, so index i - 1 is never read at the start. The topOffset branch
	 * keeps buffer[topOffset] from being read, since that slot is past the last character read.
	 */
	protected static String buildOffsetDescription(final int i, final int topOffset, final char[] buffer)
	{
		String description;
		if (i == 0)
		{
			description = "|" + buffer[i];
		}
		else if (i == topOffset)
		{
			description = String.valueOf(buffer[i - 1]) + "|";
		}
		else
		{
			description = String.valueOf(buffer[i - 1]) + "|" + buffer[i];
		}
		return description;
	}

	/**
	 * Pairs a token list with the root node of the same parse.
	 */
	protected static class TokensAndClasses
	{
		public List<?> fTokens;
		public IASNode fBaseNode;

		public TokensAndClasses(final List<?> tokens, final IASNode baseNode)
		{
			fTokens = tokens;
			fBaseNode = baseNode;
		}
	}

	/**
	 * Given a path string, reads the syntax tree string from that file.
	 * 
	 * <p>
	 * <code>pathname</code> can be absolute or relative, but it needs to be an
	 * AS3 file.
	 * </p>
	 * 
	 * @param pathName
	 * @return the syntax tree string (a <code>String</code> object).
	 */
	public static String readSyntaxTreeString(final String pathName)
	{
		// The parse needs CALCULATE_OFFSETS and POPULATE_SCOPE, so the nodes carry positions and
		// scopes before the tree is dumped.
		final FileNode baseNode = ASParser.parseFile(
				new FileSpecification(pathName),
				CMFactoryInternal.getCompilerWorkspace(),
				EnumSet.of(PostProcessStep.CALCULATE_OFFSETS, PostProcessStep.POPULATE_SCOPE),
				ASParser.EMPTY_CONFIGURATION, true);

		final StringBuilder sb = new StringBuilder();
		// The dump starts at depth 0 on the file node and covers its whole subtree.
		baseNode.buildStringRecursive(sb, 0, true);
		return sb.toString();
	}

	public static String readTokensString(final String pathName) throws Exception
	{
		final RepairingASTokenizer t = new RepairingASTokenizer();
		t.setFollowIncludes(true);
		t.setPath(pathName);
		// The cast needs getTokens to return an array whose runtime type is TokenBase[]. An array
		// of a wider element type would fail here even if every element were a TokenBase.
		final TokenBase[] tokens = (TokenBase[]) t.getTokens(new FileSpecification(pathName).createReader());
		final StringBuilder tokenString = new StringBuilder();
		for (int i = 0; i < tokens.length; i++)
		{
			tokenString.append(tokens[i].toDumpString());
			// Newline separators go only between entries, so the dump has no trailing newline. An
			// empty token list yields an empty string.
			if (i != tokens.length - 1)
			{
				tokenString.append("\n");
			}
		}
		return tokenString.toString();
	}

	/**
	 * <p>
	 * Given a file path string, parses the file into offsets.
	 * </p>
	 * 
	 * <p>
	 * If <code>fileName</code> does not resolve to a file a
	 * <code>FileNotFoundException</code> will be thrown.
	 * </p>
	 * 
	 * @return a <code>ParserResult</code> holding the offsets.
	 */
	public static ParserResult readOffsets(final String pathName) throws Exception
	{
		final FileNode baseNode = ASParser.parseFile(
				new FileSpecification(pathName),
				CMFactoryInternal.getCompilerWorkspace(),
				EnumSet.of(PostProcessStep.CALCULATE_OFFSETS, PostProcessStep.POPULATE_SCOPE),
				ASParser.EMPTY_CONFIGURATION, true);

		InputStream fis = null;
		InputStreamReader in = null;
		try
		{
			fis = new BufferedInputStream(new FileInputStream(pathName));
			in = new InputStreamReader(fis, "UTF-8");

			// Only the first 10000 characters of the file are read.
			final char[] buffer = new char[10000];
			final int topOffset = in.read(buffer);

			// A file of exactly 10000 characters or more fills the buffer, so offsets past the
			// first 10000 characters are never described. An empty file makes read return -1,
			// which gives a zero-length array and skips the loop below.
			ASOffsetInformation[] offsets = new ASOffsetInformation[topOffset + 1];
			if (topOffset > 0)
			{
				// The bound is inclusive, so there is one entry per caret position, including the
				// one after the last character. With topOffset = 3 this makes four entries, for
				// positions 0 through 3.
				for (int i = 0; i <= topOffset; i++)
				{
					final String description = buildOffsetDescription(i, topOffset, buffer);
					offsets[i] = new ASOffsetInformation(i, description, baseNode);
				}
			}

			// The document root is named "offsets", and the suffix "Offsets" is the title attached
			// to the result.
			final ParserResult parserResult = new ParserResult(new ListDOMAdapterDocument("offsets", offsets), "Offsets");
			return parserResult;
		}
		finally
		{
			try
			{
				// The reader is closed before the stream it wraps. An IOException from either
				// close is logged here, so it does not replace the return value or an exception
				// already in flight. If in.close() throws, fis.close() is skipped.
				if (in != null)
				{
					in.close();
				}

				if (fis != null)
				{
					fis.close();
				}
			}
			catch (final IOException ioe)
			{
				// Problems closing input reader or file input stream - log and return
				// parser result.
				CMFactoryInternal.getWorkspace().log("Problems closing " + pathName, ioe);
			}
		}

	}

	/**
	 * Given a file path string, parses the file and establishes the tokens,
	 * classes (if any), and offsets. If <code>fileName</code> does not resolve
	 * to a file a <code>FileNotFoundException</code> will be thrown.
	 * 
	 * @return an array of <code>ParserResult</code> objects holding the tokens
	 *         and the offsets.
	 */
	public static ParserResult[] readASFile(final String pathName, final Project hostProject) throws Exception
	{
		final FileNode baseNode = ASParser.parseFile(
				new FileSpecification(pathName),
				CMFactoryInternal.getCompilerWorkspace(),
				EnumSet.of(PostProcessStep.CALCULATE_OFFSETS, PostProcessStep.POPULATE_SCOPE),
				ASParser.EMPTY_CONFIGURATION, true);

		final RepairingASTokenizer t = new RepairingASTokenizer();
		t.setFollowIncludes(true);
		t.setPath(pathName);
		final IASToken[] tokens = t.getTokens(new FileSpecification(pathName).createReader());

		// Walks the parsed tree only to update fClassCount. The returned results do not depend on
		// it.
		walkNode(baseNode, 0);

		InputStream fis = null;
		InputStreamReader in = null;
		try
		{
			fis = new BufferedInputStream(new FileInputStream(pathName));
			in = new InputStreamReader(fis, "UTF-8");

			// Only the first 10000 characters of the file are read.
			final char[] buffer = new char[10000];
			final int topOffset = in.read(buffer);

			ASOffsetInformation[] offsets = new ASOffsetInformation[topOffset + 1];
			if (topOffset > 0)
			{
				for (int i = 0; i <= topOffset; i++)
				{
					final String description = buildOffsetDescription(i, topOffset, buffer);
					offsets[i] = new ASOffsetInformation(i, description, baseNode);
				}
			}

			// Index 0 holds the tokens and index 1 holds the offsets. Callers rely on this order.
			final ParserResult[] retVal = new ParserResult[2];
			// This cast needs the tokenizer's token objects to also implement IAdaptableNode. If
			// they do not, a ClassCastException is thrown here.
			retVal[0] = new ParserResult(new ListDOMAdapterDocument("tokens", (IAdaptableNode[]) tokens), "Tokens");

			retVal[1] = new ParserResult(new ListDOMAdapterDocument("offsets", offsets), "Offsets");

			return retVal;
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}

				if (fis != null)
				{
					fis.close();
				}
			}
			catch (final IOException ioe)
			{
				// Problems closing input reader or file input stream - log and return
				// parser result.
				CMFactoryInternal.getWorkspace().log("Problems closing " + pathName, ioe);
			}
		}
	}

	/**
	 * Recursively counts class and interface definition nodes into the shared static fClassCount.
	 * The count is never reset, so it keeps growing across every file passed to readASFile. The
	 * depth parameter is passed down but not otherwise used.
	 */
	private static void walkNode(final NodeBase baseNode, final int depth)
	{
		final NodeBase n = (NodeBase) baseNode;

		if (n instanceof IClassDefinition || n instanceof IInterfaceDefinition)
		{
			fClassCount++;
		}

		final int numChildren = n.getChildCount();
		for (int i = 0; i < numChildren; i++)
		{
			final NodeBase node = (NodeBase) n.getChild(i);
			walkNode(node, depth + 1);
		}
	}

	public static ParserResult readMXMLOffsets(final String pathName) throws Exception
	{
		// Holds the code model lock for the whole parse and offset build, so the MXMLData is not
		// built or queried while other code-model work runs.
		synchronized (CMFactoryInternal.getLockObject())
		{
			final MXMLData mxmlData = getMXMLData(pathName);

			InputStream fis = null;
			InputStreamReader in = null;
			try
			{
				fis = new BufferedInputStream(new FileInputStream(pathName));
				in = new InputStreamReader(fis, "UTF-8");

				// Only the first 10000 characters of the file are read.
				final char[] buffer = new char[10000];
				final int topOffset = in.read(buffer);

				MXMLOffsetInformation[] offsets = new MXMLOffsetInformation[topOffset + 1];
				if (topOffset > 0)
				{
					for (int i = 0; i <= topOffset; i++)
					{
						final String description = buildOffsetDescription(i, topOffset, buffer);
						offsets[i] = new MXMLOffsetInformation(i, description, mxmlData);
					}
				}

				final ParserResult parserResult = new ParserResult(new ListDOMAdapterDocument("offsets", offsets), "Offsets");
				return parserResult;
			}
			finally
			{
				try
				{
					if (in != null)
					{
						in.close();
					}

					if (fis != null)
					{
						fis.close();
					}
				}
				catch (final IOException ioe)
				{
					// Problems closing input reader or file input stream - log and return
					// parser result.
					CMFactoryInternal.getWorkspace().log("Problems closing " + pathName, ioe);
				}
			}
		}
	}

	/**
	 * Given a path string, reads the MXMLData from that file. The data will be
	 * a list of units, with the attributes of each tag, present in the
	 * indicated file.
	 * 
	 * <p>
	 * <code>pathname</code> needs to be an MXML file.
	 * </p>
	 * 
	 * @return the dump string of the MXML data (a <code>String</code> object).
	 */
	public static String readMXMLTags(final String pathName) throws Exception
	{
		synchronized (CMFactoryInternal.getLockObject())
		{
			final MXMLData mxmlData = getMXMLData(pathName);
			final String mxmlDataString = readMXMLData(mxmlData);
			return mxmlDataString;
		}
	}

	public static String readMXMLData(final MXMLData mxmlData)
	{
		final StringBuilder sb = new StringBuilder();
		// This lock comes from CMFactory, unlike the CMFactoryInternal lock taken by the callers.
		// Here it guards the walk over the units and their attributes.
		synchronized (CMFactory.getLockObject())
		{
			MXMLUnitData[] units = mxmlData.getUnits();
			for (int i = 0; i < units.length; i++)
			{
				if (units[i] instanceof MXMLTagData)
				{
					MXMLTagData mxmlTag = (MXMLTagData) units[i];
					sb.append(mxmlTag.buildDumpString(true));
					MXMLTagAttributeData[] attrs = mxmlTag.getAttributeDatas();
					for (int j = 0; j < attrs.length; j++)
					{
						sb.append("\n");
						sb.append("[attribute]");
						sb.append("\t");
						sb.append(attrs[j].buildAttributeString(true));
					}
				}
				else
				{
					sb.append(units[i].buildDumpString(true));
				}
				sb.append("\n");
			}
		}

		return sb.toString();
	}

	private static MXMLData getMXMLData(final String pathName) throws FileNotFoundException
	{
		final FileSpecification fileSpec = new FileSpecification(pathName);
		if (fShowStatus)
			System.out.println(pathName);
		// The reader is handed to the tokenizer and is not closed in this method.
		final Reader reader = fileSpec.createReader();

		List<MXMLToken> tokens = null;
		final MXMLTokenizer tokenizer = new MXMLTokenizer(fileSpec);
		// Repairing is turned off, so the tokens reflect the file as written, with no inserted or
		// fixed-up tokens.
		tokenizer.setIsRepairing(false);

		tokens = tokenizer.parseTokens(reader);
		// The final false is passed straight to MXMLData, together with the tokenizer's prefix map
		// collected during parseTokens. This is why parseTokens must run first.
		final MXMLData mxmlData = new MXMLData(tokens, tokenizer.getPrefixMap(), fileSpec, false);
		return mxmlData;
	}

	public static String readMXMLTokens(final String pathName) throws Exception
	{
		synchronized (CMFactoryInternal.getLockObject())
		{
			final FileSpecification fileSpec = new FileSpecification(pathName);
			if (fShowStatus)
				System.out.println(pathName);
			final Reader reader = fileSpec.createReader();
			List<MXMLToken> tokens = null;
			final MXMLTokenizer tokenizer = new MXMLTokenizer(fileSpec);
			tokenizer.setIsRepairing(false);
			tokens = tokenizer.parseTokens(reader);

			final StringBuilder tokenString = new StringBuilder();
			for (int i = 0; i < tokens.size(); i++)
			{
				final MXMLToken mxmlToken = (MXMLToken) tokens.get(i);
				tokenString.append(mxmlToken.toDumpString());
				if (i != tokens.size() - 1)
				{
					tokenString.append("\n");
				}

			}
			return tokenString.toString();
		}
	}

	public static ParserResult[] readCSSFile(final String pathName) throws Exception
	{
		if (fShowStatus)
			System.out.println(pathName);
		final List<ICSSToken> cssTokens = CSSData.tokenize(pathName);
		// The cast needs every element of cssTokens to be a CSSToken. Otherwise toArray throws
		// ArrayStoreException.
		final CSSToken[] cssTokenArray = (CSSToken[]) cssTokens
				.toArray(new CSSToken[0]);

		// The file is opened separately for tokenizing, for CSSData, and again below for the
		// offset text. All three reads therefore come from the same path.
		final CSSData cssData = new CSSData(pathName);

		InputStream fis = null;
		InputStreamReader in = null;
		try
		{
			fis = new BufferedInputStream(new FileInputStream(pathName));
			in = new InputStreamReader(fis, "UTF-8");

			// Only the first 10000 characters of the file are read.
			final char[] buffer = new char[10000];
			final int topOffset = in.read(buffer);

			CSSOffsetInformation[] offsets = new CSSOffsetInformation[topOffset + 1];
			if (topOffset > 0)
			{
				for (int i = 0; i <= topOffset; i++)
				{
					final String description = buildOffsetDescription(i, topOffset, buffer);
					offsets[i] = new CSSOffsetInformation(i, description, cssData);
				}
			}

			// The order is fixed: tokens at 0, the CSSData tree at 1 and the offsets at 2.
			final ParserResult[] results = new ParserResult[3];
			results[0] = new ParserResult(new ListDOMAdapterDocument("tokens", cssTokenArray), "Tokens");
			results[1] = new ParserResult(new GenericDOMAdapterDocument(cssData), "Data");
			results[2] = new ParserResult(new ListDOMAdapterDocument("offsets", offsets), "Offsets");
			return results;
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}

				if (fis != null)
				{
					fis.close();
				}
			}
			catch (final IOException ioe)
			{
				// Problems closing input reader or file input stream - log and return
				// parser result.
				CMFactoryInternal.getWorkspace().log("Problems closing " + pathName, ioe);
			}
		}
	}

}
