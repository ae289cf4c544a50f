/*
 * Credit deduction result: a status string, paid and power status codes, minute balances and error
 * text.
 */
package com.valdetro.pcloudy.dto.access;

public class CreditDeductResponseResultDTO 
{
	public String stat;
	public int paid_stat;
	public int power_stat;
	public int MinuteBalance;
	public int DeductedBalance;
	public String error;
}
