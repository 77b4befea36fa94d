package com.adobe.flexbuilder.codemodel.internal.mxml;

import org.apache.flex.compiler.common.PrefixMap;
import org.apache.flex.compiler.internal.parsing.mxml.MXMLToken;
import org.apache.flex.compiler.internal.parsing.mxml.MXMLTokenizer;
import org.apache.flex.compiler.internal.parsing.mxml.PrivateTagDetector;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionScanner;

import java.io.Reader;
import java.util.List;

/**
 * Splits MXML text into partition tokens; repair is off so the token stream reflects the source
 * text as written.
 */
public class MXMLPartitionScanner extends MXMLTokenizer implements IPartitionScanner
{
    private final static String ASDOC_PREFIX = "<!---";

    /**
     * The partition token type (read by the MXML partition updater) of each compiler token type
     * (org.apache.flex.compiler.parsing.MXMLTokenTypes): open tag 15, close tag 16, tag end 17,
     * empty tag end 18, name 19, equals 20, string 21, text 22, processing instruction 25;
     * comments are split into 23, 22, 24 and CDATA into 26, 22, 27 below. Whitespace is dropped.
     */
    private final static int[] PARTITION_TYPES = {0, 0, 0, 16, 0, 18, 20, 19, 15, 25, 21, 17, 22, 0, 19};
	
    /**
     * Whether the MXML version is equivalent to MXML 2009 (Flex 4 syntax).
     */
    private boolean isFlex4Equiv = false;

    /**
     * Tokenizes the stream with repair mode turned off.
     */
    public MXMLPartitionScanner()
    {
    	super();
    	setIsRepairing(false);
    }
    
    /**
     * Stores whether or not the MXMLVersion is equivalent to 2009.
     * 
     * @param version MXMLVersion to configure the parser for.
     */
    public void setMXMLVersion (MXMLVersion version)
    {
    	this.isFlex4Equiv = version.isEquivalent (MXMLVersion.MXML_2009);
    }

    /**
     * The prefixes declared in the document, used to recognize its private tags.
     */
    private PrivateTagDetector fDetector;

    protected void setDetector(PrivateTagDetector detector)
    {
        fDetector = detector;
    }

    /**
     * Records a prefix declared in the scanned text.
     */
    protected void addPrefix(String prefix, String namespace)
    {
        if (fDetector == null)
            fDetector = new PrivateTagDetector();
        fDetector.addPrefix(prefix, namespace);
    }
    
    
    /**
     * This is the main implementation of the scanner.
     * 
     * Comments and CDATA sections are split into prefix, body and end tokens;
     * token types not handled here are dropped.
     */
    protected void buildTokenList(MXMLToken t, List<MXMLToken> tokenList)
    {
    	switch(t.getType())
    	{
            case 4:
            case 1:
            {
                String fullCommentText = t.getText();
                // Seven is the length of "<!--" plus "-->", so shorter comment text is dropped
                // without emitting any tokens.
                if (fullCommentText.length() >= 7)
                {
                    boolean fullComment = false;
                    String prefix = "<!--";
                    boolean isASDoc = false;
                    
                    // The length must exceed seven so that a bare "<!---->" is treated as a plain
                    // comment rather than as ASDoc.
                    if ((fullCommentText.length() > 7) && t.getText().substring(0,5).compareTo(ASDOC_PREFIX) == 0)
                    {
                        prefix = ASDOC_PREFIX;
                        isASDoc = true;
                    }
                    
                    tokenList.add(
                            new MXMLToken(
                                    23, 
                                    t.getStart(), 
                                    t.getStart() + prefix.length(),
                                    t.getLine(),
                                    t.getColumn(), prefix));
                    
                    // Make comment token
                    // compute a starting point for the comment body
                    String body = fullCommentText.substring(prefix.length());
                    // An unterminated comment keeps everything after the prefix as its body and
                    // emits no end token.
                    if (fullCommentText.endsWith("-->"))
                    {
                        body = body.substring(0, body.length() - 3);
                        fullComment = true;
                    }
                    
                    final	int	startOfBody = t.getStart() + prefix.length();
                    tokenList.add(
                    		new MXMLToken( 
                    				22,
                                            startOfBody, 
                                            startOfBody + body.length(),
                                            t.getLine(),
                                            t.getColumn(),
                                            body));
                    if (fullComment) {
                        // the ASDoc prefix is one character longer than the plain comment prefix
                        int index = startOfBody + (fullCommentText.length() - 7) - (isASDoc ? 1 : 0);
                        tokenList.add(new MXMLToken(24, index, index + "-->".length(), t.getLine(), t.getColumn(), "-->"));
                    }
                }
                break;
            }
            case 30:
                t.setType(136);
                tokenList.add(t);
                break;
            case 2:
            {
                String fullCDATAText = t.getText();
                // Nine is the length of "<![CDATA[" and three is the length of "]]>".
                int bodyOffset = 9;
                int trailingOffset = 3;
                // CDATA text shorter than both delimiters together is dropped without emitting any
                // tokens.
                if (fullCDATAText.length() >= bodyOffset + trailingOffset)
                {
                    boolean fullCDATA = false;
                    tokenList.add(
                            new MXMLToken(
                                    26, 
                                    t.getStart(), 
                                    t.getStart() + "<![CDATA[".length(),
                                    t.getLine(),
                                    t.getColumn(), "<![CDATA["));
                    // Make CDATA token
                    // compute a starting point for the CDATA body
                    String body = fullCDATAText.substring(bodyOffset);
                    if (fullCDATAText.endsWith("]]>"))
                    {
                        body = body.substring(0, body.length() - trailingOffset);
                        fullCDATA = true;
                    }
                    
                final	int	startOfBody = t.getStart() + bodyOffset;
                    tokenList.add(
                            new MXMLToken(
                                    22,
                                    startOfBody, 
                                    startOfBody + body.length(),
                                    t.getLine(),
                                    t.getColumn(),
                                    body));
                    if (fullCDATA) {
                        // Example: "<![CDATA[x]]>" starting at 0 gives a body start of 9 and an
                        // end token at 9 + 4 - 3 = 10.
                        int index = startOfBody + (fullCDATAText.length() - bodyOffset) - trailingOffset;
                        tokenList.add(new MXMLToken(27, index, index + "]]>".length(), t.getLine(), t.getColumn(), "]]>"));
                    }
                }
                break;
            }
            case 6:
            case 9:
            case 12:
                t.setType(PARTITION_TYPES[t.getType()]);
            	tokenList.add(t);
                break;
            case 10:
            {
                t.setType(PARTITION_TYPES[t.getType()]);
                tokenList.add(t);
                // The namespace value is registered only when it directly follows a token saved by
                // case 14 (xmlns). A name or tag token in between clears that saved token.
                if (xmlNSToken != null)
                {
                    String prefix = "";
                    String nsPrefix = xmlNSToken.getText();
                    // The prefix is the text after the first six characters, which are taken to be
                    // "xmlns:". A bare "xmlns" gives the empty default prefix.
                    if (nsPrefix.length() > 5)
                        prefix = nsPrefix.substring(6);
                    String text = t.getText();
                    // The first and last characters are removed, which are taken to be the quotes
                    // around the value.
                    String ns = text.length() > 1 ? text.substring(1, text.length() - 1) : "";
                    addPrefix(prefix, ns);
                }
                break;
            }
            case 3:
            case 5:
            case 7:
            case 8:
            case 11:
                xmlNSToken = null;
                t.setType(PARTITION_TYPES[t.getType()]);
                tokenList.add(t);
                break;
            case 14:
                // The type is changed before the token is stored and added, so later stages see
                // a name while the namespace pairing is still remembered.
                t.setType(19);
                xmlNSToken = t;
                tokenList.add(t);
                break;
            default:
                break;
            }
    }

	/**
	 * Configuration happens only for data providers; other documents are tokenized with whatever
	 * version, path and detector are already set.
	 */
	@Override
	public List<MXMLToken> parseTokens(
			Reader input, 
			IDocumentSpecification document, 
			int startOffset)
	{
		// If this is an MXMLDataProvider, set MXML version and 
		// default Flex namespace.
		if( document instanceof IMXMLDataProvider)
		{
			setPath( document.getPath() );
			setMXMLVersion( ((IMXMLDataProvider)document).getMXMLVersion()); 
			PrefixMap namespaceMap = 
				((IMXMLDataProvider)document).getRootTagNamespaceMap();
			
			// create the detector from the namespace map (prefix to uri)
			PrivateTagDetector detector = new PrivateTagDetector();
			// Every prefix from the root tag's namespace map is copied into a new detector, so
			// prefixes from an earlier document do not carry over.
			String allPrefixes[] = namespaceMap.getAllPrefixes();
			for (int i = 0; i < allPrefixes.length; i++)
				detector.addPrefix(allPrefixes[i], namespaceMap.getNamespaceForPrefix(allPrefixes[i]));

			setDetector(detector);
		}

		return parseTokens( input );	
	}
 }
