package com.valdetro.pcloudy.dto.access;

/**
 * The features in force for the signed-in user.
 */
public class EffectiveUserFeatureSetDto {
	public int Certifaya_Session_Count;
}
