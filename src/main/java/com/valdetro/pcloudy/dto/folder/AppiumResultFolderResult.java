/*
 * Folder string and error text of a result-folder reply.
 */
package com.valdetro.pcloudy.dto.folder;

public class AppiumResultFolderResult {
	public String folder ;
	public String error ;
	public AppiumResultFolderResult()
	{}
}
