/*
 * Default for the conn_cli_interval setting: 30*1000 = 30,000 ms, or 30 seconds.
 */
package com.telnotia.android.db.connCliDB;

public class ConnCliConst {
    public static long CONN_CLI_INTERVAL_DEFAULT = 30*1000;//milliseconds
}
