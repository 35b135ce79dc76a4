/*
 * Declares an empty class with no fields or methods.
 */
package com.telnotia.android.db.netUtilDB;

public class NetUtilKV {
}
