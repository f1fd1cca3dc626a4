/*
 * Request body of an access check: one data seeker and the dataset IDs asked for. With no setters,
 * Jackson fills the private fields through their annotations, and a field missing from the JSON
 * stays null.
 */
package com.sylenix.DVPolicyEngine.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import org.springframework.validation.annotation.Validated;

@Schema(description = "The data seeker and the datasets whose access is asked for")
@Validated
public class Input {

    @JsonProperty("dataseekerID")
    private String dataseekerID = null;

    @JsonProperty("datasetIDs")
    private List<String> datasetIDs = null;

    @Schema(description = "ID of the data seeker")
    public String getDataseekerID() {
        return dataseekerID;
    }

    @Schema(description = "IDs of the datasets")
    public List<String> getDatasetIDs() {
        return datasetIDs;
    }
}
