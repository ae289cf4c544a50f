/*
 * Wraps a user detail result under a single result field.
 */
package com.valdetro.pcloudy.dto.access;

public class UserDetail {
	public UserDetailResult result ;
}
