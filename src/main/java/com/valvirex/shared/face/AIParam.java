package com.valvirex.shared.face;

public class AIParam {
}
