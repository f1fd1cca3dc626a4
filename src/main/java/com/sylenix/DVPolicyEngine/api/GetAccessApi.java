/*
 * Declares the HTTP contract for the access check: a POST to /getAccess that takes a JSON Input
 * body and returns a JSON list of Access results, one per evaluated dataset. The implementing
 * controller inherits these mapping and validation annotations, so Spring binds and validates the
 * body before the implementation runs.
 */
package com.sylenix.DVPolicyEngine.api;

import com.sylenix.DVPolicyEngine.model.Access;
import com.sylenix.DVPolicyEngine.model.Input;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.util.List;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Validated
public interface GetAccessApi {

    /**
     * A 200 carries the per-dataset results. A 500 comes back with no body when a lookup or a
     * parse fails outright.
     */
    @Operation(summary = "", description = "Get if the access is granted to a specific seeker", tags={  })
    @ApiResponses(value = { 
        @ApiResponse(responseCode = "200", description = "access requested", content = @Content(mediaType = "application/json", array = @ArraySchema(schema = @Schema(implementation = Access.class)))),
        
        @ApiResponse(responseCode = "500", description = "internal system error") })
    @RequestMapping(value = "/getAccess",
        produces = { "application/json" }, 
        consumes = { "application/json" },
        method = RequestMethod.POST)
    ResponseEntity<List<Access>> getAccessByAttributes(@Parameter(in = ParameterIn.DEFAULT, description = "", required=true, schema=@Schema()) @Valid @RequestBody Input body);

}
