/*
 * One VIP plan as parsed from an entry of the vip_list config.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.data;

public class VipItem {
    public String id;
    public String name;
    public String description;
    public double price;
    public int days;

    public boolean selected;
}
