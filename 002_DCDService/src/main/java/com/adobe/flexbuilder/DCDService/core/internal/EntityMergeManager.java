/*
 * Decides whether two complex types can be combined and, if so, folds the incoming type into the
 * existing one. isMergeable runs simulateMerge, which rejects property names that match only when
 * case is ignored. It also rejects differing non-empty remote class names, then dry-runs the
 * annotation rules with simulate set so no setters are called. merge repeats that check, then
 * mutates and returns the old type: it replaces or adds data and source properties, carries over
 * persistence and remote class, applies the annotation rules for real, and adds or replaces
 * filters. The static behaviour table maps each annotation item name to the rule that
 * mergeAnnotation applies.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.Messages;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;

import fiber.core.api.DefinitionFactory;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.EntityChild;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.api.view.SourceIdProperty;
import fiber.core.api.view.SourceProperty;

import flex.messaging.util.StringUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

/**
 * @exclude
 * Helper class to calculate entity merges
 */
public class EntityMergeManager extends TypeMergeManager { 	

	/**
	 * Message of the RuntimeException that merge throws when isMergeable returns false.
	 */
	private static String MERGE_EXCEPTION =	"Entities cannot be merged"; //$NON-NLS-1$

	/**
	 * Protected, so instances come only from subclasses or from classes in this package.
	 */
	protected EntityMergeManager() {
		super();
	}
	
	/**
	 * Note the swapped order: entity2 is passed as the incoming type and entity1 as the existing
	 * one. Any MergeConflictException from the dry run yields false, and the dry run calls no
	 * setters on either type.
	 */
	public boolean isMergeable(
		IComplexType entity1, IComplexType entity2)
	{	
		try {
			simulateMerge(entity2,entity1);
			return true;
		} catch(MergeConflictException ce) {
			return false;
		}			
	}

	/**
	 * True when every data or source property of type1 exists in type2 with exactly the same
	 * spelling. Extra properties in type2 are allowed, and an empty type1 gives true. Names are
	 * keyed in lower case, so 'Name' in type1 against 'name' in type2 returns false, just as a
	 * missing name does. Two names in one type that differ only in case keep only the last one
	 * seen.
	 */
	public boolean isSubsetOf(
		IComplexType type1, IComplexType type2)
	{
		Map<String,String> entity1Properties = new HashMap<String,String>();
		Map<String,String> entity2Properties = new HashMap<String,String>();
		
		for(StructuredTypeChild property : type1.getTypeChildren()) {
			if(property instanceof DataProperty || property instanceof SourceProperty) {
				entity1Properties.put( ((Property)property).getName().toLowerCase(), ((Property)property).getName() );
			}
		}
		
		for(StructuredTypeChild property : type2.getTypeChildren()) {
			if(property instanceof DataProperty || property instanceof SourceProperty) {
				entity2Properties.put( ((Property)property).getName().toLowerCase(), ((Property)property).getName() );
			}
		}
		
		for( String propertyName : entity1Properties.keySet() ) {
			if(entity2Properties.containsKey(propertyName)) {
				if(!entity1Properties.get(propertyName).equals(entity2Properties.get(propertyName))){
					return false;
				}
			} else {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns a message naming entity1 only when both remote class names are non-empty and differ.
	 * If either is empty or both match, it returns null, so an unset remote class never conflicts.
	 */
	public String getRemoteClassConflict(
		IComplexType entity1, IComplexType entity2)
	{				
		if ( !StringUtils.isEmpty(entity1.getRemoteClassName()) &&
			 !StringUtils.isEmpty(entity2.getRemoteClassName()) &&
			 !entity1.getRemoteClassName().equals(entity2.getRemoteClassName()) ) {
			return Messages.getString("EntityMergeManager.DifferentRemoteClassName", entity1.getName()); //$NON-NLS-1$
		}	 
		return null;
	}
	
	public void simulateMerge(
		IComplexType incomingType, IComplexType existingType)
		throws MergeConflictException
	{
		// Stays null unless a case-only name clash is found; its value becomes the property name
		// reported in the exception.
		String conflictingProperty = null;
		
		// Each map goes from a lower-cased property name to its exact spelling. Only DataProperty
		// and SourceProperty children are included, so other children such as filters are not
		// compared.
		Map<String,String> entity1Properties = new HashMap<String,String>();
		Map<String,String> entity2Properties = new HashMap<String,String>();
		
		for(StructuredTypeChild property : incomingType.getTypeChildren()) {
			if(property instanceof DataProperty || property instanceof SourceProperty) {
				entity1Properties.put( ((Property)property).getName().toLowerCase(), ((Property)property).getName() );
			}
		}
		
		for(StructuredTypeChild property : existingType.getTypeChildren()) {
			if(property instanceof DataProperty || property instanceof SourceProperty) {
				entity2Properties.put( ((Property)property).getName().toLowerCase(), ((Property)property).getName() );
			}
		}

		// A clash is a key present in both maps whose spellings differ. For example, incoming
		// 'FirstName' and existing 'firstName' both key to 'firstname', so 'FirstName' is
		// reported. Names present on only one side are fine; merge simply adds them.
		for( String propertyName : entity1Properties.keySet() ) {
			if(entity2Properties.containsKey(propertyName)) {
				if(!entity1Properties.get(propertyName).equals(entity2Properties.get(propertyName))){
					conflictingProperty = entity1Properties.get(propertyName);
					break;
				}
			} 
		}

		// Second pass from the existing side; the reported name is still taken from the incoming
		// map.
		if(conflictingProperty == null) {
			for( String propertyName : entity2Properties.keySet() ) {
				if(entity1Properties.containsKey(propertyName)) {
					if(!entity2Properties.get(propertyName).equals(entity1Properties.get(propertyName))){
						conflictingProperty = entity1Properties.get(propertyName);
						break;
					}
				} 
			}			
		}
		
		// Checks run in order: property case clash, then remote class, then annotations, so only
		// the first problem found is reported.
		if(conflictingProperty != null) {

            throw new MergeConflictException(MergeConflictException.MergeConflictReason.PROPERTY_NAME_CASE_MISMATCH,
                    existingType.getName(), existingType.getPackageName(), conflictingProperty);

        } else {
	
			String msg = getRemoteClassConflict(incomingType,existingType);
	        if(!StringUtils.isEmpty(msg)) {

                throw new MergeConflictException(MergeConflictException.MergeConflictReason.REMOTE_CLASS_NAME_MISMATCH,
                        incomingType.getName(), incomingType.getRemoteClassName(), existingType.getName(), existingType.getRemoteClassName());

            }

            // Dry run of the annotation rules: with simulate true, only the conflict behaviours
            // can have any effect, and only by throwing.
            mergeAnnotations(incomingType, existingType, true);

        }
	}
	
	// How an incoming annotation item is merged into the existing entity
	private enum AnnotationMergeBehaviour {
		IF_PRESENT_IN_EXISTING_THEN_ADD,
		IF_PRESENT_IN_EXISTING_THEN_CONFLICT,
		IF_PRESENT_IN_EXISTING_THEN_OVERWRITE,
		IF_PRESENT_IN_EXISTING_THEN_RETAIN,
		IF_ABSENT_IN_EXISTING_THEN_ADD,
		IF_ABSENT_IN_EXISTING_CONFLICT,
		IGNORE
	}
	
	/**
	 * Keyed by annotation item name alone, whatever group the item sits in, and matched
	 * case-sensitively. Names not listed fall back to fDefaultMergeBehaviour.
	 */
	private static Map<String,AnnotationMergeBehaviour> fAnnotationMergeBehaviourMap;
	static {
		fAnnotationMergeBehaviourMap = new HashMap<String,AnnotationMergeBehaviour>();
		fAnnotationMergeBehaviourMap.put("ServerType", 		AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_CONFLICT); //$NON-NLS-1$
		fAnnotationMergeBehaviourMap.put("service", 			AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_ADD); //$NON-NLS-1$
		fAnnotationMergeBehaviourMap.put("Destination", 	AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_CONFLICT); //$NON-NLS-1$

		fAnnotationMergeBehaviourMap.put("CustomDestinationFlag", 		AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_CONFLICT); //$NON-NLS-1$
		fAnnotationMergeBehaviourMap.put("RemoteClass", 			AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_CONFLICT); //$NON-NLS-1$
		fAnnotationMergeBehaviourMap.put("IncludeRemoteClass", 	AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_CONFLICT); //$NON-NLS-1$
		// Skipped entirely, so the existing entity's value is neither compared nor changed.
		fAnnotationMergeBehaviourMap.put("EntityOriginalName", AnnotationMergeBehaviour.IGNORE); //$NON-NLS-1$
		fAnnotationMergeBehaviourMap.put("channel", 				AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_CONFLICT); //$NON-NLS-1$

		fAnnotationMergeBehaviourMap.put("AssemblerClass", 	AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_CONFLICT); //$NON-NLS-1$
		fAnnotationMergeBehaviourMap.put("contextRoot", 		AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_CONFLICT); //$NON-NLS-1$
		fAnnotationMergeBehaviourMap.put("rootUrl", 			AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_CONFLICT); //$NON-NLS-1$
		// Retain keeps the existing value even when the incoming one differs, and only fills the
		// item in when the existing entity lacks it.
		fAnnotationMergeBehaviourMap.put("Package", 				AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_RETAIN); //$NON-NLS-1$
		// Overwrite replaces a differing existing value with the incoming one.
		fAnnotationMergeBehaviourMap.put("propertySpecifier", 	AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_OVERWRITE); //$NON-NLS-1$
		fAnnotationMergeBehaviourMap.put("managingService", AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_CONFLICT); //$NON-NLS-1$
		fAnnotationMergeBehaviourMap.put("ImplicitServicePackage", AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_RETAIN); //$NON-NLS-1$
		
		fAnnotationMergeBehaviourMap.put("FullyQualifyReferences", 	AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_OVERWRITE); //$NON-NLS-1$
		
		fAnnotationMergeBehaviourMap.put("ColumnName", 	AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_ADD); //$NON-NLS-1$
		fAnnotationMergeBehaviourMap.put("datasource", 	AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_ADD); //$NON-NLS-1$
		
		fAnnotationMergeBehaviourMap.put("Table", 	AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_ADD); //$NON-NLS-1$
		fAnnotationMergeBehaviourMap.put("introspectedColumns", 	AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_ADD); //$NON-NLS-1$
	
	}
	
	/**
	 * Result of comparing one incoming annotation item with the existing entity's item of the same
	 * group and key; mergeAnnotation computes it before the behaviour switch.
	 */
	private enum Condition{
		PRESENT_SAME_VALUE,
		PRESENT_DIFFERENT_VALUE,
		ABSENT
	}

	/**
	 * Applies to unlisted names, which are also logged. Such annotations are passed to
	 * addItemToInfo or setAnnotationItem rather than rejected.
	 */
	private static AnnotationMergeBehaviour fDefaultMergeBehaviour = AnnotationMergeBehaviour.IF_PRESENT_IN_EXISTING_THEN_ADD;
	
	private void mergeAnnotations(
		IComplexType incomingEntity, IComplexType existingEntity, boolean simulate)
		throws MergeConflictException
	{
		// Only the incoming entity's items are walked; items that exist solely on the existing
		// entity are left untouched.
		Map<String,Map<String,String>> annotationGroups = incomingEntity.getAnnotationGroups();
		AnnotationMergeBehaviour mergeBehaviour = null;

		for(Map.Entry<String,Map<String,String>> annotationGroupItem : annotationGroups.entrySet()) {
			for(Map.Entry<String,String> annotationItem : annotationGroupItem.getValue().entrySet()) {
				mergeBehaviour = fAnnotationMergeBehaviourMap.get(annotationItem.getKey());
				if(mergeBehaviour == null) {
					DCDServicePlugin.log(
						 MessageFormat.format("EntityMergeManager: Incoming entity contains an annotation {0}:{1} for which merge behaviour has not been specified. Defaulting to {2}.", //$NON-NLS-1$
							annotationGroupItem.getKey(), annotationItem.getKey(), fDefaultMergeBehaviour), null);
					mergeBehaviour = fDefaultMergeBehaviour;
				}
				// The first conflict thrown aborts both loops. In a real merge, items processed
				// earlier have already been written to the existing entity.
				mergeAnnotation(
					incomingEntity,existingEntity,
					annotationGroupItem.getKey(), annotationItem, mergeBehaviour,
					simulate);				
			}
		}					
	}
	

	private void mergeAnnotation(
		IComplexType incomingEntity, IComplexType existingEntity, 
		String annotationGroup, Map.Entry<String,String> annotationItem, 
		AnnotationMergeBehaviour mergeBehaviour, boolean simulate)
		throws MergeConflictException
	{
		// IGNORE returns before the existing value is even read.
		if (mergeBehaviour == AnnotationMergeBehaviour.IGNORE){
			return;
		}
		
		String existingAnnotationItem = existingEntity.getAnnotationItem(annotationGroup, annotationItem.getKey());
		Condition condition;		
		// A null or empty existing value counts as ABSENT.
		if(StringUtils.isEmpty(existingAnnotationItem)) {
			condition = Condition.ABSENT;
		} else if (existingAnnotationItem.contains(",")) {
			String []annotations = existingAnnotationItem.split(",");
			if ( existingAnnotationItem.equals(annotationItem.getValue())
					|| ArrayUtils.indexOf(annotations, annotationItem.getValue()) !=  -1 ) {
				condition = Condition.PRESENT_SAME_VALUE;
			} else {
				condition = Condition.PRESENT_DIFFERENT_VALUE;
			}
		 } else if(existingAnnotationItem.equals(annotationItem.getValue())) {
			condition = Condition.PRESENT_SAME_VALUE;
		 } else {
			condition = Condition.PRESENT_DIFFERENT_VALUE; 
		 }
		
		switch (mergeBehaviour) {
		
		// A differing value goes through addItemToInfo, while an absent one is set directly;
		// neither call happens during simulation.
		case IF_PRESENT_IN_EXISTING_THEN_ADD:
		{
			switch(condition) {
			case PRESENT_SAME_VALUE:
				break;
			case PRESENT_DIFFERENT_VALUE:
				if(!simulate) {
					existingEntity.addItemToInfo(annotationGroup, annotationItem.getKey(), annotationItem.getValue());
				}
				break;
			case ABSENT:
				if(!simulate) {
					existingEntity.setAnnotationItem(annotationGroup, annotationItem.getKey(),annotationItem.getValue());
				}
				break;
			default:
				assert(false);
				break;
			}
			break;
		}
		case IF_PRESENT_IN_EXISTING_THEN_CONFLICT:
			// 1. If the incoming annotation item is present with a different value, throw an exception.
			// 2. If the incoming annotation item is not present in the collection, do nothing if simulating. If not, add it.
			switch(condition) {
			
			case PRESENT_SAME_VALUE:
				break;
			
			// Throws during simulation and during a real merge alike. The existing value is read
			// again from the entity for both the message and the exception's accessors.
			case PRESENT_DIFFERENT_VALUE:
					MergeConflictException e;
				 	e = new MergeConflictException(MergeConflictException.MergeConflictReason.ANNOTATION_EXISTS_CANNOT_BE_MERGED, 
					annotationItem.getKey(),
					existingEntity.getAnnotationItem(annotationGroup, annotationItem.getKey()),
					annotationItem.getValue());
					
					// In the case of annotation exists and cannot be merged conflict,
					// we redundantly provide old and new values for convenience
					e.setConflictingAnnotationName(annotationItem.getKey());
					e.setConflictingAnnotationExistingValue(
						existingEntity.getAnnotationItem(annotationGroup, annotationItem.getKey()));
						e.setConflictingAnnotationIncomingValue(annotationItem.getValue());
					throw e;
			case ABSENT:
				if(!simulate) {
					existingEntity.setAnnotationItem(annotationGroup, annotationItem.getKey(),annotationItem.getValue());
				}
				break;
			default:
				assert(false);
				break;
			}
			break;
		case IF_PRESENT_IN_EXISTING_THEN_OVERWRITE:
		{
			// 1. If incoming annotation present in the collection, overwrite the value
			// 2. If not present, nothing to overwrite. If not simulation, add the incoming annotation value to the collection.			
			switch(condition) {
			case PRESENT_SAME_VALUE:
				break;
			case PRESENT_DIFFERENT_VALUE:
			case ABSENT:
				if(!simulate) {
					existingEntity.setAnnotationItem(annotationGroup, annotationItem.getKey(),annotationItem.getValue());
				}
				break;
			default:
				assert(false);
				break;
			}
			break;
		}
		case IF_PRESENT_IN_EXISTING_THEN_RETAIN:
		{
			// 1. If incoming annotation present in the collection, retain or do nothing
			// 2. If not present, if simulating do nothing. If not simulating, add the incoming annotation item.			
			switch(condition) {
			case PRESENT_SAME_VALUE:
			case PRESENT_DIFFERENT_VALUE:
				break;
			case ABSENT:
				if(!simulate) {
					existingEntity.setAnnotationItem(annotationGroup, annotationItem.getKey(),annotationItem.getValue());
				}
				break;
			default:
				assert(false);
				break;
			}
			break;
		}
		case IF_ABSENT_IN_EXISTING_THEN_ADD:
		{
			// 1. If incoming not present, add the incoming annotation item if not simulation
			// 2. If incoming present, do nothing (whether simulating or not)		
			switch(condition) {
			case PRESENT_SAME_VALUE:
			case PRESENT_DIFFERENT_VALUE:
				break;
			case ABSENT:
				if(!simulate) {
					existingEntity.addItemToInfo(annotationGroup, annotationItem.getKey(), annotationItem.getValue());
				}
				break;
			default:
				assert(false);
				break;
			}			
			break;
		}
		// Unlike every other rule, a missing existing item is the conflict here, and it throws
		// even when simulating.
		case IF_ABSENT_IN_EXISTING_CONFLICT:
		{
			// 1. If incoming not present, Throw a MergeConflictException
			// 2. If incoming present with a different value, add it if not simulating
			switch(condition){
			case PRESENT_SAME_VALUE:
				break;
			case PRESENT_DIFFERENT_VALUE:
				if(!simulate) {
					existingEntity.addItemToInfo(annotationGroup, annotationItem.getKey(), annotationItem.getValue());
				}
				break;
			case ABSENT:
				throw new MergeConflictException(MergeConflictException.MergeConflictReason.EXPECTED_ANNOTATION_NOT_FOUND, annotationItem.getKey());				
			default:
				assert(false);
				break;
			}
			break;
		}		
		default:			
			assert(false);
			break;			
		}
	}


	/**
	 * Mutates and returns oldType with newType folded in; newType is the incoming side, matching
	 * isMergeable's argument order. When the dry run finds a conflict, it throws a
	 * RuntimeException with MERGE_EXCEPTION before any change is made.
	 */
	public IComplexType merge(
		IComplexType oldType, IComplexType newType)
	{
		DefinitionFactory def = ServicesFactory.definitionFactory;
		
		if(!isMergeable(oldType, newType)) {
			throw new RuntimeException(MERGE_EXCEPTION);
		}
		
		// Holds because isMergeable has already rejected two differing non-empty remote class
		// names.
		assert(	StringUtils.isEmpty(oldType.getRemoteClassName()) 			||
				StringUtils.isEmpty(newType.getRemoteClassName()) 	||
				 oldType.getRemoteClassName().equals(newType.getRemoteClassName()));

		for(StructuredTypeChild property : newType.getTypeChildren()) {
			if(property instanceof DataProperty || property instanceof SourceProperty) {
				
				// On a name match, the old child is removed and rebuilt with the old location but
				// the incoming name and type expression. It becomes an id property if either side
				// was IdProperty or SourceIdProperty, otherwise a plain data property, so id
				// status carries over from either side.
				if(oldType.getChildByName(((Property)property).getName()) != null) {
					Property oldProperty = (Property)oldType.getChildByName(((Property)property).getName());
					
					oldType.removeChildByName(((Property)property).getName());
					
					if( oldProperty instanceof IdProperty 			|| 
						property 	instanceof IdProperty 			||
						oldProperty instanceof SourceIdProperty			||
						property	instanceof SourceIdProperty) {
						
						oldType.addChild(def.newIdProperty(
				                                oldProperty.getLocation(),
												((Property)property).getName(),
												((Property)property).getTypeExpression()));	
					} else {						
						oldType.addChild(def.newDataProperty(
				                                oldProperty.getLocation(),
												((Property)property).getName(),
												((Property)property).getTypeExpression()));	
					}
					
				} else {
					// A property the old type lacks is added as the incoming object itself.
					oldType.addChild(property);
				}				
			}
		}
		
		// The cast assumes oldType is an IComplexEntityType whenever newType is persistent.
		// Persistence is only switched on here, never off.
		if(newType.isPersistentEntity()) {
			((IComplexEntityType)oldType).setPersistence(true);
		}
		
		// An empty incoming remote class name leaves the old one in place.
		if(!StringUtils.isEmpty(newType.getRemoteClassName())) {
			oldType.setRemoteClassName(newType.getRemoteClassName());
		}

		// The same annotation rules already passed in simulation inside isMergeable, so a conflict
		// here is not expected. If one does occur, it only trips the assertion and the merge
		// continues.
		try {
			mergeAnnotations(newType, oldType, false);
		} catch (MergeConflictException e) {
			assert(false);
			//should not reach here
		}
		
		if(oldType instanceof IComplexEntityType && newType instanceof IComplexEntityType) {
			// Filters are looked up by name in the old type. A missing name adds the new filter,
			// an unequal existing Filter is removed from the child list and replaced, and an equal
			// one is kept. A same-named child that is not a Filter keeps the new filter out.
			for(Filter newFilter : ((IComplexEntityType)newType).getFiltersFromChildList()) {
				EntityChild ec = (EntityChild) oldType.
						getChildByName(newFilter.getName());
				
				boolean isCustomDestination = false;				
	            // When ServerProperties/CustomDestinationFlag parses as true (case-insensitively),
	            // implicit filters from the new type are skipped. The flag is read from newType,
	            // so it is the same for every filter.
	            String s = newType.getInfo(
	                    "ServerProperties", //$NON-NLS-1$
	                    "CustomDestinationFlag"); //$NON-NLS-1$
	            if(!StringUtils.isEmpty(s) && Boolean.parseBoolean(s)) {
	            	isCustomDestination = true;
	            }

	        	if (isCustomDestination && newFilter.isImplicit()) {
					continue;
				}
				
				if(ec == null) {
					oldType.addChild(newFilter);
				} else if (ec instanceof Filter) {
					Filter existingFilter = (Filter)ec;					
					if(!existingFilter.equals(newFilter)){																		
						((IComplexEntityType)oldType).getChildList().remove(existingFilter);
						oldType.addChild(newFilter);
					} 
				}				
			}
		}
			
		// The returned object is oldType itself, not a copy.
		return oldType;
	}
}
