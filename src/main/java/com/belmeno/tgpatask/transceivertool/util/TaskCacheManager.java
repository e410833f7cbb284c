/*
 * Keeps task configurations in a private SharedPreferences file, keyed by a caller-supplied
 * string, so they outlive the process. init must run first: until it finds the cache enabled in
 * the control config and an app context, the preferences and editor stay null, adds and deletes do
 * nothing and getAllTask returns null. getAllTask rebuilds each entry from JSON and removes empty,
 * rejected or expired ones through delTask.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.json.TaskConfigSub;

import java.util.ArrayList;

import org.json.JSONObject;

public class TaskCacheManager {
    boolean cacheAvailable = false;
    /**
     * In seconds; the default 2592000/10 is 259200 s (three days), and init replaces it with the
     * configured storage time when the cache is enabled.
     */
    long expiredTime = 2592000/10;
    SharedPreferences mContextSp;
    SharedPreferences.Editor mSpEditor;

    private static class TaskLocalManagerInstance {
        /**
         * Holder class: the JVM creates the instance lazily and once, on the first getInstance
         * call.
         */
        private static final TaskCacheManager INSTANCE = new TaskCacheManager();
    }

    private TaskCacheManager() {
    }

    public static TaskCacheManager getInstance() {
        return TaskLocalManagerInstance.INSTANCE;
    }

    public void addTaskCache(String sdiCacheString, TaskConfigSub sub){
        if(cacheAvailable && mSpEditor != null){
            // Caps the file at 10 entries; once 10 keys exist, new tasks are dropped.
            if(mContextSp.getAll().size()<10){
                if (sub != null) {
                    // Only type "1" tasks are cached, and an existing key keeps its stored value
                    // rather than being overwritten.
                    if(sub.taskType.compareToIgnoreCase("1") == 0){
                        if(!mContextSp.contains(sdiCacheString)){
                            String subString = sub.generateJsonString();
                            mSpEditor.putString(sdiCacheString, subString);
                            mSpEditor.commit();
                        }
                    }
                }
            }
        }
    }

    public void delTask(String sdiCacheString){
        if (cacheAvailable && mSpEditor != null && mContextSp != null) {
            if(mContextSp.contains(sdiCacheString)){
                mSpEditor.remove(sdiCacheString);
                mSpEditor.commit();
            }
        }
    }

    public ArrayList<TaskConfigSub> getAllTask(){
        if (cacheAvailable && mContextSp != null && mSpEditor != null) {
            long currentTime = System.currentTimeMillis();
            ArrayList<TaskConfigSub> subList = new ArrayList<TaskConfigSub>();
            for (String sdiCacheMd5String : mContextSp.getAll().keySet()) {

                String sdiCacheString = mContextSp.getString(sdiCacheMd5String, "");
                // A missing or empty value is removed rather than parsed.
                if(sdiCacheString.length() < 1){
                    delTask(sdiCacheMd5String);
                    continue;
                }
                try {
                    JSONObject requestJson = new JSONObject(sdiCacheString);

                    TaskConfigSub sub = new TaskConfigSub();
                    if (sub.parseJson(requestJson)) {
                        // expiredTime is in seconds and releaseTime is compared as milliseconds;
                        // e.g. with 259200 s an entry is kept while releaseTime + 259,200,000 is
                        // later than now.
                        if(sub.releaseTime + expiredTime*1000 > currentTime){
                            subList.add(sub);
                            continue;
                        }
                    }
                    // Reached when parseJson rejects the entry or it has expired.
                    delTask(sdiCacheMd5String);
                } catch (Exception e) {
                    // A string that is not valid JSON is only logged and stays stored, so it is
                    // read again next time.
                    e.printStackTrace();
                }
            }
            return subList;
        }
        return null;
    }

    public void init(){
        if (TransceiverManager.getInstance().getControlConfig().getTaskCacheAvailable()){
            cacheAvailable = true;
            expiredTime = TransceiverManager.getInstance().getControlConfig().getTaskStorageTime();
        }

        // With no app context the flag can be true while the preferences stay null; the null
        // checks in each method cover that case.
        if(TransceiverManager.getInstance().getAppContext() != null && cacheAvailable){
            mContextSp = TransceiverManager.getInstance().getAppContext().getSharedPreferences("enqTaskList", Context.MODE_PRIVATE);
            mSpEditor = mContextSp.edit();
        }
    }
}
