/*
 * Drives the /getAccess endpoint through MockMvc in a full Spring context, with HttpUtils replaced
 * by a Mockito mock so no remote service is called. getAccess stubs the authorized call for
 * seeker-1's organization attributes and one readDatasetId call per dataset, then posts a request
 * naming ds-0, ds-1 and so on in order. Its stubs match literal URLs and credentials, so they must
 * equal what the application passes; an unmatched call gets null from the mock.
 */
package com.sylenix.DVPolicyEngine.api;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.sylenix.DVPolicyEngine.utils.HttpUtils;

import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class GetAccessApiControllerTest {

	@Autowired
	private MockMvc mockMvc;

	@MockBean
	private HttpUtils httpUtils;

	private ResultActions getAccess(String organization, String... datasets) throws Exception {
		when(httpUtils.sendHttpPostRequestWithOAuth("http://localhost:8089/datavaults/organization",
				"http://localhost:8089/oauth/token", "dvpolicyengine", "dvpolicyengine-secret", "client_credentials",
				"seeker-1")).thenReturn(organization);
		// For two datasets the loop gives "ds-0", "ds-1". Each stub's body {"DatasetId":"ds-i"}
		// must match the sent text exactly, as Mockito compares it with equals.
		String ids = "";
		for (int i = 0; i < datasets.length; i++) {
			when(httpUtils.sendHttpPostRequest("http://localhost:8089/policy/readDatasetId",
					"{\"DatasetId\":\"ds-" + i + "\"}")).thenReturn(datasets[i]);
			ids += (i == 0 ? "\"ds-" : ", \"ds-") + i + "\"";
		}
		return mockMvc.perform(post("/getAccess").contentType(MediaType.APPLICATION_JSON)
				.content("{\"dataseekerID\": \"seeker-1\", \"datasetIDs\": [" + ids + "]}"));
	}

	@Test
	void answersOneAccessPerDataset() throws Exception {
		// ds-0 is granted since ES is in its list. ds-1 is denied on country alone because
		// employees 250 matches. Strict comparison also checks the empty reason on the grant and
		// the leading space on the denial.
		getAccess("{\"country\": \"ES\", \"employees\": 250}",
				"{\"DatasetId\": \"ds-0\", \"Policy\": {\"country\": [\"ES\", \"PT\"]}}",
				"{\"DatasetId\": \"ds-1\", \"Policy\": {\"country\": [\"FR\"], \"employees\": 250}}")
				.andExpect(status().isOk()).andExpect(content().json("[{\"datasetID\": \"ds-0\", \"granted\": true, "
						+ "\"nonConformities\": \"\"}, {\"datasetID\": \"ds-1\", \"granted\": false, \"nonConformities\": "
						+ "\" Organization key: country value not the same as policy key: country value.\"}]", true));
	}

	@Test
	void policyThatIsNotJsonDeniesWithItsText() throws Exception {
		// Lenient comparison here leaves datasetID unchecked. A non-JSON policy answer, or a
		// Policy that is plain text, becomes the denial reason.
		getAccess("{\"country\": \"ES\"}", "Members only",
				"{\"DatasetId\": \"ds-1\", \"Policy\": \"After a signed agreement\"}")
				.andExpect(status().isOk()).andExpect(content().json("[{\"granted\": false, \"nonConformities\": "
						+ "\"Members only\"}, {\"granted\": false, \"nonConformities\": \"After a signed agreement\"}]"));
	}

	@Test
	void unreachableOrganizationAttributesGive500() throws Exception {
		// Mockito needs every argument to be a matcher once one is, hence eq. The any() matchers
		// keep this case independent of the configured URLs and credentials.
		when(httpUtils.sendHttpPostRequestWithOAuth(any(), any(), any(), any(), any(), eq("seeker-1")))
				.thenThrow(new IOException("HTTP 401"));
		mockMvc.perform(post("/getAccess").contentType(MediaType.APPLICATION_JSON)
				.content("{\"dataseekerID\": \"seeker-1\", \"datasetIDs\": []}"))
				.andExpect(status().isInternalServerError());
	}
}
