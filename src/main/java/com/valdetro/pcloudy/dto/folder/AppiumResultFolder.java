/*
 * Wraps a result that holds a folder string and an error.
 */
package com.valdetro.pcloudy.dto.folder;

public class AppiumResultFolder {
	public AppiumResultFolderResult result ;
	public AppiumResultFolder()
	{}
}
