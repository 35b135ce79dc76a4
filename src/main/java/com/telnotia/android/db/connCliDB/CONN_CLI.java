/*
 * Plain holder for one client record, with its address, public key, first and last connect
 * timestamps, and status and verification flags, all public and mutable; the no-argument
 * constructor leaves every field null.
 */
package com.telnotia.android.db.connCliDB;

public class CONN_CLI {
    public String ip;
    public String pubk;
    public Long last_ts;
    public Long first_ts;
    public String is_online;
    public String is_verified;

    public CONN_CLI(String ip, String pubk,Long last_ts,Long first_ts,String is_online,String is_verified) {
        this.ip = ip;
        this.pubk = pubk;
        this.last_ts = last_ts;
        this.first_ts = first_ts;
        this.is_online = is_online;
        this.is_verified = is_verified;
    }
    public CONN_CLI() {
    }
}
