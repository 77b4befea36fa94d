package com.adobe.flexbuilder.project.compiler;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;

/**
 * This interface defines the public API for the OEM toolkit.
 *
 */
public interface IOEMToolkit
{
    /**
     * This optimizes the incoming byteCode and writes it out to the output stream.
     * 
     * @param byteCode Unoptimized bytecode
     * @param outputByteCode Output of optimized bytecode
     * 
     * @return time taken to optimize the byteCode for reporting purposes
     */
    long optimize( InputStream byteCode, OutputStream outputByteCode );
    
    /**
     * Return a sorted order of dependencies for the given libraries. The returned List
     * says in what order the libraries should be included.
     * 
     * @param includeLibraries Array of include libraries
     * 
     * @return List of libraries in dependency order.
     */
    List<String> getDependencyOrder( File[] includeLibraries ) throws OEMCircularLibraryDependencyException;
    
    /**
     * Returns the set of libraries that a library depends on. Returns null if library is not contained in the
     * includeLibrariesArray. 
     * 
     * @param includeLibraries Array of include libraries
     * @param library Library File used to get dependencies
     * @param transitive True if transitive dependencies should be returned; false otherwise.
     * 
     * @return null if the library isn't in the set, or the path of the libraries if it is.
     */
    Set<String> getLibraryDependencies( File[] includeLibraries, File library, boolean transitive ) throws OEMCircularLibraryDependencyException;
}
