package com.adobe.flexbuilder.DCDService.core;

import fiber.core.api.view.View;

/**
 * This class represents a view of an Entity. A view is what is acually displayed on the grid. For instance, take a
 * service which has three functions, getAuthors, getAuthors(from, total) and getAuthorsByName(name, publisher). Among
 * these getAuthors(from, total) is the paging function that provides paged data to the grid.In this case the view type
 * will have Author fields and information on the paging function.
 */
public interface IComplexViewType extends View, IComplexType
{

}
