/*
 * Reads the JSON files unpacked into the contact folder on external storage and saves them through
 * DatabaseAccessor. insertContactDataToDB sorts the listing so the head file comes first. It takes
 * the version from that file and stores it with related values in SharedPreferences, then passes
 * the version to each later save of member, department and group data. The outcome reaches the
 * callback from onPostExecute, or as false from onCancelled.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.log.L;
import android.os.AsyncTask;
import android.os.Environment;

import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.rest.TypeDefine;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.Head;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Insert the data of contact to DB
 */

public class InsertContactDataToDB extends AsyncTask<DatabaseAccessor, Void, Boolean> {


    private static final String TAG = InsertContactDataToDB.class.getSimpleName();
    private HotFixUtils.HotFixTaskCallback callback;
    private Context mcxt;
    /**
     * Prefixes the preference keys so each user keeps separate values.
     */
    private long userId;

    public InsertContactDataToDB(HotFixUtils.HotFixTaskCallback callback, Context pcxt, long userId) {
        this.callback = callback;
        this.mcxt = pcxt;
        this.userId = userId;

    }

    @Override
    protected Boolean doInBackground(DatabaseAccessor... dbAccessor) {
        return insertContactDataToDB(dbAccessor[0]);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        callback.onFinish(result);
    }


    @Override
    protected void onCancelled() {
        L.e(TAG, "on canceled");
        super.onCancelled();
        callback.onFinish(false);

    }

    private Boolean insertContactDataToDB(DatabaseAccessor dbAccessor) {
        try {
            File parent = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/contact");
            FileReader reader = null;
            Gson gson = new Gson();
            // Stays -1 when no head file is present, and every save then receives -1.
            int version = -1;
            File[] filesAffairs = parent.listFiles();
            // listFiles returns null when the folder is missing or unreadable, which reports
            // false.
            if (filesAffairs == null) {
                return false;
            }
            // The head file carries the version that the other files are saved with, so it is read
            // first, whatever order the directory lists the files in.
            Arrays.sort(filesAffairs, (a, b) -> Boolean.compare(!a.getName().contains("head"), !b.getName().contains("head")));
            for (File zipFile : filesAffairs) {
                // Branches are tested in this order and the first substring match wins; names
                // matching none are skipped.
                if (zipFile.getName().contains("depMembers")) {//insert to depMembers
                    File file1 = new File(parent + "/" + zipFile.getName());
                    reader = new FileReader(file1);
                    ArrayList departmentMembers = gson.fromJson(reader, TypeDefine.TYPE_DEPARTMENT_MEMBER_LIST.getType());
                    dbAccessor.saveOrUpdataContactMember(null, departmentMembers, version);
                } else if (zipFile.getName().contains("groupMembers")) {//insert to groupMembers
                    File file1 = new File(parent + "/" + zipFile.getName());
                    reader = new FileReader(file1);
                    ArrayList groupMembers = gson.fromJson(reader, TypeDefine.TYPE_GROUP_MEMBER_LIST.getType());
                    dbAccessor.saveOrUpdataContactMember(groupMembers, null, version);
                } else if (zipFile.getName().contains("departments")) {//insert to departments and groups
                    File file1 = new File(parent + "/" + zipFile.getName());
                    reader = new FileReader(file1);
                    AllDepartments allDepartments = gson.fromJson(reader, AllDepartments.class);
                    dbAccessor.saveOrUpdateDepartmentData(allDepartments.getDepartments(), version);
                    dbAccessor.saveOrUpdateGroupDepartData(allDepartments.getGroups(), version);
                } else if (zipFile.getName().contains("head")) {//parse the config
                    // Opens head.json by fixed name whatever the matched file is called, so a file
                    // named like head2.json still leads to reading head.json.
                    File file1 = new File(parent + "/head.json");
                    reader = new FileReader(file1);
                    Head head = gson.fromJson(reader, Head.class);
                    version = head.getVersion();
                    //保存版本信息
                    SharedPreferences preferences = mcxt.getSharedPreferences("contactstate", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // For userId 42 the keys are "42_version", "42rule_version" and
                    // "42enterpriseId"; all three are written by the single commit below, which
                    // saves synchronously.
                    editor.putInt(userId + "_version", head.getVersion());
                    editor.putInt(userId + "rule_version", head.getRuleVersion());
                    editor.putString(userId + "enterpriseId", head.getEnterpriseId()).commit();
                }
            }
            return true;
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        }

        return false;
    }
}
