package com.dordenix.arc.bean;

/**
 * <p><b>类名：</b>Proguard</p> 
 */
public interface Proguard {
}
