/*
 * Builds a tree with two roots when constructed: the data types of the active project under one
 * and the services with their operations under the other. Each node builds its own children in its
 * constructor, so the tree is a snapshot, and showing later changes to services or types needs a
 * new model. Operation and entity nodes are leaves in this view.
 */
package com.adobe.flexbuilder.dcrad.views;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.views.internal.DataTypeNodeBase;
import com.adobe.flexbuilder.dcrad.views.internal.EntityNodeBase;
import com.adobe.flexbuilder.dcrad.views.internal.OperationNodeBase;
import com.adobe.flexbuilder.dcrad.views.internal.ServiceNodeBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Model for the DataTypeCentric view. Its root children are, at indexes:
 * -------------------------------------
 * 0 the DataTypeNode holding the data types of the active project
 * 1 the ServicesNode holding a ServiceNode per service
 * -------------------------------------
 * OperationNodes represent operations in a service
 * EntityNodes represent data types and return types of Operations
 */
public class DataTypeCentricModel implements IServiceTreeModel
{	
    /**
     * Kept for createModel, which passes it to both root nodes.
     */
    private Collection<IFlexService> serviceCollection;
    
    /**
     * Holds the root children in display order; getChildren returns them as a fresh array.
     */
    private List<Object> holderList = new ArrayList<Object>();
    
    /**
     * Kept as its own field so getServiceNodes can reach the service nodes without searching
     * holderList.
     */
    ServicesNode services;

	/**
	 * 
	 * @param serviceCollection the services shown under the services node.
	 */
	public DataTypeCentricModel(Collection<IFlexService> serviceCollection)
	{
		this.serviceCollection = serviceCollection;
		this.createModel();
	}
	
	private void createModel()
	{
		//Root node 1
		DataTypeNode dataTypeNode = new DataTypeNode(this.serviceCollection);
		//Root node 2
		services = new ServicesNode(this.serviceCollection);
		holderList.add(dataTypeNode);
		holderList.add(services);
	}
	
	public Object[] getChildren()
	{
		return this.holderList.toArray();
	}
	
	/**
	 * Has one OperationNode child for each operation, in the order that getOperations returns
	 * them.
	 */
	class ServiceNode extends ServiceNodeBase
	{
		private Collection<OperationNode> operationCollection = new ArrayList<OperationNode>();
		public ServiceNode(IFlexService service)
		{
			super(service);
			this.createModel();
		}
		
		protected void createModel()
		{
			Collection<IFlexServiceOperation> opList = this.service.getOperations();
			for (IFlexServiceOperation op : opList)
			{
				OperationNode node = new OperationNode(op);
				this.operationCollection.add(node);
			}
		}
		
		public Object[] getChildren()
		{
			return this.operationCollection.toArray();
		}
				
		/**
		 * Its EntityNode gets the return type and its info only when the return type is an
		 * IComplexType. In other cases the node is created but left empty.
		 */
		class OperationNode extends OperationNodeBase implements IOperationNode
		{
			private EntityNode entity;
			
			public OperationNode(IFlexServiceOperation operation)
			{
				super(operation);
				this.createModel();
			}
			
			@Override
			protected void createModel()
			{
				this.entity = new EntityNode();
				IDataType returnEntity = this.operation.getReturnType();
				if (returnEntity instanceof IComplexType)
				{
					this.entity.setEntity((IComplexType)returnEntity);
					this.entity.setEntityInfo(this.operation.getReturnTypeInfo());
				}
			}
			public String getQualifiedName()
			{
				// Example: operation getOrders in service OrderService gives
				// 'OrderService.getOrders'.
				return ServiceNode.this.getName() + "." + this.getName();//$NON-NLS-1$				
			}

			public Object[] getChildren()
			{
				// Returning null makes operations leaves in this view.
				return null;
			}			
		}
	}

	class DataTypeNode extends DataTypeNodeBase
	{
		public DataTypeNode(Collection<IFlexService> serviceList)
		{
			this.createModel();
		}
		
		public String getName()
		{
			return Messages.getString("ServiceExplorerView.data_type");			
		}
		
		/**
		 * Entities are read once, here, from ServicesManager's types for its active project.
		 */
		protected void createModel()
		{
			ServicesManager manager = ServicesManager.getInstance();
			Collection<IComplexType> entities = manager.getAllTypes(manager.getActiveProject()).values();
			
			for (IComplexType entity : entities)
			{
				EntityNode treeEntity = new EntityNode();
				treeEntity.setEntity(entity);
				this.treeEntityList.add(treeEntity);
			}
		}

		public String getQualifiedName()
		{
			return "DataTypeNode";//$NON-NLS-1$
		}
	}
	
	class ServicesNode implements IServiceNode
	{
		private Collection<ServiceNode> serviceNodeCollection= new ArrayList<ServiceNode>();
		private Collection<IFlexService> serviceCollection;
		
		public ServicesNode (Collection<IFlexService> serviceCollection)
		{
			this.serviceCollection = serviceCollection;
			this.createModel();
		}
		
		public String getName()
		{
			return Messages.getString("DataTypeCentricModel.Services");
		}
		
		private void createModel()
		{

			for(IFlexService service : this.serviceCollection)
			{
				ServiceNode node = new ServiceNode(service);
				this.serviceNodeCollection.add(node);
			}
		}
		
		public Object[] getChildren()
		{
			return this.serviceNodeCollection.toArray();
		}
		
		public String getQualifiedName()
		{
			return "ServicesNode";
		}
	}
	
	/**
	 * getChildren always ends by returning an empty array, so entities show no properties in this
	 * view.
	 */
	class EntityNode extends EntityNodeBase implements IEntityNode
	{
		public String getQualifiedName()
		{
			return this.getName();
		}
		
		public Object[] getChildren()
		{
			if(this.entity != null)
			{
				Collection dataProperties = this.entity.getDataAndDerivedProperties();
				dataProperties.toArray();
			}
			
			return new Object[0];
		}
	}
	
	/**
	 * Returns the services node's own list, not a copy, so callers see the same ServiceNode
	 * objects that the tree shows.
	 */
	public Collection<?> getServiceNodes()
	{
		return this.services.serviceNodeCollection;
	}
}
