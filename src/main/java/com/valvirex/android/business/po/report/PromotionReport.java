package com.valvirex.android.business.po.report;

public class PromotionReport {
}
