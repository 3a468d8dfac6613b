/*
 * Plain public-field record of a server's name, address, connection flag and capability list.
 */
package com.renvivex.swstclient.model;

import java.util.List;

public class ServerInfo {

    public String name;
    public String address;
    public boolean connected;
    public List<String> capabilities;

}
