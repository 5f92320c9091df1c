/*
 * Wraps the list of strings returned for an image request.
 */
package com.qihoo.dr.pojo.etc;

import java.util.List;

public class GetImageResult {
    public List<String> result;
}
