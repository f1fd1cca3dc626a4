package com.sylenix.DVPolicyEngine.service;

import com.sylenix.DVPolicyEngine.model.Access;
import com.sylenix.DVPolicyEngine.utils.HttpUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class PolicyService {

	@Value("${datavaults.api.url}")
	private String datavaultsUrl = "";

	@Value("${datavaults.auth.server.url}")
	private String authServerUrl = "";

	@Value("${datavaults.auth.client.id}")
	private String authClientId = "";

	@Value("${datavaults.auth.client.secret}")
	private String authClientSecret = "";

	@Value("${datavaults.auth.grant.type}")
	private String authGrantType = "";

	@Value("${datavaults.policy.api.url}")
	private String policyApiUrl = "";

	private static final Logger log = LoggerFactory.getLogger(PolicyService.class);

	private final HttpUtils httpUtils;

	public PolicyService(HttpUtils httpUtils) throws IllegalArgumentException {
		if (httpUtils == null)
			throw new IllegalArgumentException("The HttpUtils cannot be null.");

		this.httpUtils = httpUtils;
	}

	public String getDataSeekersOrganizationPolicy(String dataSeekerId) {
		String organizationAttributesAsString = "";
		try {
			// request the organization attributes of the data seeker through an OAuth-authenticated call
			organizationAttributesAsString = httpUtils.sendHttpPostRequestWithOAuth(datavaultsUrl, authServerUrl,
					authClientId, authClientSecret, authGrantType, dataSeekerId);

		} catch (Exception e) {
			return "";
		}
		return organizationAttributesAsString;
	}

	public String getDatasetPolicy(String datasetID) {
		String accessPolicyAsString = "";
		try {
			String jsondata="{\"DatasetId\":"+JSONObject.quote(String.valueOf(datasetID))+"}";
			
			String datasetInformationAsString = httpUtils.sendHttpPostRequest(policyApiUrl, jsondata);
			
			//Now, we extract the dataset access policy as string....
			JSONObject datasetInformationAsJSON = new JSONObject();
			
			try {

				datasetInformationAsJSON = new JSONObject(datasetInformationAsString);
				
				JSONObject policy=datasetInformationAsJSON.getJSONObject("Policy");
				accessPolicyAsString=policy.toString();
				
				
			}
			catch (Exception e)
			{
				//The policy is not in JSON format. Return the policy as string (or the whole answer, if it holds no policy).
				accessPolicyAsString=datasetInformationAsJSON.optString("Policy", datasetInformationAsString);
			}

		} catch (Exception e) {
			return "";
		}
		return accessPolicyAsString;
	}

	public Access checkAtributesInPolicy(String datasetID, JSONObject organizationAttributesJson, JSONObject accessPolicyAsJSON) {
		
		Access access=new Access();
		
		//Check first the organizationAttributesJson -> if a parameter=value is not similar to the accestPolicyJson -> not authorized.
		//Otherwise, it is authorized.
		
		Iterator<String> orgKeys=null;
		Iterator<String> policyKeys=null;
		
		try {
			orgKeys=organizationAttributesJson.keys();
			
			System.out.println(organizationAttributesJson.toString());
		}
		catch (Exception e)
		{
			System.out.println("Error");
		}

		try {


			System.out.println(accessPolicyAsJSON.toString());

		}
		catch (Exception e)
		{
			System.out.println("Error");
		}
		
	      boolean result=false;
	      boolean bFind=false; //indicate that the keyword appears in the Policy
	      String orgKey="";
	      String policyKey="";
	      String sNonConformities="";
	      
	      while(orgKeys.hasNext()) {
	          orgKey=orgKeys.next();
	          result=false;
	          bFind=false;
	          
	          String lowerOrgKey = orgKey.toLowerCase();       	         	                
	          
	          policyKeys=accessPolicyAsJSON.keys();

	    	  while (policyKeys.hasNext())
	    	  {
	    		  policyKey=policyKeys.next();

	              String lowerPolicyKey = policyKey.toLowerCase();

	              if(lowerOrgKey.equals(lowerPolicyKey)) 
    	          {
    	        	  //Compare the values of this attribute in the organization and in the policy
	            	  result=checkParameter(orgKey,policyKey,organizationAttributesJson,accessPolicyAsJSON); 
   	              	  bFind=true;
  	        	      break;
    	          }    	          
	    	  }
	    	  
   	          if (result==false && bFind==true)
   	        	  sNonConformities+=" Organization key: "+orgKey+" value not the same as policy key: "+policyKey+" value.";
	    	  

	    }
	      
	      //A policy key that the organization attributes lack does not conform either
	      for (String pKey : accessPolicyAsJSON.keySet())
	    	  if (organizationAttributesJson.keySet().stream().noneMatch(orgKeyName -> orgKeyName.toLowerCase().equals(pKey.toLowerCase())))
	    		  sNonConformities+=" Policy key: "+pKey+" not in the organization attributes.";
	      
	      access.setDatasetID(datasetID);
	      	      
	      if (sNonConformities.equals(""))
	    	  access.setGranted(true);
	      else
	    	  access.setGranted(false);
	      
	      //Non conformity
	      access.setNonConformities(sNonConformities);
	      
	      return access;
	}
	
	public boolean checkParameter(String parameterOrg, String parameterPolicy, JSONObject organizationAttributesJson, JSONObject accessPolicyAsJSON)
	{
		//check if for the parameterPolicy, the value obtained in the organizattionaAttributesJSON is in the list.
		boolean result=false;
		String sOrgValue="";
		int iOrgValue=-1;
		boolean bOrgIsString=false;
		
		//Get the value of the organization attributes...
		try {
			sOrgValue=organizationAttributesJson.getString(parameterOrg);
			bOrgIsString=true;
		}
		catch (Exception e) {
			//This attribute is int...
			iOrgValue=organizationAttributesJson.getInt(parameterOrg);
		}
		
		JSONArray jArray;
     	try {
     		jArray= accessPolicyAsJSON.getJSONArray(parameterPolicy);

     		if (jArray.length()==0 || (jArray.length()==1 && jArray.get(0).equals("")))
    			//If the JSONarray is empty or only holds "" -> true (FOR ALL)!
    		{
    		    result=true;
    		}
     		else
     		{
     			//check if the keyvalue is inside the JSONarray list.
     			String orgValue = bOrgIsString ? sOrgValue : String.valueOf(iOrgValue);
     			for (int i=0; i<jArray.length(); i++)
     			{
     				if (orgValue.equals(String.valueOf(jArray.get(i))))
     				{
     					result=true;
     					break;
     				}
     			}
     		}

	     	    		     	    		  
     	}
		catch (Exception e) {
			//The value is not a JSONArray: a single string, or else an int
			if (bOrgIsString ? sOrgValue.equals(accessPolicyAsJSON.get(parameterPolicy)) : accessPolicyAsJSON.getInt(parameterPolicy)==iOrgValue)
				result=true;
		}

		return result;
	}
}
