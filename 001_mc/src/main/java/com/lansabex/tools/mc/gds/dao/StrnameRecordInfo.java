/*
 * Marker subclass of GDSRecordInfo with no added members.
 */
package com.lansabex.tools.mc.gds.dao;

public class StrnameRecordInfo extends GDSRecordInfo {

}
