/*
 * Subclass of BaseComponent that adds no members of its own.
 */
package com.qihoo.dr.utils;

import com.qihoo.drive.BaseComponent;

public class DrAppBase extends BaseComponent {
}
