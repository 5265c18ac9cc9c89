package com.peltavex.yige.data;

/**
 * 一格设置
 */
public class YigeSetting extends Yige {

}
