/*
 * Indexes CSS files, and the CSS inside MXML files, in the "CSSIndex" index, and answers
 * definition searches over them. getTokenData tokenizes a .css file directly, or walks an .mxml
 * file with a CSSReferenceConverter to collect its CSS tokens. Both paths then rewrite namespaced
 * selectors and ClassReference strings to bare short names, so a single token can match a
 * definition's short name. findOccurrences adds the CSS form of the short name as an extra search
 * term before the base search runs, and each hit is confirmed in accept by a fresh
 * CSSDefinitionVerifier. Add, change and delete events reach the base class only for project
 * resources outside the output folder.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import com.adobe.flexbuilder.codemodel.css.CSSNameConverter;
import com.adobe.flexbuilder.codemodel.css.CSSUtils;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.parsing.CSSToken;
import com.adobe.flexbuilder.codemodel.internal.parsing.CSSTokenFilter;
import com.adobe.flexbuilder.codemodel.internal.parsing.CSSTokenizer;
import com.adobe.flexbuilder.codemodel.internal.parsing.mxml.MXMLDataWalker;
import com.adobe.flexbuilder.codemodel.internal.parsing.mxml.MXMLToASTypeConverter;
import com.adobe.flexbuilder.codemodel.mxml.MXMLData;
import com.adobe.flexbuilder.codemodel.project.IFileSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import org.apache.flex.compiler.parsing.ICMToken;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ISearchCollector;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.eclipse.core.runtime.Path;

public class CSSSearchDataProvider extends BaseSearchDataProvider
{

    /**
     * Returned by getValidExtension as the file extension this provider handles.
     */
    private static final String LANGUAGE = "css";
    
    /**
     * Constructor
     */
    protected CSSSearchDataProvider()
    {
        // The index name must go to the base constructor first; start() then runs right away, so
        // each instance starts as soon as it is built.
        super("CSSIndex");
        start();
    }
    
    /**
     * {@inheritDoc}
     */
    protected Analyzer getTokenAnalyzer()
    {
        // The Lucene analyzer that splits indexed token text into terms.
        return new CSSTokenAnalyzer();
    }

    /**
     * {@inheritDoc}
     */
    public String getValidExtension()
    {
        return LANGUAGE;
    }
    
    /**
     * {@inheritDoc}
     */
    protected double getRAMBufferSize()
    {
        return 0.005;
    }
    
    /**
     * {@inheritDoc}
     */
    public IOccurrence accept(IDefinition rootDefinition, IOccurrence reference, SearchFilter filter,IProjectSpecification spec)
    {
        // A new verifier for each call keeps the definition of one search apart from any other
        // call.
        CSSDefinitionVerifier verifier = new CSSDefinitionVerifier(spec);
        verifier.setDefinition(rootDefinition);
        return verifier.accept(reference, filter);
    }
    
    /**
     * {@inheritDoc}
     */
    protected ICMToken[] getTokenData(IProject project, IFileSpecification spec)
    {
        // Chosen by path suffix; a path that matches neither branch gets the empty array at the
        // end.
        if (spec.getPath().endsWith("css"))
        {
            CSSTokenizer tokenizer = new CSSTokenizer();
            Reader reader = null;
            try
            {
                // The reader created here is closed in the finally block, as in the mxml branch
                // below.
                reader = spec.createReader();
                // Tokenizes from offset 0 through CSSTokenFilter, then copies the list into an
                // array so its tokens can be rewritten in place.
                ICMToken[] array = tokenizer.parseTokens(reader, 0, new CSSTokenFilter()).toArray(new ICMToken[0]);
                // Reduce namespaced selectors and class references to short names.
                updateClassReferences(array);
                return array;
            }
            catch (FileNotFoundException e)
            {
                
            }
            finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e)
                    {
                        // swallow.
                    }
                }
            }
        }
        else if (spec.getPath().endsWith("mxml"))
        {
            Reader reader = null;
            try
            {
                reader = spec.createReader();
                // Parses the MXML, then walks it with a converter that gathers the CSS tokens it
                // finds into one list.
                MXMLData data = new MXMLData(reader, new Path(spec.getPath()));
                MXMLDataWalker walker = new MXMLDataWalker(data, new MXMLToASTypeConverter(data, project), spec.getPath());
                CSSReferenceConverter converter = new CSSReferenceConverter();
                walker.walkData(converter);
                ICMToken[] array = converter.getTokens().toArray(new ICMToken[0]);
                // Reduce namespaced selectors and class references to short names.
                updateClassReferences(array);
                return array;
            }
            catch (FileNotFoundException e)
            {
                // Unlike in the css branch, a missing MXML file is logged before the empty array
                // is returned.
                CMFactoryInternal.getWorkspace().log("Could not tokenize MXML and convert file", e);
            }
            finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e)
                    {
                        // swallow.
                    }
                }
            }
        }
        // Returned for unsupported paths and for files that could not be opened.
        return new ICMToken[0];
    }
    
    /**
     * Updates namespaced selector tokens and class reference tokens so that
     * their text is only the short name, since the indexing code works on
     * a single token at a time.
     */
    private void updateClassReferences(ICMToken[] array)
    {
        // Tokens are changed in place, so the caller gets back the same array with the rewritten
        // text.
        for (ICMToken icmToken : array)
        {
            // 7: namespaced selector token
            if (icmToken.getType() == 7)
            {
                CSSToken token = (CSSToken) icmToken;
                String text = token.getText();
                // strip the namespace prefix, keeping the name after '|'
                String substring = text.substring(text.indexOf('|') + 1);
                token.setText(substring);
            }
            // 1: string token, possibly a ClassReference
            else if (icmToken.getType() == 1)
            {
                CSSToken token = (CSSToken) icmToken;
                String text = token.getText();
                // Gives null for strings that are not ClassReference values, and those tokens are
                // left as they are.
                String className = CSSUtils.getClassNameInClassReference(text);
                if (className != null)
                {
                    // For example, "ClassReference('mx.controls.Button')" yields
                    // "mx.controls.Button", which is cut to "Button"; a name with no '.' is kept
                    // whole.
                    int index = className.lastIndexOf(".");
                    if (index != -1)
                        className = className.substring(index + 1);
                    token.setText(className);
                }
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized void findOccurrences(IQuery query, SearchFilter filter, ISearchCollector collector)
    {
        // Also search for the CSS form of the definition's short name.
        if (query instanceof Query)
        {
            ((Query) query).addSearchTerm(CSSNameConverter.createCSSName(((Query) query).getDefinition().getShortName()));
        }
        // Runs the base search with the extra term added when the query is a Query.
        super.findOccurrences(query, filter, collector);
    }
    
    private synchronized boolean shouldIndexFile(IProject project, IFileSpecification spec)
    {
        // Output-folder copies and paths that are not project resources are ignored, so they never
        // reach the index.
        Path path = new Path(spec.getPath());
        if (!project.getSpecification().isInOutputFolder(path) &&
                project.getSpecification().containsResource(path, false, false))
            return true;
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized void fileAdded(IProject project, IFileSpecification spec)
    {
        // Files that fail shouldIndexFile are dropped here without reaching the base class.
        if (shouldIndexFile(project, spec))
        {
            super.fileAdded(project, spec);
        }
        
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized void fileChanged(IProject project, IFileSpecification fileSpec)
    {
        if (shouldIndexFile(project, fileSpec))
        {
            super.fileChanged(project, fileSpec);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized void fileDeleted(IProject project, IFileSpecification spec)
    {
        // Deletions are filtered by the same check as additions.
        if (shouldIndexFile(project, spec))
        {
            super.fileDeleted(project, spec);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isIndexableFile(IFileSpecification spec)
    {
        // If the file isn't a css file, it may still be a mxml file with a CSS block
        if (!super.isIndexableFile(spec))
        {
            // MXML files may hold CSS blocks, so they are accepted even when the base check
            // rejects them; a null spec gives false.
            if (spec != null && spec.getPath().endsWith("mxml"))
                return true;
            return false;
        }
            // The base check accepted the file.
            return true;
    }
    
}
