/*
 * Holds the answer for one dataset: its ID, whether the data seeker may access it and, as text,
 * why not. Jackson reads and writes each field under the JSON name on its annotation, and all
 * three start null until set. The controller tests show a granted answer carrying an empty
 * nonConformities string rather than null. Only datasetID has a fluent setter, which returns this
 * so calls can be chained.
 */
package com.sylenix.DVPolicyEngine.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.validation.annotation.Validated;

@Schema(description = "Whether the access to a dataset is granted")
@Validated
public class Access {

    @JsonProperty("datasetID")
    private String datasetID = null;

    @JsonProperty("granted")
    private Boolean granted = null;

    @JsonProperty("nonConformities")
    private String nonConformities = null;

    public Access datasetID(String datasetID) {
        this.datasetID = datasetID;
        return this;
    }

    @Schema(description = "ID of the dataset")
    public String getDatasetID() {
        return datasetID;
    }

    public void setDatasetID(String datasetID) {
        this.datasetID = datasetID;
    }

    @Schema(description = "true if the data seeker may access the dataset")
    public Boolean isGranted() {
        return granted;
    }

    public void setGranted(Boolean granted) {
        this.granted = granted;
    }

    @Schema(description = "Why the access is not granted")
    public String getNonConformities() {
        return nonConformities;
    }

    public void setNonConformities(String nonConformities) {
        this.nonConformities = nonConformities;
    }
}
