/*
 * Loads the unzipped contact files from the contact directory into the database as an RxJava step,
 * using the same file matching and head-first order as SaveContactFunction.saveDataToDB. Once
 * every file is saved, the incoming Boolean is passed on unchanged. A directory that cannot be
 * listed gives false, and read or parse failures are thrown into the stream as errors.
 */
package com.valvirex.android.db.contact;

import com.valvirex.android.file.FileManager2;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.rest.TypeDefine;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.Head;
import com.valvirex.android.preferences.ContactStatePreference;
import com.google.gson.Gson;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 保存文件到db
 */
public class SaveContactToDbFun implements Function<Boolean, Boolean> {


    private DatabaseAccessor mDBA;
    /**
     * Selects whose version, rule version and enterprise id the head file updates.
     */
    private long userId;

    public SaveContactToDbFun(DatabaseAccessor databaseAccessor, long userId) {
        this.mDBA = databaseAccessor;
        this.userId = userId;
    }


    @Override
    public Boolean apply(Boolean aBoolean) throws Exception {
        File file = FileManager2.getInstance().getContactDir();
        Gson gson = new Gson();
        File[] childFiles = file.listFiles();
        // Remains -1 until the head file is read; without a head file every file is saved with -1.
        Integer version = -1;
        // listFiles gives null when the directory is missing or is not a directory; nothing is
        // saved then.
        if (childFiles == null) return false;
        // The head file is read first, whatever order the directory lists the files in, so every
        // other file is saved with its version.
        Arrays.sort(childFiles, (a, b) -> Boolean.compare(!a.getName().contains("head"), !b.getName().contains("head")));
        // Names match by substring in the order depMembers, groupMembers, departments, head, and a
        // name containing none of these is skipped. For example, files listed as departments.json,
        // head.json sort to head.json, departments.json, and the stable sort keeps the rest in
        // listed order.
        for (File childFile : childFiles) {
            //保存部门和部门下联系人的文件
            if (childFile.getName().contains("depMembers")) {
                File newFile = new File(file + "/" + childFile.getName());
                ArrayList departmentMemberList;
                try (FileReader reader = new FileReader(newFile)) {
                    departmentMemberList = (ArrayList) gson.fromJson(reader,
                            TypeDefine.TYPE_DEPARTMENT_MEMBER_LIST.getType());
                }
                // Department members go in the second argument and group members in the first,
                // with null for the other.
                mDBA.saveOrUpdataContactMember(null, departmentMemberList, version);
            } else if (childFile.getName().contains("groupMembers")) {
                //保存联系组和联系组成员文件
                File newFile = new File(file + "/" + childFile.getName());
                ArrayList groupMemberList;
                try (FileReader reader = new FileReader(newFile)) {
                    groupMemberList = (ArrayList) gson.fromJson(reader,
                            TypeDefine.TYPE_GROUP_MEMBER_LIST.getType());
                }
                mDBA.saveOrUpdataContactMember(groupMemberList, null, version);
            } else if (childFile.getName().contains("departments")) {
                //保存部门和联系组的文件
                File newFile = new File(file + "/" + childFile.getName());
                AllDepartments allDepartments;
                try (FileReader reader = new FileReader(newFile)) {
                    allDepartments = gson.fromJson(reader, AllDepartments.class);
                }
                mDBA.saveOrUpdateDepartmentData(allDepartments.getDepartments(), version);
                mDBA.saveOrUpdateGroupDepartData(allDepartments.getGroups(), version);
            } else if (childFile.getName().contains("head")) {
                //保存头信息文件
                File newFile = new File(file + "/head.json");
                // head.json is read by its fixed name, whatever name matched head.
                Head head;
                try (FileReader reader = new FileReader(newFile)) {
                    head = gson.fromJson(reader, Head.class);
                }
                version = head.getVersion();
                ContactStatePreference.getInstance().setVersion(userId, head.getVersion());
                ContactStatePreference.getInstance().setRuleVersion(userId, head.getRuleVersion());
                ContactStatePreference.getInstance().setEnterpriseId(userId, head.getEnterpriseId());
            }
        }
        // The result does not reflect the saves: the input flag is returned as it came in.
        return aBoolean;
    }
}
