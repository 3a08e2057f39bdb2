package com.meldetor.commerce.android.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.twotoasters.android.hoot.HootGlobalDeserializer;

/**
 * Turns a JSON response body into the request's expected type with Jackson, through the
 * {@code @JsonProperty} names of the response classes; unknown fields are ignored.
 */
public class JacksonHootGlobalStringDeserializer extends HootGlobalDeserializer {

	private final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	@Override
	public <T> T deserialize(String string, Class<T> clazz) throws Exception {
		return mapper.readValue(string, clazz);
	}
}
