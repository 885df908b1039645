/*
 * Lets the user pick a country from the CountryCodes array and returns the choice as an activity
 * result; static helpers derive a default area code from the SIM country. Entries are
 * comma-separated, with the code first in CountryCodes and the ISO country second in
 * StandCountryCodes.
 */
package com.valvirex.android.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.CountryCodeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryCodeActivity extends BaseMobileActivity {

	public static final String COUNTRY_CODE_PARAM_KEY = "country_code_param_key";

	private List<Map<String, Object>> countryList;
	private CountryCodeAdapter countryAdapter;

	/**
	 * Upper-cases the SIM's ISO country and returns field 0 of the first StandCountryCodes entry
	 * whose trimmed field 1 matches; a null SIM country or no match gives default_area_code_china.
	 */
	private static String getDefaultAreaCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getSimCountryIso() == null) {
			String countryIsoCode = null;
			return countryIsoCode == null ? context.getResources().getString(
					R.string.default_area_code_china) : countryIsoCode;
		}

		String countryIso = tm.getSimCountryIso().toUpperCase();
		String[] rl = context.getResources().getStringArray(
				R.array.StandCountryCodes);
		String countryIsoCode = null;
		for (int i = 0; i < rl.length; i++) {
			String[] g = rl[i].split(",");
			if (g[1].trim().equals(countryIso.trim())) {
				countryIsoCode = g[0];
				break;
			}
		}

		return countryIsoCode == null ? context.getResources().getString(
				R.string.default_area_code_china) : countryIsoCode;
	}

	/**
	 * Returns field 1, untrimmed, of the first CountryCodes entry whose trimmed code equals the
	 * default code, or null when none does.
	 */
	public static String getCountryName(Context context) {
		String cc = getDefaultAreaCode(context);
		String[] rl = context.getResources().getStringArray(
				R.array.CountryCodes);
		for (int i = 0; i < rl.length; i++) {
			String[] g = rl[i].split(",");
			if (g[0].trim().equals(cc)) {
				return g[1];
			}
		}
		return null;
	}

	/**
	 * Returns the matching entry's code field untrimmed, or null when the default code is not in
	 * CountryCodes.
	 */
	public static String getCountryCode(Context context) {
		String cc = getDefaultAreaCode(context);
		String[] rl = context.getResources().getStringArray(
				R.array.CountryCodes);
		for (int i = 0; i < rl.length; i++) {
			String[] g = rl[i].split(",");
			if (g[0].trim().equals(cc)) {
				return g[0];
			}
		}

		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.country_code_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_blue_back);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			enableHomeButton(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		countryList = buildCountryList();
		countryAdapter = new CountryCodeAdapter(this, countryList);

		ListView listView = (ListView) findViewById(R.id.country_code_list);
		listView.setAdapter(countryAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (position >= 0) {
					Intent intent = new Intent(CountryCodeActivity.this, RegisterActivity.class);
					// The result carries the row's country name, not its code, under
					// COUNTRY_CODE_PARAM_KEY.
					intent.putExtra(COUNTRY_CODE_PARAM_KEY, (String) countryList.get(position).get("country"));
					CountryCodeActivity.this.setResult(RESULT_OK, intent);
					CountryCodeActivity.this.finish();
				}
			}
		});
	}

	/**
	 * One map per entry in array order, with "country" from field 1 and "code" from field 0, so
	 * each list position matches its array index.
	 */
	private List<Map<String, Object>> buildCountryList() {
		List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		String[] str = getResources().getStringArray(R.array.CountryCodes);
		for (int i = 0; i < str.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			String[] info = str[i].split(",");
			map.put("country", info[1]);
			map.put("code", info[0]);
			mList.add(map);
		}
		return mList;
	}
}
