package com.adobe.flexbuilder.codemodel.search;

import org.apache.flex.compiler.filespecs.IFileSpecification;

import org.eclipse.core.runtime.IAdaptable;

/**
 * IOccurrences are elemental locations within a given file that can be given a 
 * confidence rating on whether they match a given definition.
 * 
 * If confirmed, subclasses are allowed to do things like give the appropriate 
 * context (i.e., document location and local context). Clients can also query
 * for how likely this is a confirmed hit.
 * 
 * A number of derived class specializations are available to allow different
 * kinds of occurrences to be reported but not all implementations are required
 * to produce all types of implementations. 
 */
public interface IOccurrence extends IAdaptable
{
    /**
     * The path to the file in which this occurrence exists. 
     */
    String getPath();
    
    /**
     * The start offset for the given occurrence in the file it
     * lives in. 
     */
    int getStart();

    /**
     * The end offset for the given occurrence in the file it lives in. 
     */
    int getEnd();

    /**
     * The length of the occurrence. 
     */
    int getLength();
    
    /**
     * The match potential we rated for this occurrence. The occurrence is rated 
     * from 0 to 1.0 indicating the likelihood (from not likely to completely
     * likely) that it matches the reference we were searching for. 
     *
     * @return A value between 0 and 1.0 representing the likelihood that this 
     * is a match. Values outside this range represent error conditions. 
     */
    double getMatchPotential();
    
    /**
     * If this occurrence is rated so high that the reporter of this occurrence 
     * knows it is a real match then this value will be true. When this value
     * is true, the reported occurrence has a rating of 1.0 and (if the reporter 
     * is consistent) there should be no other definitions that also claim a 1
     * rating. 
     * 
     * This rating is used to allow a caller to short circuit searches when they 
     * are looking for rename currently on a given identifier. By saying there can
     * be only one confirmed match, we can tell if the position the user is at 
     * represents a confirmed rename of the symbol they are currently on or not. 
     */
    boolean isConfirmedMatch();

    /**
     * If the occurrence was retrieved in the process of searching a file then a 
     * file specification will be returned here.
     */
    IFileSpecification getFileSpecification();
}
