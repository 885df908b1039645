package com.valvirex.shared.call;

public class UriPrivilege {
}
