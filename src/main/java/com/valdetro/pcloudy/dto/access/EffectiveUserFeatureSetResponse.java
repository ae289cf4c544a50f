/*
 * Reply wrapper whose result holds either the service's error or the user's effective feature set.
 */
package com.valdetro.pcloudy.dto.access;

public class EffectiveUserFeatureSetResponse {
	public EffectiveUserFeatureSetResult result;

	public class EffectiveUserFeatureSetResult {
		public String error;
		public EffectiveUserFeatureSetDto effective_user_featureset;
	}
}
