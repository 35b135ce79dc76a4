/*
 * Declares an empty class with no fields or methods.
 */
package com.telnotia.android.db.fileSemaphoreDB;

public class FileSemaphoreKV {
}
