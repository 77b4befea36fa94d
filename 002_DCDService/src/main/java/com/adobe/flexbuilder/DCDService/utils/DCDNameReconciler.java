package com.adobe.flexbuilder.DCDService.utils;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.NameValidationUtils;
import com.adobe.flexbuilder.axis2.utils.DCDServiceKeywordAnalyzer;

import java.util.List;

public final class DCDNameReconciler {
	

	/**
	 * Single shared instance; the private constructor prevents others.
	 */
	private static final DCDNameReconciler INSTANCE = new DCDNameReconciler(); 
	
	// keyword analyzer
	private static final DCDServiceKeywordAnalyzer IDENTIFIER_ANALYZER =
		new DCDServiceKeywordAnalyzer();
	
	// appended to operation names that are keywords
	private static final String KEYWORD_PREFIX = "_method";
	
	private static final String SPECIAL_CHARACTER_PREFIX = "_"; 
	
	
	private DCDNameReconciler(){
	}
	
	
	
	public static DCDNameReconciler instance(){
		return INSTANCE;
	}
	
	
	/**
	 * Renames every operation whose name fails validation; a null service or operation list leaves
	 * nothing to do.
	 */
	public void reconcileFunctionNames(IFlexService newService){
		
		if(newService == null){
			return;
		}
		
		List<IFlexServiceOperation> operations = newService.getOperations();
		
		if(operations == null){
			return;
		}
		
		
		for(IFlexServiceOperation operation : operations)
		{
			if(!NameValidationUtils.validateOperationName(operation.getName())){
				
				String oldName = operation.getName();
				String newName = constructNewName(newService, oldName);
				
				//set the oldname so that serialization can take this too into account.
				operation.setRemoteName(oldName);
				
				// The service is told of the rename before the operation itself takes the new
				// name.
				newService.operationNameChanged(oldName, newName);
				operation.setName(newName);
			}
			
		}
		
	}
	
	
	/**
	 * Assumes a non-empty name; an empty name that is not a keyword fails on the first character.
	 */
	private String constructNewName(IFlexService newService, String existingName){
		
		
		String finalString = null;
		
        if (!IDENTIFIER_ANALYZER.isKeyword(existingName)){
        	      	
			// Every character that cannot appear in an identifier becomes an underscore, so
			// "get-list" becomes "get_list" and the length is unchanged.
			StringBuilder stringBuilder = new StringBuilder(existingName.length()); 
			
			// handling first letter logic
			stringBuilder.append(IDENTIFIER_ANALYZER
				.isValidIdentiferStart(existingName.charAt(0)) ? 
					existingName.charAt(0)
				:
					SPECIAL_CHARACTER_PREFIX);
			
			
			for(int i = 1; i<existingName.length(); ++i){
				stringBuilder.append(IDENTIFIER_ANALYZER.isValidIdentifierPart(existingName.charAt(i))?
						existingName.charAt(i) : SPECIAL_CHARACTER_PREFIX);
			}
			
			finalString = stringBuilder.toString();  
        
		}
		else{
			//if the name of the operation is a keyword then append the keyword suffix. 
			finalString = new StringBuilder(String.valueOf(existingName)).append(KEYWORD_PREFIX).toString();
		}
       
		
        //check if this changed function name is a method that is already present on the newService
		//if another method is present then we need to append uniquifying characters. 
		boolean uniqueNameFound = false;
		
		// Loops until no operation on the service already holds the candidate name, so a renamed
		// operation never collides with an existing one.
		while (!uniqueNameFound){
			
			IFlexServiceOperation operation = newService.getOperationByName(finalString);
			
			if (operation != null){
				
				// name is taken, try the next numbered variant
				finalString = constructUniqueString(finalString);
					
			}
			else{
				uniqueNameFound = true;
			}
			
		}
		
		
		return finalString;
		
	}
	
	
	private String constructUniqueString(String underscoredString){
    	
    	int lastNumberIndex = underscoredString.lastIndexOf("_"); 
    	
    
    	if (lastNumberIndex == -1) {
    		
    		return new StringBuilder(underscoredString).append("_").append(1).toString();
    	}
    	else if (lastNumberIndex+1 == underscoredString.length()){
    		
    		//no digit after the trailing underscore, just append 1
    		return new StringBuilder(underscoredString).append(1).toString();
    	}
    	else{
    		   
    		String strIndex = underscoredString.substring(lastNumberIndex+1);
    		
        	// Replaces the trailing run after the last underscore with that number plus one, e.g.
        	// "get_list_2" becomes "get_list_3"; a non-numeric tail gets "_1" appended instead, so
        	// "get_list" becomes "get_list_1".
        	try{
        		
        		int currNum = Integer.parseInt(strIndex);
        		
        		return new StringBuilder(underscoredString.substring(0, lastNumberIndex+1)).append((currNum+1)).toString();
        	}
        	catch(NumberFormatException ex){
        		
        		return new StringBuilder(underscoredString).append("_").append(1).toString();
        	}
    		
        	
    	}
    	
    }
	
}
