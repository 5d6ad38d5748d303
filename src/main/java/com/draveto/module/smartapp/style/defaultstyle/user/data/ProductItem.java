/*
 * One configured product; its position string is what hasProduct matches.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.data;

public class ProductItem {
    // 产品对应的位置
    public String position;
}
