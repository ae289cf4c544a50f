/*
 * Reply wrapper whose result carries an error or a file name.
 */
package com.valdetro.pcloudy.dto.file;

public class RenameFileDTO {
	public RenameFileResultDTO result;

	public class RenameFileResultDTO {
		public String error;
		public String filename;
	}
}
