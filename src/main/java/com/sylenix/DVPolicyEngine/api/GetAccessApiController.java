/*
 * Serves the access check. It reads the data seeker's organization attributes once, then fetches
 * each requested dataset's policy and has PolicyService compare the attributes against it. Results
 * are collected in request order and returned in one list with 200. A failure in the attribute
 * lookup, in parsing the attributes or in iterating the dataset IDs ends the request with a bare
 * 500. A failure for a single dataset only marks that dataset as denied.
 */
package com.sylenix.DVPolicyEngine.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylenix.DVPolicyEngine.model.Access;
import com.sylenix.DVPolicyEngine.model.Input;
import com.sylenix.DVPolicyEngine.service.PolicyService;

import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GetAccessApiController implements GetAccessApi {

	private static final Logger log = LoggerFactory.getLogger(GetAccessApiController.class);
	
    private final ObjectMapper objectMapper;

    private final HttpServletRequest request;

    @Autowired
    private PolicyService policyService;

    @Autowired
    public GetAccessApiController(ObjectMapper objectMapper, HttpServletRequest request) {
        this.objectMapper = objectMapper;
        this.request = request;
    }

    @Override
    public ResponseEntity<List<Access>> getAccessByAttributes(@Parameter(in = ParameterIn.DEFAULT, description = "", required=true, schema=@Schema()) @Valid @RequestBody Input body)
    {

    	String dataSeekerID="";
    	String organizationAttributesAsString="";
    	List<String> datasetIDList=null;
    	
    	try {
    		dataSeekerID=body.getDataseekerID();
    		// PolicyService returns an empty string when the remote call fails, so the error
    		// surfaces below when the JSONObject constructor rejects it and the request ends with
    		// 500.
    		organizationAttributesAsString=policyService.getDataSeekersOrganizationPolicy(dataSeekerID);
    		
    		System.out.println("organizationAttributesAsString:"+organizationAttributesAsString);
    		datasetIDList=body.getDatasetIDs();
    	}
    	catch (Exception e) {
            return new ResponseEntity<List<Access>>(HttpStatus.INTERNAL_SERVER_ERROR);
        }

    	JSONObject organizationAttributesJson=null;
    	JSONObject accessPolicyAsJSON=null;
    	
    	List<Access> listAccess=new ArrayList<>();
    	
    	try {
        	organizationAttributesJson = new JSONObject(organizationAttributesAsString);

        	// A null dataset ID list throws here, and the outer handler turns it into a 500.
        	for (String datasetID:datasetIDList)
        	{
	        	String accessPolicyasString=policyService.getDatasetPolicy(datasetID); 
	        	// Per-dataset errors are caught inside the loop, so one unparsable policy does not
	        	// discard the results already gathered for other datasets.
	        	try {
		        	accessPolicyAsJSON = new JSONObject(accessPolicyasString);
		
		        	System.out.println("accessPolicyasString:"+accessPolicyasString);
		        	Access access=policyService.checkAtributesInPolicy(datasetID, organizationAttributesJson, accessPolicyAsJSON);
		        	if (access!=null)
		        		listAccess.add(access);
	        	}
	        	catch (Exception e) {
	        		//The policy could not be parsed or checked: access denied, the policy text is reported
	        		Access access=new Access();
	        		// Example: a policy stored as plain text rather than a JSON object makes the
	        		// parse above throw. The dataset is denied, and the raw text (or an empty
	        		// string if the fetch failed) becomes the non-conformity message.
	        		access.datasetID(datasetID);
	        		access.setGranted(false);
	        		access.setNonConformities(accessPolicyasString);
	        		listAccess.add(access);
	        	}
        	}
    	}
    	catch (Exception e) {
            return new ResponseEntity<List<Access>>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    	
    	return new ResponseEntity<List<Access>>(listAccess, HttpStatus.OK);
    }

}
