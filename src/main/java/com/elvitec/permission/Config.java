/*
 * Holds one shared static limit, which starts at zero.
 */
package com.elvitec.permission;

public class Config {

    public static int limit;

}
