/*
 * A user's account details (name, email, phone, uid, admin marker, plan, minute balance, enabled
 * plans) plus code, token and error.
 */
package com.valdetro.pcloudy.dto.access;

public class UserDetailResult {

	public int code;
	public String token;
	public String error;
	public String Name;
	public String Email;
	public String Phone;
	public int uid;
	public int IsAdmin;
	public String Plan;
	public int MinuteBalance;
	public String PlansEnabled;
	
}
