/*
 * A rules title with its content given as a list of text lines.
 */
package com.qihoo.dr.pojo.JavaBean;

import java.util.List;

/**
 * 签到规则数据
 */
public class SignInRules {
    public String title;
    public List<String> content;
}
