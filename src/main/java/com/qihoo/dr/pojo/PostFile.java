/*
 * Pairs a File with a separate name string; both public fields start as null.
 */
package com.qihoo.dr.pojo;

import java.io.File;

public class PostFile {
	public String fileName;
	public File file;
}
