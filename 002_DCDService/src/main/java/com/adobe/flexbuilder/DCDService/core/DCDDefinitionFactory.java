package com.adobe.flexbuilder.DCDService.core;

import com.adobe.flexbuilder.DCDService.core.internal.ComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.internal.ComplexViewType;

import fiber.core.api.Location;
import fiber.core.api.entity.Entity;
import fiber.core.api.view.View;
import fiber.core.impl.DefinitionFactoryImpl;

public class DCDDefinitionFactory extends DefinitionFactoryImpl {
	/**
	 * Create a new Entity
	 *
	 * @param location
	 *            the model provider for this definition
	 * @param name
	 *            the name of the item
	 * @param persistent
	 *            whether the entity is persistent
	 *            
	 * @return the Entity
	 */
	public Entity newEntity(
		Location location,
		String name,
		boolean persistent
	) {
		// Every entity created by this factory is a ComplexEntityType, so later casts to that type
		// hold for entities made here.
		return new ComplexEntityType(location, name, persistent);
	}
	
	/**
		 * Create a new Entity
		 *
		 * @param location
		 *            the model provider for this definition
		 * @param name
		 *            the name of the item
		 *            
		 * @return the Entity
		 */
		public Entity newEntity(
			Location location,
			String name
		) {
			// Entities are non-persistent by default.
			return newEntity(location, name, false);
		}

			/**
			 * Create a new persistent Entity
			 *
			 * @param location
			 *            the model provider for this definition
			 * @param name
			 *            the name of the item
			 *            
			 * @return the Entity
			 */
			public Entity newPersistentEntity(
				Location location,
				String name
			) {
				return newEntity(location, name, true);
			}
	
	public View newView(
			Location location,
			String name,
			String orderList
		)
	{
		// The orderList string is passed through unchanged to the view type.
		return new ComplexViewType(
				location,
				name,
				orderList
			);
	}
}
