/*
 * Tests PolicyService.checkAtributesInPolicy directly, without Spring. Each test passes
 * organization attributes and a policy parsed from JSON text, then checks the grant and the denial
 * text of the returned Access.
 */
package com.sylenix.DVPolicyEngine.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.DVPolicyEngine.model.Access;
import com.sylenix.DVPolicyEngine.utils.HttpUtils;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class PolicyServiceTest {

	private final PolicyService service = new PolicyService(new HttpUtils());

	private Access check(String organization, String policy) {
		return service.checkAtributesInPolicy("ds-1", new JSONObject(organization), new JSONObject(policy));
	}

	@Test
	void grantsWhenEveryAttributeTheyShareConforms() {
		assertTrue(check("{\"country\": \"ES\"}", "{\"country\": [\"FR\", \"ES\"]}").isGranted(), "string in list");
		assertTrue(check("{\"employees\": 250}", "{\"employees\": 250}").isGranted(), "int equal");
		assertTrue(check("{\"employees\": 250}", "{\"employees\": [100, 250]}").isGranted(), "int in list");
		assertTrue(check("{\"country\": \"ES\"}", "{\"country\": []}").isGranted(), "empty list: for all");
		assertTrue(check("{\"country\": \"ES\"}", "{\"country\": [\"\"]}").isGranted(), "[\"\"]: for all");
		assertTrue(check("{\"COUNTRY\": \"ES\"}", "{\"Country\": [\"ES\"]}").isGranted(), "keys ignore case");
		assertTrue(check("{\"country\": \"ES\", \"sector\": \"health\"}", "{\"country\": [\"ES\"]}").isGranted(),
				"keys the policy lacks are ignored");
	}

	@Test
	void deniesAndNamesEachKeyThatDoesNotConform() {
		// Country against country shows that keys match ignoring case, while each side keeps its
		// own spelling in the text. sector conforms, so it is not named.
		Access access = check("{\"Country\": \"ES\", \"employees\": 250, \"sector\": \"health\"}",
				"{\"country\": [\"FR\"], \"employees\": 100, \"sector\": [\"health\"]}");

		assertFalse(access.isGranted());
		assertEquals("ds-1", access.getDatasetID());
		assertTrue(access.getNonConformities().contains("Organization key: Country value not the same as policy key: country value."));
		assertTrue(access.getNonConformities().contains("Organization key: employees value not the same as policy key: employees value."));
		assertFalse(access.getNonConformities().contains("sector"));
		// A policy key the organization lacks also denies. The leading space shows each reason is
		// written after a space, as in the controller test's denial text.
		assertEquals(" Policy key: sector not in the organization attributes.",
				check("{\"country\": \"ES\"}", "{\"country\": [\"ES\"], \"sector\": [\"health\"]}").getNonConformities());
	}
}
