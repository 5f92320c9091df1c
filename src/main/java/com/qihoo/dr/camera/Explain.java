/*
 * Plain mutable holder of a title and description, with a readable toString.
 */
package com.qihoo.dr.camera;

public class Explain {
	public String title;
	public String desc;

	@Override
	public String toString() {
		return "Explain{" +
				"title='" + title + '\'' +
				", desc='" + desc + '\'' +
				'}';
	}
}
