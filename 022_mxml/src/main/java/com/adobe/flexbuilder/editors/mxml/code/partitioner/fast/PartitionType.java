/*
 * Holds a partition's integer id and type string in public, mutable fields.
 */
package com.adobe.flexbuilder.editors.mxml.code.partitioner.fast;

public class PartitionType{
    
    public int id;
    public String type;
    
    public PartitionType(int id, String type){
        this.id = id;
        this.type = type;
    }
}
