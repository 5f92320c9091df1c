package com.qihoo.dr.pojo;

/**
 * One entry of the camera's AP list (APList). Nothing reads its fields yet.
 */
public class AP3 {
}
