// Stands in for the VPN core's server profile: the fields the app sets.
package com.github.shadowsocks.database;

public final class Profile {

    public long id;
    public String name;
    public String host;
    public int remotePort;
    public String password;
    public String method;
    public long userOrder;
}
