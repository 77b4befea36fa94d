/*
 * Caches ASDoc comments for definitions, keyed by definition link, and builds missing ones on
 * demand. A comment is built in one of two ways: by parsing its text from an open editor document
 * or the source file, or by deserializing a record from a SWC data file. getCommentForElement
 * dispatches on the kind of comment reference the compiler reports, and resolveSourceComment
 * reads, parses and caches the text. addLinkage records which type each cached member comment
 * belongs to, so removeType can drop them together when the cache evicts that type. Removing a
 * type, recording a linkage and each add call set the time returned by getModificationStamp.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IDocumentableDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.filespecs.FileSpecification;
import org.apache.flex.compiler.internal.parsing.as.ASDocToken;
import org.apache.flex.compiler.internal.parsing.as.ASDocTokenizer;
import org.apache.flex.compiler.internal.scopes.ASFileScope;
import org.apache.flex.compiler.internal.scopes.ASScope;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.utils.NonLockingStringReader;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.asdoc.IComment;
import com.adobe.flexbuilder.codemodel.asdoc.ICommentSourceReference;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.definitions.links.TypeLink;
import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ASDocComment;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ASDocTypeComment;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ICommentRef;
import com.adobe.flexbuilder.codemodel.internal.asdoc.IInheritedCommentRef;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ISWCCommentRef;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ITypeSourceRef;
import com.adobe.flexbuilder.codemodel.internal.asdoc.MetaTagComment;
import com.adobe.flexbuilder.codemodel.internal.asdoc.MetaTagCommentRef;
import com.adobe.flexbuilder.codemodel.internal.asdoc.SWCComment;
import com.adobe.flexbuilder.codemodel.internal.asdoc.SWCCommentRef;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.CharBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Path;

public class ASDocCommentIndex implements IIndex
{
    
    /**
     * Created lazily by getIndex; the factory below returns this same instance for every project.
     */
    private static ASDocCommentIndex fInstance;
    public static final String ID = "commentIndex";
    
    
    
    /* Map of all definitions to their doc comments.  If a comment is not found in the map, we need to create the comment entry
     * in the map
     */
    private LRUCache fComments;
    /* Map of types to the links of their members whose comments are cached,
     * so that the members' comments can be dropped together with the type.
     */
    private HashMap<IDefinitionLink, Set<IDefinitionLink> > fLinkages;
    
    @Override
    public String getIndexID() {
        return ID;
    }
    
    /**
     * Creates the instance on the first call and returns the same object afterwards, so the cache
     * and linkages are shared by all callers.
     */
    public static ASDocCommentIndex getIndex() {
        if(fInstance == null)
            fInstance = new ASDocCommentIndex();
        return fInstance;
    }
    
    /**
     * Checked first by getCommentForElement and getComment; when false, both return null without
     * reading or filling the cache.
     */
    public void setEnabled(boolean enable){
    	fEnabled = enable;
    }
    
    /**
     * beforeReset creates the cache and the linkage map here, and every lookup needs both.
     */
    private ASDocCommentIndex() {  
        beforeReset();
        
    }

    /**
     * Drops the type's own comment, then every member comment that addLinkage recorded for it,
     * then the linkage set itself. The cache calls this during a put when it evicts an old type
     * entry.
     */
    void removeType(IDefinitionLink type) {
        // if any comments are removed, reset the last change
        fLastChange = System.currentTimeMillis();
        fComments.remove(type);
        Set<IDefinitionLink> linkages = fLinkages.remove(type);
        if(linkages != null) {
            for(IDefinitionLink link : linkages)
                fComments.remove(link);
        }
    }
    /**
     * The add methods only move the modification stamp forward; no definition is stored, since
     * comments are built later by getCommentForElement.
     */
    public void addFunction(IFunctionDefinition functionObj)
    {        
        // mark the index as changed
        fLastChange = System.currentTimeMillis();
    }
    public void addInterface(IInterfaceDefinition interfaceObj,
            boolean isExcluded)
    {
        // mark the index as changed
        fLastChange = System.currentTimeMillis();
    }
    
    public void addVariable(IVariableDefinition variableObj)
    {
        // mark the index as changed
        fLastChange = System.currentTimeMillis();
    }
    /**
     * -1 means nothing has changed since creation; otherwise it holds a System.currentTimeMillis
     * value, and beforeReset leaves it untouched.
     */
    private long fLastChange = -1;
    public long getModificationStamp()
    {
        return fLastChange;
    }
	private boolean fEnabled = true;
    
    /**
     * Returns null when disabled, when def is not documentable, when the guard has already seen
     * this function or class, or when no comment is found. A cached comment is reused only if its
     * file is not open in an editor; otherwise the text is read again so the editor's current
     * content is used. The finally block sets def's link on any non-null result, including the
     * early return for plain source comments.
     */
    public ASDocComment getCommentForElement(IDefinition def, IProject project, RecursionGuard guard) {
    	// If we are disabled, return nothing
    	if(!fEnabled)
    		return null;
        // find the comment source
        if(!(def instanceof IDocumentableDefinition))
            return null;
        // Ensure that we aren't in a loop when looking up an inherited comment
        if((def instanceof IFunctionDefinition && guard.isLoop((IFunctionDefinition)def)) ||
                (def instanceof IClassDefinition && guard.isLoop((IClassDefinition)def)))
                return null;        
        // The key is a freshly built link, so a hit relies on links comparing equal rather than on
        // object identity.
        ASDocComment sourceComment = (ASDocComment) fComments.get(DefinitionLinkFactory.createLink(project, def));
        if (sourceComment!=null)
        {
            String path = def.getContainingFilePath();
            boolean foundComment = true;
            // If we have a definition with a containing file path
            // then we want to throw away the source comment if it is open in an editor
            if (path != null)
            {
                // Any document the manager returns for the path counts as open. A definition
                // without a file path always keeps its cached comment.
                IDocumentSpecification document = CMFactoryInternal.getManager().getDocumentForPath(new Path(path));
                if (document != null)
                    foundComment = false;
            }
            if (foundComment)
            {
                // The cached object itself is updated and returned, so all callers share one
                // instance.
                sourceComment.setDefinitionLink(DefinitionLinkFactory.createLink(project, def), project.getSpecification());
                return sourceComment;
            }
                
        }
        
        // determine whether the comment is from a swc or from a
        // definition
        IComment commentRef = null;
        ASDocComment retVal = null;
        try {
            // The compiler reports whether the comment comes from a type's source, a member's
            // source or an inherited reference; any other kind falls through and returns null.
            commentRef = ASDocUtils.getCommentForDefinition(project.getCompilerProject(), def);
            if(commentRef instanceof ITypeSourceRef) {
                ITypeSourceRef typeRef = (ITypeSourceRef) commentRef;
                // For a type, the parsed comment is wrapped in an ASDocTypeComment. Each metadata
                // tag reference is parsed the same way and attached under its tag name. No linkage
                // is recorded, because the type's own link is the key that removeType evicts by.
                retVal = resolveSourceComment(project, (IDocumentableDefinition)def, (ITypeSourceRef)commentRef);
                retVal = new ASDocTypeComment(retVal);
                MetaTagCommentRef[] metaRefs = typeRef.getMetaTagSourceRefs();
                for(int i = 0; i < metaRefs.length; i++) {
                    ASDocComment tempComment = resolveSourceComment(project, (IDocumentableDefinition)def, metaRefs[i]);
                    MetaTagComment comment = new MetaTagComment(metaRefs[i].getTagName(), tempComment);
                    ((ASDocTypeComment)retVal).addMetaTag(comment);
                }                    
            }
            else if(commentRef instanceof ICommentSourceReference){
                // A found member comment is registered under its enclosing type, so it leaves the
                // cache together with that type.
                retVal = resolveSourceComment(project, (IDocumentableDefinition)def, (ICommentSourceReference)commentRef);
                // only record the linkage when a comment was found
                if(retVal != null)
                    addLinkage(project, def, DefinitionLinkFactory.createLink(project,def));
                return retVal;
            }
            else if(commentRef instanceof IInheritedCommentRef) {
                // The guard is passed on so that a chain of inherited references cannot loop
                // forever.
                ICommentRef ref = ((IInheritedCommentRef)commentRef).resolveInheritedRef(project.getCompilerProject(), guard);
                // An ancestor comment from source is parsed and cached under the ancestor's link.
                // The value returned is a copy flagged as inherited, so the cached original is not
                // flagged.
                if(ref instanceof ICommentSourceReference) {
                    IDefinition resolvedDef = ref.getDefinitionLink().resolveLink();
                    if(resolvedDef != null) {
                        ASDocComment resolvedComm = (ASDocComment) fComments.get(DefinitionLinkFactory.createLink(project, def));
                        if(resolvedComm == null) {
                            resolvedComm =  resolveSourceComment(project, (IDocumentableDefinition) resolvedDef, (ICommentSourceReference) ref);
                            addLinkage(project, resolvedDef, DefinitionLinkFactory.createLink(project, resolvedDef));
                        }
                        if(resolvedComm != null) {
                            retVal = new ASDocComment(resolvedComm);
                            retVal.setIsInherited(true);
                        }
                    }
                } else if(ref instanceof ISWCCommentRef) {
                    // A SWC-backed ancestor comment is read from the library and flagged as
                    // inherited directly.
                    retVal = ((ISWCCommentRef)ref).resolveSWCComment();
                    retVal.setIsInherited(true);
                } else if(ref instanceof IInheritedCommentRef) {
                    // A reference that is itself inherited is resolved recursively through
                    // getASDocComment. The result is copied before being flagged.
                    ASDocComment comment = ref.getASDocComment(true, guard);
                    if(comment != null) {
                        retVal = new ASDocComment(comment);
                        retVal.setIsInherited(true);
                    }  
                }
            }
            return retVal;
        } finally {
            if  (retVal != null)
                retVal.setDefinitionLink(DefinitionLinkFactory.createLink(project, def), project.getSpecification());
        }
    }
    /**
     * Resolves the link and delegates. A link that no longer resolves reaches the main method as
     * null, and the documentable check rejects it.
     */
    public ASDocComment getCommentForElement(IDefinitionLink link,IProject project, RecursionGuard guard) {
        IDefinition definition = link.resolveLink();
        return getCommentForElement(definition, project, guard);
    }
    /*
     * Records that the comment cached for the given link belongs to the type
     * enclosing the definition.
     */
    private void addLinkage(IProject project, IDefinition def, IDefinitionLink defLink) {
        // Uses the nearest enclosing type definition. A definition outside any type gets no
        // linkage, so its comment stays cached until beforeReset.
        fLastChange = System.currentTimeMillis();
        IDefinition type = def.getAncestorOfType(ITypeDefinition.class);
        if(type != null) {
            IDefinitionLink typeLink = DefinitionLinkFactory.createLink(project, type);
            Set<IDefinitionLink> linkages = fLinkages.get(typeLink);
            if(linkages == null){
                // Sets are created on demand; a member recorded twice is stored once.
                linkages = new HashSet<IDefinitionLink>(10);
                fLinkages.put(typeLink,linkages);
            }
            linkages.add(defLink);
        }
    }
    
    /**
     * Reports false only when the scope enclosing the definition's containing scope is an ASScope
     * whose file scope is not an ASFileScope. If that chain cannot be followed, the answer
     * defaults to true.
     */
    private static boolean isDefinitionFromSource(IDefinition definition)
    {
        IASScope scope = definition.getContainingScope();
        if (scope instanceof ASScope)
        {
            ASScope as = (ASScope)scope.getContainingScope(); 
            
            if (as != null)
                return as.getFileScope() instanceof ASFileScope;
        }
        // we should never get here if its from a source then as.getFileScope() should
        // return an ASFileScope
        return true;
    }
    
    /**
     * Reads the characters between the reference's start and end offsets, parses them as ASDoc,
     * caches the result under def's link and returns it. It returns null, and caches nothing, when
     * def is not from source or the text could not be read.
     */
    private ASDocComment resolveSourceComment(IProject project, IDocumentableDefinition def, ICommentSourceReference ref) {
            ASDocComment retComment = null;
            String filePath = def.getContainingFilePath();
            if(isDefinitionFromSource(def)) {
                int start = ref.getStart();
                int end = ref.getEnd();    
                IDefinitionNode defNode = def.getNode();
    			if(defNode != null)//defNode could be null.
    			{
    				IFileNode fileNode = (IFileNode) defNode.getAncestorOfType(IFileNode.class);
	
    				if(!defNode.getSourcePath().equals(fileNode.getSourcePath()))
    				{
    					// the node comes from another source than its file node, so read from the node's source
    					filePath = defNode.getSourcePath();
    				}
    			}
                // An open document supplies the text with any unsaved edits. It takes end - start
                // characters; for example, start 100 and end 160 read 60. Any exception leaves cs
                // null, so no comment is produced.
                IDocumentSpecification document = CMFactoryInternal.getCodeChangeProxy().getDocumentForPath(new Path(filePath));
                CharSequence cs = null;
                if(document != null) {
                    try {
                        cs = document.get(start, end - start);
                    } catch (Exception e) {
                        // silently absorb exception because we did not find the comment
                    }
                } else {
                    FileSpecification fileSpec = new FileSpecification(filePath);
                    // Only the first end+1 characters are read, which covers the comment's range.
                    // After the flip, subSequence indexes from position 0, so start and end act as
                    // file offsets.
                    CharBuffer cb = CharBuffer.allocate(end+1);
                    try {
                        Reader lr = fileSpec.createReader();
                        lr.read(cb);
                        lr.close();
                        // flip the buffer so it can be read from the start
                        cb.flip();
                        //now get the comment
                        cs = cb.subSequence(start,end);
                    }catch(Exception e){
                        //eat this we could not find the comment because something went wrong with the file
                    }
                }
                if(cs != null) {
                    // The file extension tells the tokenizer whether the text comes from MXML.
                    ASDocTokenizer tokenizer = new ASDocTokenizer(filePath.endsWith("mxml"));
                    tokenizer.setReader(new NonLockingStringReader(cs.toString()));        
                    ASDocToken token = null;    
                    retComment = new ASDocComment();
                    String tagToProcess = null;
                    token = tokenizer.next();
                    // Text before any tag becomes the description, and text after a tag is added
                    // under that tag until the next tag arrives. Because @review resets the
                    // pending tag to null, text that follows it is treated as description.
                    while(token != null) {
                        switch(token.getType()) {
                        case 9: // tag
                            tagToProcess = token.getText();
                            // ignore the review tag
                            if(tagToProcess !=null && tagToProcess.compareTo("@review") == 0)
                                tagToProcess = null;
                            break;
                        case 10: // comment text
                            if(tagToProcess == null) {
                                retComment.setDescription(token.getText());
                            } else {
                                retComment.addTag(tagToProcess, token.getText());  
                            }
                            break;
                        }
                        token = tokenizer.next();
                    }
                    try {
                        // A failure to close is only logged; the parsed comment is still cached
                        // and returned.
                        tokenizer.close();
                    } catch(IOException e) {
                        CMFactoryInternal.getWorkspace().log("Could not close stream", e);
                    }
                }
            }
            if(retComment != null) {
                fComments.put(DefinitionLinkFactory.createLink(project, def), retComment);
            }
            return retComment;
    }
    
    /**
     * Replaces both maps, which discards every cached comment and linkage.
     */
    public void beforeReset() {
        fComments = new LRUCache(128);
        // Needed because the eviction check compares the size against fSize, which is zero until
        // this call.
        fComments.setSize(128);
        fLinkages = new HashMap<IDefinitionLink, Set<IDefinitionLink> >(20);
    }
    
    /**
     * Loads a comment stored in a SWC data file; the reference supplies the file, a byte offset
     * and a length, and it deserializes those bytes itself. Returns null when disabled or when the
     * file is missing. Any read or deserialization error is logged as a warning and also returns
     * null. A successful read is cached under the reference's link.
     */
    public synchronized SWCComment getComment(SWCCommentRef ref, IProject project)
    {
    	if(!fEnabled)
    		return null;
        IDefinitionLink link = ref.getDefinitionLink();
        
        // resolve the link to get the definition
        IDefinition def = link.resolveLink();
        //check if the cache has it
        SWCComment comment = (SWCComment) fComments.get(def);
        if(comment != null) {
            comment.setDefinitionLink(link, project.getSpecification());
            return comment;
        }
        File path = ref.getDataPath().toFile();
        if(!path.exists())
            return null;
        try {
            FileInputStream inputStream = new FileInputStream(path);
            RandomAccessFile rand = new RandomAccessFile(path, "r");
            // For example, offset 4096 and length 300 copy bytes 4096 through 4395 into the
            // buffer.
            rand.seek(ref.getDataOffset());
            int len = ref.getDataLength();
            byte[] buffer = new byte[len];
            rand.read(buffer, 0, len);
            ObjectInputStream objectStream = new ObjectInputStream(new ByteArrayInputStream(buffer));
            comment = ref.readSWCComment(objectStream);
            comment.setDefinitionLink(link, project.getSpecification());
            fComments.put(link, comment);
            //clean up what we need to
            rand.close();
            inputStream.close();
            objectStream.close();
            return comment;
        } catch (Exception e) {
            CMFactoryInternal.getWorkspace().warn("Could not get comment", e);
        } 
   
        return null;
    }

    /*
     * Cache of comments by definition link; once full, an old type entry
     * drops the type's comment and the comments linked to it
     */
    private class LRUCache extends LinkedHashMap<IDefinitionLink,IComment>{
        private static final long serialVersionUID = 4144350947194592045L;
        private int fSize;  //size of cache
        public void setSize(int size) { fSize = size;}
        public  LRUCache(int count){
            super(count);
        }
        /**
         * LinkedHashMap calls this after each put. It always returns false, so the map never
         * removes entries on its own. Once the size reaches fSize and the earliest inserted key is
         * a TypeLink, removeType drops that type and its linked members. For example, with fSize
         * 128 the 128th insertion evicts an old type entry. If the earliest key is not a TypeLink,
         * nothing is removed and the map keeps growing.
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry<IDefinitionLink, IComment> eldest) {
            if(size() >= fSize && eldest.getKey() instanceof TypeLink) {
                removeType(eldest. getKey());
            }
            return false;
        }
        
    }

}
