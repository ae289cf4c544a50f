/*
 * Holds a file-list response whose result carries a token, a code, an error text and an array of
 * PDriveFileDTO entries.
 */
package com.valdetro.pcloudy.dto.manualFilesList;

import com.valdetro.pcloudy.dto.file.PDriveFileDTO;

public class ManualFilesList {

	public ManualFilesListResult result;

	public class ManualFilesListResult {
		public String token;
		public String code;
		public PDriveFileDTO[] res;
		public String error;
	}

}
