/*
 * Keeps numbered string slots, writes slots 0 to 9 out as one underscore-joined string, and merges
 * such a string back in by adding numbers slot by slot. getSessionId creates an id from "cs_" and
 * the current time in milliseconds on first use and caches it.
 */
package com.tencent.turing;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class SlotSessionStore implements SessionStore{

    private HashMap<Integer, String> slots = new HashMap<>();

    private String sessionId = null;

    public void setSlot(int type, String data){
        if( slots != null ){
            slots.put(type, data);
        }
    }

    public boolean isValidFile(File file, String sessionId){
        if(TextUtils.isEmpty(sessionId)) return false;
        // A file qualifies only when its name contains "cs_"; the result is then that of
        // mergeSlots, which returns true for any non-empty id.
        if(file != null && file.getName().contains("cs_")){
            return mergeSlots(sessionId);
        }
        return false;
    }

    public String joinSlots(){
        if( slots == null || slots.isEmpty() ) return null;

        StringBuilder sb = new StringBuilder();
        // The output always has ten fields and nine separators, and keys outside 0 to 9 are
        // ignored, e.g. slots {0:"3", 2:"5"} give "3__5_______".
        for(int i=0; i< 10; i++){
            String chars = slots.get(i);
            if(TextUtils.isEmpty(chars)){
                chars = "";
            }

            if( i != 0 ){
                sb.append("_");
            }
            sb.append(chars);
        }
        return sb.toString();
    }

    public String getSessionId(){
        if(TextUtils.isEmpty(this.sessionId)){
            this.sessionId = "cs_" + String.valueOf(System.currentTimeMillis());
        }
        return this.sessionId;
    }

    public String getSlot(int type){
        if( slots == null || !slots.containsKey(type) ) return null;
        return slots.get(type);
    }

    public boolean mergeSlots(String sessionId){
        if(TextUtils.isEmpty(sessionId)) return false;
        // The -1 limit keeps trailing empty segments so that indexes stay aligned, and empty
        // segments are skipped. A filled slot is added to numerically, e.g. slot 1 "4" merged with
        // "_6" becomes "10". A non-numeric value throws NumberFormatException.
        String[] segs = sessionId.split("_", -1);

        for(int i=0; i< segs.length; i++){
            if( TextUtils.isEmpty(segs[i]) ){
                continue;
            }
            String origin = slots.get(i);
            if( TextUtils.isEmpty(origin) ){
                slots.put(i, segs[i]);
            }else{
                int originValue = Integer.valueOf(origin);
                int newValue = Integer.valueOf(segs[i]);

                slots.put(i, String.valueOf(originValue+newValue));
            }

        }

        return true;
    }
}
