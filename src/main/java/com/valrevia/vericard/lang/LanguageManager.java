/*
 * Static helper that creates the user directory and loads the raw pinyin data, caching each loaded
 * byte array in a process-wide map keyed by resource id.
 */
package com.valrevia.vericard.lang;

import android.content.res.Resources;

import com.valrevia.vericard.R;
import com.valrevia.vericard.util.ResourceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class LanguageManager {
    private static final String LANG_LIB_DIR = "/data/data/com.valrevia.vericard/user/";
    public static final String USER_LANG_LIB_SUFFIX = ".usdb";//用户的词库后缀
    // 已载入的词库数据缓存
    private static Map<String, byte[]> mLangData = new HashMap<String, byte[]>();
    
    private LanguageManager(){
        
    }
    
    /**
     * 新建用户的数据库存放目录
     */
    public static boolean createUserDir() {
        File dir = new File(LANG_LIB_DIR);
        if(dir.exists()) {
            return true;
        } else {
            return dir.mkdirs();
        }
    }
    
    /**
     * 载入资源文件里的数据库信息，仅拼音和字符输入需要
     */
    public static byte[] loadIMData(int libId, int imId, Resources res) {
        // Only Chn_PY and Character load data; every other mode gets null, and libId plays no part
        // in the choice.
        switch (imId) {
            case InputMode.Chn_PY:
            case InputMode.Character:
                break;
            default:
                return null;
        }
        // Both accepted modes read the same R.raw.py resource, so they share one cache entry.
        String key = String.valueOf(R.raw.py);
        byte[] data = LanguageManager.mLangData.get(key);
        if(data != null) {
            return data;
        }
        data = ResourceUtils.readRawData(res, R.raw.py);
        // A null read is not cached, so the next call tries the resource again.
        if(data != null){
            mLangData.put(key, data);
        }
        return data;
    }
    
    public static boolean saveUserAllLangLib() {
        return true;
    }
    
    public static byte[] loadAsseData(Resources res) {

        return null;
    }
}
