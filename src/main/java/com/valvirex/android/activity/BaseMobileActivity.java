package com.valvirex.android.activity;

import com.valvirex.android.activity.base.BaseActivity;

public class BaseMobileActivity extends BaseActivity {
}
