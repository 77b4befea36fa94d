package com.adobe.flexbuilder.project.fxp.persist;

import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.IntSetting;
import com.adobe.flexbuilder.project.persist.RepeatingSetting;
import com.adobe.flexbuilder.project.persist.StringSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Semantic behavior for LibraryProject settings.
 */
public class ProjectSetting extends RepeatingSetting {

    /**
     * The item fields are public and the list holds these same objects, so outside changes show up
     * in what is written.
     */
    public class LinkedProject {
        public LinkedProject(String filename, String projectUUID,
                String uuid, int position) {
            this.filename = filename;
            this.projectUUID = projectUUID;
            this.uuid = uuid;
            this.position = position;
        }

        public String filename;
        
        public String projectUUID;

        public String uuid;

        public int position;
    };

    /**
     * This is a list, so duplicate projects and their insertion order are kept.
     */
    private ArrayList<LinkedProject> fProjects;

    /**
     * Each string attribute falls back to null when it is absent.
     */
    private StringSetting fFilename = new StringSetting("filename", null);
    
    private StringSetting fProjectUUID = new StringSetting("projectUUID", null);
    
    private StringSetting fUUID = new StringSetting("uuid", null);
    
    private IntSetting fPosition = new IntSetting("position");

    /**
     * Creates a new ProjectSetting.
     * 
     * @param containerName
     *            The name of the container to group these items within.
     * @param childName
     *            The name of the item tag.
     */
    public ProjectSetting(String containerName, String childName) {
        super(containerName, childName, true);
        fProjects = new ArrayList<LinkedProject>();
    }

    /**
     * Adds an item to the array of items.
     * 
     * @param filename
     *            The attached library project file name
     * @param projectUUID
     *            uuid of the linked library project 
     * @param uuid
     *            uuid      
     * @param position
     *            the logical position in the list of the linked items
     */
    public void addChild(String filename, String projectUUID, String uuid,
            int position) {

        LinkedProject item = new LinkedProject(filename, projectUUID, uuid,
                position);
        fProjects.add(item);
    }

    /**
     * Remove a linked project item from the array of items.
     * 
     * @param projectUUID
     *            The uuid of the linked library project.
     *            
     * @return true if removal succeeded, false otherwise.
     */
    public boolean removeChild(String projectUUID) {
        // Only the first entry with a matching projectUUID is removed.
        for (int i = 0; i < fProjects.size(); i++) {
            // A stored entry with a null projectUUID throws here. A null argument never matches.
            if (fProjects.get(i).projectUUID.equals(projectUUID)) {
                fProjects.remove(i);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the sub-attributes that specify the type(s) of array this setting
     * can handle.
     * 
     * @return The attributes.
     */
    protected AttrSetting[] getAttributes() {
        return new AttrSetting[] { fFilename, fProjectUUID, fUUID, fPosition };
    }

    private Iterator<LinkedProject> iterator;

    /**
     * Called before any of the array is written out. Allocate new iterators etc
     */
    protected void beginWrite() {
        // A new iterator is taken on each write so the setting can be written repeatedly.
        iterator = fProjects.iterator();
    }

    /**
     * Fills the shared attributes with the next project and returns false once all projects have
     * been written.
     */
    protected boolean beforeWriteItem() {
        if (iterator.hasNext()) {
            LinkedProject item = iterator.next();

            fFilename.value = item.filename;
            fProjectUUID.value = item.projectUUID;
            fUUID.value = item.uuid;
            fPosition.value = item.position;

            return true;
        }

        return false;
    }

    /**
     * Reading discards any projects already held.
     */
    protected void beginRead(int nItems) {
        fProjects = new ArrayList<LinkedProject>();
    }

    /**
     * Called once per parsed item, after the shared attributes hold its values.
     */
    protected void afterReadItem() {
        fProjects.add(new LinkedProject(fFilename.value, fProjectUUID.value, fUUID.value,
                fPosition.value));
    }

    /**
     * This is a shallow copy, so LinkedProject objects are shared between source and destination.
     */
    public void copyTo(TagSetting dest) {
        ((ProjectSetting) dest).fProjects = new ArrayList<LinkedProject>(
                fProjects);
    }

    public LinkedProject[] getLinkedProjects() {
        return fProjects.toArray(new LinkedProject[0]);
    }
}
