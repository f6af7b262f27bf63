/*
 * Holds a mutable static FileProvider authority string, replaceable process-wide.
 */
package com.azhon.appupdate.util;

public final class ProviderConfig {

    public static String authority = "com.azhon.appupdate.fileProvider";

}
