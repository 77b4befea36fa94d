/*
 * Turns ActionScript source into tokens by first tokenizing the reader and then running a full
 * parse over those tokens, so that the returned tokens come from the parser's repairing buffer.
 * The three setters configure state that getTokens reads on each call: whether includes are
 * followed, the source path, and a comment flag. When includes are followed, setPath must be
 * called before getTokens. Parsing holds the shared code model lock, while tokenizing happens
 * outside it.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.ANTLRException;

import org.apache.flex.compiler.internal.parsing.as.ASParser;
import org.apache.flex.compiler.internal.parsing.as.ASToken;
import org.apache.flex.compiler.internal.parsing.as.IncludeHandler;
import org.apache.flex.compiler.internal.parsing.as.RepairingTokenBuffer;
import org.apache.flex.compiler.internal.parsing.as.StreamingASTokenizer;
import org.apache.flex.compiler.internal.tree.as.FileNode;
import org.apache.flex.compiler.internal.workspaces.Workspace;
import org.apache.flex.compiler.parsing.IASToken;
import org.apache.flex.compiler.parsing.IASTokenizer;
import org.apache.flex.utils.NonLockingStringReader;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;

import java.io.Reader;

public class RepairingASTokenizer implements IASTokenizer
{
    private boolean fFollowIncludes = false;
    private String fSourcePath;    
    private boolean fCollectComments;

    private static final String DEFAULT_TEMP_FILE_NAME = "temp.as";

    public RepairingASTokenizer()
    {        
    }

    public void setFollowIncludes(boolean followIncludes)
    {
        this.fFollowIncludes = followIncludes;
    }
    
    public void setCollectComments(boolean collect)
    {
        this.fCollectComments = collect;
    }
    
    public void setPath(String path)
    {
        assert(path != null);
        fSourcePath = path;
    }

    public IASToken[] getTokens(Reader reader)
    {
        // Following includes needs a real path to resolve them against, so this check only passes
        // when a path was set or includes are off.
        assert(fSourcePath != null || fFollowIncludes != true) : "We need a source path to follow includes";
        
        Workspace workspace = CMFactoryInternal.getManager().getCompilerWorkspace();
        
        // A null handler is passed when includes are off.
        IncludeHandler includeHandler = fFollowIncludes ? new IncludeHandler(workspace) : null;
        
        StreamingASTokenizer tokenizer = StreamingASTokenizer.createForRepairingASTokenizer(reader, fSourcePath, includeHandler);
        tokenizer.setFollowIncludes(fFollowIncludes);
                
        ASToken[] tokenBuffer = tokenizer.getTokens(reader);
        // The parser reads its tokens through this buffer, so the parse can change the token list
        // that the buffer later returns.
        RepairingTokenBuffer buffer = new RepairingTokenBuffer(tokenBuffer);
        
        ASParser parser = new ASParser(workspace, buffer);   
        // Without a source path, the parser is given a placeholder file name.
        String parserSourcePath = fSourcePath != null ? fSourcePath : DEFAULT_TEMP_FILE_NAME;
        FileNode file = new FileNode(workspace);
        parser.setFilename(parserSourcePath);
        
        try
        {
        	// Parsing is serialized on the shared code model lock.
        	synchronized(CMFactoryInternal.getLockObject())
            {        		
        		parser.file(file);
            }
            // This is reached only after a successful parse; if an ANTLRException is thrown, the
            // unparsed array from the tokenizer is returned instead, so callers get tokens either
            // way.
            return buffer.getTokens(true);                   
        }
        catch (ANTLRException e)
        {
            // parsing failed; just return the tokens we have.
            return tokenBuffer;
        }
    }
    
    // Convenience overload for tokenizing a String.
    public IASToken[] getTokens(String range)
    {
        return getTokens(new NonLockingStringReader(range));
    }
}
