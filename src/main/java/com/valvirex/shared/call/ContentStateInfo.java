package com.valvirex.shared.call;

public class ContentStateInfo {
}
