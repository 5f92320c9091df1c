/*
 * Empty class with no state; an instance carries meaning only by its type.
 */
package com.qihoo.dr.appmodel.iotlogin;

public class IOTLoginOKEvent {
}
