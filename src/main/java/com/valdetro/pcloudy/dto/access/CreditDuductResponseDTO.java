/*
 * Wraps a credit deduction result under a single result field.
 */
package com.valdetro.pcloudy.dto.access;

public class CreditDuductResponseDTO 
{
	public CreditDeductResponseResultDTO result ;
}
