/*
 * Stores push entries as JSON strings in a preference file named after a saved account and service
 * joined by '#', and hands them out one at a time when they come due. AddData and RemoveData are
 * static and write that file directly. An instance reads slots PushMsgKey0 to PushMsgKey99 into an
 * in-memory list in its constructor and in RefreshList, so later additions stay unseen until
 * RefreshList runs again. GetDueData takes the first entry aged 5 to 120 seconds, drops it from
 * the list and, through PushData.UnloadSP, from storage.
 */
package com.special.warship.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PushServiceDataManager implements KeyStrInterface {
    public Context context;
    /**
     * Kept in slot order; it is never null after the constructor, because RefreshList creates or
     * clears it before any early return.
     */
    private ArrayList<PushData> dataList = null;
    public PushServiceDataManager(Context context){
        this.context = context;
        RefreshList();
    }
    static private String GetPreferenceName(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences("PrefenceNameAccount", Context.MODE_PRIVATE);
        String accountStr = mPrefs.getString("PrefenceKeyAccount", "");
        SharedPreferences mPrefs2 = context.getSharedPreferences("PrefenceNameService", Context.MODE_PRIVATE);
        String serviceStr = mPrefs2.getString("PrefenceKeyService", "");
        // If either value is missing the name is empty, and every caller treats that as "do
        // nothing", so no entries are read or written until both are saved.
        if (accountStr.equals("") || serviceStr.equals("")){
            return "";
        }
        String preName = accountStr + "#" + serviceStr;
        Log.d(PushService.TAG, "in GetPreferenceName == " + preName);
        return preName;
    }
    static public void AddData(Context context, String str) { //中间有SP的操作
        Log.d(PushService.TAG, "AddData == " + str);
        if (context == null){
            Log.d(PushService.TAG, "Error!! in PushServiceDataManager AddData context == null");
            return;
        }
        String preName = GetPreferenceName(context);
        if (preName.equals("")){
            Log.d(PushService.TAG, "preName == null in AddData..");
            return;
        }
        Log.d(PushService.TAG, "in AddData str == " + str);
        try {
            // Parsing comes first, so malformed JSON or JSON without JsonKey is logged and nothing
            // is stored.
            JSONObject jo = new JSONObject(str);
            SharedPreferences mPrefs = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            // The entry is stored under its own "JsonKey"; RefreshList reads only keys
            // "PushMsgKey0" to "PushMsgKey99", so others are kept but never loaded.
            String key = jo.getString("JsonKey");
            editor.putString(key, str);
            editor.commit();// 提交修改
            Log.d(PushService.TAG, "加入数据成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static public void RemoveData(Context context, String key) { //中间有SP的操作
        if (context == null){
            Log.d(PushService.TAG, "Error!! in PushServiceDataManager RemoveData context == null");
            return;
        }
        String preName = GetPreferenceName(context);
        if (preName.equals("")){
            Log.d(PushService.TAG, "preName == null in RemoveData..");
            return;
        }
        Log.d(PushService.TAG, "in RemoveData key == " + key);
        SharedPreferences mPrefs = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
        // A missing key is skipped without opening an editor.
        if (mPrefs.contains(key)){
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.remove(key);
            editor.commit();// 提交修改
        }
    }

    public void RefreshList(){   //中间有SP的操作
        if (dataList == null){
            dataList = new ArrayList<>();
        }else{
            dataList.clear();
        }
        String preName = GetPreferenceName(context);
        if (preName.equals("")){
            Log.d(PushService.TAG, "preName == null in RefreshList..");
            return;
        }
        SharedPreferences mPrefs = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
        // Slots are probed by number and gaps are allowed; each loaded entry's id is its slot
        // index, so PushMsgKey7 gives id 7.
        for (int i = 0; i < 100; i++) {
            String key = "PushMsgKey" + i;
            if(mPrefs.contains(key)){
                 String str = mPrefs.getString(key, "");
                 if (str.equals("")){
                     Log.d(PushService.TAG, "Error!! in RefreshList key == " + key + " Str == kong");
                 }else{
                     try {
                         // A missing field or an unparsable time drops only this slot, and the
                         // loop goes on with the next.
                         JSONObject jo = new JSONObject(str);
                         String msg_key = jo.getString("JsonKey");
                         String tips = jo.getString("JsonTitle1");
                         String title = jo.getString("JsonTitle2");
                         String content = jo.getString("JsonContent");
                         String time = jo.getString("JsonMillis");
                         PushData pd = new PushData(context, msg_key, tips, title, content, time, i);
                         dataList.add(pd);
                     } catch (JSONException | NumberFormatException e) {
                         e.printStackTrace();
                     }
                 }
            }
        }

    }

    public PushData GetDueData(){  //避免同時大量資訊
        if (dataList == null){
            Log.d(PushService.TAG, "dataList == null");
            return null;
        }
        if (dataList.size() == 0){
            Log.d(PushService.TAG, "dataList.size == 0");
            return null;
        }
        // Ages are compared in whole seconds, with JsonMillis read as milliseconds since the
        // epoch.
        long curr = System.currentTimeMillis() / 1000;
        long minAge = 5;
        long maxAge = 120;
        for (int i = 0; i < dataList.size() ; i++) {
            PushData pd = dataList.get(i);
            long msgTime = pd.millis / 1000;
            Log.d(PushService.TAG, "数据时间 " + GetDateStr(pd.millis) + " key == " + pd.key);
            // Due means 5 to 120 seconds old, inclusive. With now at 1,000 s and millis at
            // 900,000, msgTime is 900 and the age is 100, so the entry is due; ages of 3 or 200
            // are not, and future times give a negative age.
            if (minAge <= curr - msgTime && curr - msgTime <= maxAge ){
                // Returning right after the remove keeps the index loop valid; only the first due
                // entry in slot order is handed out.
                dataList.remove(i);
                pd.UnloadSP();
                return pd;
            }
        }
        return null;
    }
    /**
     * Formats milliseconds in the default locale and time zone; here it is used only for logging.
     */
    static public String GetDateStr(Long time){
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//用于格式化日期,作用是把日期转换成指定格式的字符串
        String time_str = sdformat.format(new Date(time)); //Date(long date)根据指定毫秒数构造日期对象
        return time_str;
    }
    /**
     * An inner class, so each instance holds a reference to its manager; its fields come straight
     * from one stored JSON entry.
     */
    public class PushData{
        private int id;
        private long millis;
        private String key = "";
        private String tipsStr = "";
        private String titleStr = "";
        private String contentStr = "";
        private Context context;
        public PushData(Context context, String msg_key, String tips_str, String title_str, String content_str,
                        String time_str, int msg_id){
            this.context = context;
            // Parsing as a double and then truncating accepts "1700000000000.9" or exponent forms
            // and keeps 1700000000000; a non-number throws NumberFormatException, which
            // RefreshList catches.
            double d = Double.parseDouble(time_str);
            millis = (long) d;
            key = msg_key;
            // The storage slot index, not the JSON key.
            id = msg_id;
            tipsStr = tips_str;
            titleStr = title_str;
            contentStr = content_str;
        }

        public int getId() {
            return id;
        }

        public String getTipsStr() {
            return tipsStr;
        }

        public void setTipsStr(String tipsStr) {
            this.tipsStr = tipsStr;
        }

        public String getTitleStr() {
            return titleStr;
        }

        public void setTitleStr(String titleStr) {
            this.titleStr = titleStr;
        }

        public String getContentStr() {
            return contentStr;
        }

        public void setContentStr(String contentStr) {
            this.contentStr = contentStr;
        }

        /**
         * Removes the entry named by key, which is the JSON's JsonKey and not the PushMsgKey slot
         * name it was loaded from, so the two must match for the entry to leave storage; nothing
         * happens while the preference name is empty.
         */
        public void UnloadSP(){
            String preName = GetPreferenceName(context);
            if (preName.equals("")){
                Log.d(PushService.TAG, "preName == null in UnloadSP..");
                return;
            }
            SharedPreferences mPrefs = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.remove(key);
            editor.commit();// 提交修改
        }



    }


}
