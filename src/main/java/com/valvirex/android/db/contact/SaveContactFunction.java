/*
 * Handles a contact download as an RxJava step: apply checks the HTTP result, reads the numeric
 * status header and branches on it. Status 1011 clears the contact table and resets the user's
 * stored contact state. Status 0 unzips the body into the contact directory with saveDataToFile
 * and then refills the table from those files with saveDataToDB. Any other status is only logged,
 * and the status is the value apply returns.
 */
package com.valvirex.android.db.contact;

import android.log.L;
import android.utils.StreamUtil;

import com.valvirex.android.file.FileManager2;
import com.valvirex.android.business.BusinessModuleProcessor;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.rest.TypeDefine;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.Head;
import com.valvirex.android.preferences.ContactStatePreference;
import com.valvirex.shared.Msg;
import com.google.gson.Gson;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Turns a zipped contact download into local files and database rows, and returns the server
 * status from the response header; a download that is not saved throws.
 */
public class SaveContactFunction implements Function<Response<ResponseBody>, Integer> {

    private static final String TAG = "SaveContactFunction";
    private BusinessModuleProcessor processor;
    private DatabaseAccessor mDBA;
    private File contactDir;
    /**
     * Key for the per-user values kept in ContactStatePreference.
     */
    private long userId;

    public SaveContactFunction(BusinessModuleProcessor businessModuleProcessor, DatabaseAccessor mDBA, long userId) {
        this.processor = businessModuleProcessor;
        this.mDBA = mDBA;
        this.userId = userId;
        this.contactDir = FileManager2.getInstance().getContactDir();
    }

    @Override
    public Integer apply(Response<ResponseBody> aeResponse) throws Exception {
        //保存数据到本地
        Boolean result = false;
        if (!aeResponse.isSuccessful()) {
            throw new RuntimeException(aeResponse.message());
        }
        // A missing or empty header counts as 0, the reload case; a non-numeric value makes
        // parseInt throw NumberFormatException out of apply.
        int status = 0;
        String statusStr = aeResponse.headers().get("X-JalroVik-Status");
        if (StringUtils.isNotEmpty(statusStr)) {
            status = Integer.parseInt(statusStr);
        }
        // Clears the table and sets the per-user state back to not inserted, version 0 and an
        // empty enterprise id, then sends BS_DELETE_ENTERPRIS with no payload.
        if (status == 1011) {
            mDBA.updateLoginResponseUserinEnterpriseById(true);
            L.i(TAG,
                    "handleDeleteContactMemberToEnterPrise after: setUserInEnterprise" + mDBA
                            .getLoginResponse().getUserInEnterprise());
            mDBA.cleanContactTable();
            ContactStatePreference.getInstance().setDataInserted(userId, false);
            ContactStatePreference.getInstance().setVersion(userId, 0);
            ContactStatePreference.getInstance().setEnterpriseId(userId, "");
            processor.sendMessage(Msg.Business.BS_DELETE_ENTERPRIS, null);
        } else if (status == 0) {
            //保存到本地
            result = saveDataToFile(aeResponse.body());
            // The table is cleared only after every entry is written, so a failed unzip leaves the
            // old rows in place, while an exception inside saveDataToDB leaves the table empty or
            // partly refilled.
            if (result) {
                //重新插入数据库
                mDBA.cleanContactTable();
                result = saveDataToDB();
            }
            // Data not saved is reported as an error, as a non-2xx response is.
            if (!result) {
                throw new RuntimeException("contact data not saved");
            }
        } else {
            // Other statuses change no data and are still returned.
            L.w(TAG, "not handle status:" + status);
        }
        return status;
    }

    //解压文件,将压缩包写到本地
    private boolean saveDataToFile(ResponseBody responseBody) {
        ZipInputStream inZip = null;
        try {

            responseBody.contentLength();

            inZip = new ZipInputStream(responseBody.byteStream());
            ZipEntry zipEntry;
            String szName = "";
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                L.i(TAG, "entry name is :" + szName);
                //skip entries whose path would leave the contact directory
                if (contactDir != null && !new File(contactDir, szName).getCanonicalPath()
                        .startsWith(contactDir.getCanonicalPath() + File.separator)) {
                    // For example, an entry named ../x.json resolves to the parent of the contact
                    // directory and fails the prefix check; the trailing separator also rejects a
                    // sibling folder whose name merely starts with the directory's name.
                    L.w(TAG, "skip entry:" + szName);
                    inZip.closeEntry();
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length());
                    File folder = new File(contactDir, szName);
                    if (!folder.exists()) {
                        folder.mkdirs();
                        L.i(TAG, "dir:" + szName);
                    }
                } else {
                    //获取文件的名字
                    szName = szName.substring(0, szName.length());
                    // A file entry's parent folder must already exist, from an earlier directory
                    // entry or the contact directory itself; otherwise FileOutputStream throws and
                    // the whole save returns false.
                    File file = new File(contactDir, szName);
                    L.i(TAG, "file=" + file.toString());
                    if (!file.exists()) {
                        boolean result = file.createNewFile();
                        L.i(TAG, "create result:" + result);
                    }
                    // Overwrites any file left by an earlier download; read returns -1 at the end
                    // of the current entry, which ends the copy loop.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        int len = -1;
                        byte[] buffer = new byte[1024];
                        while ((len = inZip.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    }
                }
                inZip.closeEntry();
            }
            inZip.close();
            // Any IOException, from the stream, the canonical path check or a file write, is
            // logged and yields false, and files written before it stay in the directory.
            return true;
        } catch (IOException e) {
            L.e(TAG, e.getMessage());
            return false;
        } finally {
            StreamUtil.closeQuietly(inZip, responseBody);
        }
    }

    /**
     * Reads the unzipped files back from the contact directory and saves each with the version
     * from the head file; it returns false only when the directory cannot be listed, and read or
     * parse failures propagate as exceptions.
     */
    private boolean saveDataToDB() throws IOException {
        File file = FileManager2.getInstance().getContactDir();
        Gson gson = new Gson();
        File[] childFiles = file.listFiles();
        Integer version = -1;
        // listFiles gives null when the contact directory is missing or is not a directory.
        if (childFiles == null) return false;
        // The head file is read first, whatever order the directory lists the files in, so every
        // other file is saved with its version.
        Arrays.sort(childFiles, (a, b) -> Boolean.compare(!a.getName().contains("head"), !b.getName().contains("head")));
        // For example, a listing of depMembers.json, head.json, departments.json sorts to
        // head.json, depMembers.json, departments.json, and the stable sort keeps the other files
        // in listed order. Names match by substring in the order depMembers, groupMembers,
        // departments, head, so a name containing none of these is skipped.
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
                // One departments file is saved through both saveOrUpdateDepartmentData and
                // saveOrUpdateGroupDepartData.
                mDBA.saveOrUpdateDepartmentData(allDepartments.getDepartments(), version);
                mDBA.saveOrUpdateGroupDepartData(allDepartments.getGroups(), version);
            } else if (childFile.getName().contains("head")) {
                //保存头信息文件
                File newFile = new File(file + "/head.json");
                // Whatever name matched, head.json is the file read, so a file such as
                // head_old.json still loads head.json.
                Head head;
                try (FileReader reader = new FileReader(newFile)) {
                    head = gson.fromJson(reader, Head.class);
                }
                // This version is passed to every save later in the loop and is stored per user
                // with the rule version and enterprise id.
                version = head.getVersion();
                ContactStatePreference.getInstance().setVersion(userId, head.getVersion());
                ContactStatePreference.getInstance().setRuleVersion(userId, head.getRuleVersion());
                ContactStatePreference.getInstance().setEnterpriseId(userId, head.getEnterpriseId());
            }
        }
        return true;
    }

}
