package com.jalrovik.net.bean;

import java.io.Serializable;

/**
 * The netTestServer entry of the server config. Nothing reads its fields.
 */
public class NetTestServerBean implements Serializable {
}
