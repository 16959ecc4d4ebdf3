/*
 * Holds the app's package name, app id and server endpoint addresses, and supplies static helpers
 * for parsing and logging. getListMapByJson turns JSON text or arrays into lists of string maps.
 * getResultByInternet reuses it after Base64- and URL-decoding a server reply, and getMapByString
 * turns delimited key/value text into an ordered map. toMD5 produces hex digests, print builds
 * caller-location log lines gated by isShowLog, and reportError logs failures and forwards them to
 * MobclickAgent; the parsing and digest helpers call it when they fail. All members are static and
 * keep no state beyond the constants and the log flag.
 */
package com.garretix.gokitchen.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.garretix.gokitchen.util.EmojiParseMsgUtil;
import com.garretix.gokitchen.util.Tools;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用的字符串与接口地址方法
 */
@SuppressLint("SimpleDateFormat")
public class StringManager {
    /**
     * Gates only the Log calls in print; reportError writes to logcat whatever its value.
     */
    private static boolean isShowLog = false;// 是否打印log信息
    public static final String packageName = "com.garretix.gokitchen";// 该app的包名

    public static final String appID = "12";
    /**
     * Not final, but the endpoint constants below are concatenated from it once at class
     * initialization, so assigning a new value later leaves them pointing at the old base.
     */
    public static String apiUrl = "http://api.recipe-host.example/category/";//api接口请求地址
    public static final String wwwUrl = "http://www.recipe-host.example/";//www地址
    public static final String appUrl = wwwUrl + "app/5/";//app地址
    public static final String appWebUrl = "http://appweb.recipe-host.example/";//app统一地址
    public static final String api_uploadDish = "";//上传菜谱
    public static final String api_uploadImg = "http://api.recipe-host.example/communal/upload/imgs/";//上传图片
    public static final String api_uploadCrashLog = "http://crash.recipe-host.example/report";//上传crash的log
    public static final String api_uploadFavorLog = "http://favor.recipe-host.example/list";//上传收藏的log
    public static final String api_stat = "http://stat.recipe-host.example/s2.gif";//统计接口
    public static final String api_nousInfo = "http://m.recipe-host.example/zhishi/";//知识详情地址

    public static final String api_integralInfo = appWebUrl + "app5/customerScore";//用户积分规则
    public static final String api_scoreStore = appWebUrl + "app5/scoreStore";//积分商城
    public static final String sharDownUrl = "http://t.cn/RAsFp0E";//分享下载链接

    public static final String api_commonData = apiUrl + "home/commonData/"; //获取公用数据
    public static final String api_setFavorites = apiUrl + "home/setFavorites/"; //设置收藏
    public static final String api_getNewsInfo = apiUrl + "home/getNewsInfo/"; //获取系统消息信息
    public static final String api_getUserData = apiUrl + "home/getUserData/"; //获取该客户端最初的数据
    public static final String api_getAppVersionInfo = apiUrl + "home/getAppVersionInfo/";//获取应用程序版本信息
    public static final String api_getInfoSwitchList = apiUrl + "home/getInfoSwitchList/";//获取系统提醒的开关信息
    public static final String api_setInfoSwitch = apiUrl + "home/setInfoSwitch/";//修改消息提醒开关信息
    public static final String api_getDialogInfo = apiUrl + "home/getDialogInfo/";//获取对话框信息
    public static final String api_getPromptMessage = apiUrl + "home/getPromptMessage/";//app提示信息

    public static final String api_getSubjectInfo = apiUrl + "quan/getSubjectInfo/";//获取帖子信息
    public static final String api_getSubjectList = apiUrl + "quan/getSubjectList/";//获取帖子列表
    public static final String api_setSubjectData = apiUrl + "quan/setSubjectData/";//帖子操作

    public static final String api_userPwdLogin = apiUrl + "user/pwdLogin/";//密码登录
    public static final String api_userPhoneLogin = apiUrl + "user/phoneLogin/";//手机登录
    public static final String api_userPhoneReg = apiUrl + "user/phoneReg/"; //手机注册
    public static final String api_userThirdLogin = apiUrl + "user/thirdLogin/";//第三方登录
    public static final String api_userOut = apiUrl + "user/userOut/";//用户退出
    public static final String api_userCompareVerCode = apiUrl + "user/compareVerCode/";//短信验证码验证
    public static final String api_userGetData = apiUrl + "user/getData/";//获取用户基础数据
    public static final String api_userGetMajia = apiUrl + "user/getMajia/";//获取用户马甲
    public static final String api_setUserData = apiUrl + "user/setUserData/";//操作用户数据

    public static final String api_Activity = apiUrl + "home5/getActivity";//获取活动
    public static final String api_statisticShare = apiUrl + "home5/addShareStatistic";//添加分享统计

    public static final String api_getNous = apiUrl + "home/getNous";//获取知识信息
    public static final String api_getSoCaipu = apiUrl + "so/getSoCaipu/";//搜索
    public static final String api_getCateTagInnfos = apiUrl + "home/getClassData/";//根据标签id或分类id取列表
    public static final String api_getDishInfo = apiUrl + "caipu/getDishInfo/";//菜谱详情

    public static final String api_appRecommend = apiUrl + "home/appRecommend";//app推荐
    public static final String api_getAppData = apiUrl + "home/getAppData/";//app分享数据获取
    /**
     * Built from a full literal rather than from apiUrl, so it does not follow that base.
     */
    public static final String api_soList = "http://api.recipe-host.example/so5/getSoData/";//搜索列表

    public static final String api_sendDialog = apiUrl + "home/sendDialog/";//发消息

    /**
     * 将json数据转化为list形式
     *
     * @param object json对象
     * @return list对象
     */
    public static ArrayList<Map<String, String>> getListMapByJson(Object object) {
        // Returned empty for null, empty-string or wholly unparsable input, so callers never
        // receive null.
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        JSONArray arrs = new JSONArray();
        if (object == null) {
            return list;
        }
        try {
            // A JSONArray is used as is; anything else is cast to String, so other object types
            // are not accepted.
            if (object.getClass() == JSONArray.class) {
                arrs = (JSONArray) object;
            } else {
                if (((String) object).length() == 0) {
                    return list;
                }
                arrs = new JSONArray((String) object);
            }
        } catch (JSONException e) {
            // Text that is not an array is retried as a single object and wrapped, so {"a":1}
            // yields a one-element list; if that also fails, arrs stays empty and an empty list
            // results.
            try {
                arrs.put(new JSONObject((String) object));
            } catch (JSONException e1) {
                reportError("Json无法解析", null);
            }
        }
        for (int i = 0; i < arrs.length(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            try {
                Iterator<?> iter = arrs.getJSONObject(i).keys();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    Object value = arrs.getJSONObject(i).get(key);
                    // Values are flattened with toString, so nested objects or arrays arrive as
                    // their JSON text and numbers as strings.
                    map.put(key, value.toString());
                }
            } catch (Exception e) {
                try {
                    // Elements that are not objects land under the empty-string key; for
                    // [1,{"a":2}] the result is [{""=1}, {a=2}].
                    map.put("", arrs.get(i).toString());
                } catch (JSONException e1) {
                    reportError("Json无法解析", null);
                }
            }
            list.add(map);
        }
        return list;
    }

    /**
     * @param source   原始字符串
     * @param lineRegex 要分割的正则条件
     * @param keyValueRegex 每个要分割的正则条件
     * @return 有序的map
     * @Describe：按正则条件将字符串解析成Map
     */
    public static LinkedHashMap<String, String> getMapByString(String source, String lineRegex, String keyValueRegex) {
        LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
        if (source != null) {
            String[] lines = source.split(lineRegex);
            for (int i = 0; i < lines.length; i++) {
                if (lines[i] != "") {
                    String[] keyValue = lines[i].split(keyValueRegex);
                    // Only pieces that split into exactly two parts are kept: with "&" and "=",
                    // "a=1&b=2" gives {a=1, b=2}, while "c=1=2" or a bare "d" is dropped.
                    if (keyValue.length == 2) {
                        try {
                            // Spaces are stripped from the key before URL-decoding, and the value
                            // first goes through EmojiParseMsgUtil.convertToMsg; a repeated key
                            // replaces the earlier value but keeps its first position in the
                            // LinkedHashMap.
                            String key = URLDecoder.decode(keyValue[0].replace(" ", ""), "UTF-8");
                            String value = URLDecoder.decode(EmojiParseMsgUtil.convertToMsg(keyValue[1]), "UTF-8");
                            result.put(key, value);
                        } catch (Exception e) {
                            // A pair that fails to decode is skipped and parsing continues with
                            // the next piece.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }

    public static String toMD5(String text, boolean is32) {
        try {
            // Empty input is replaced by a random number, so toMD5("", ...) gives a different
            // digest on each call; uriToUrl relies on this for unique file names.
            if (text.length() == 0) {
                text = "" + Math.random();
            }
            StringBuffer buf = new StringBuffer(is32 ? 32 : 16);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(text.getBytes("utf-8"));
            int i;
            for (i = 0; i < bytes.length; i++) {
                // OR-ing with 0x100 forces three hex digits, e.g. byte 0x0a becomes "10a";
                // characters 1-2 give "0a" for the 32-character form, while the 16-character form
                // keeps only character 1, "0", the high nibble of each of the 16 bytes.
                buf.append(Integer.toHexString((0x100 | 0xFF & bytes[i])).substring(1, is32 ? 3 : 2));
            }
            return buf.toString();
        } catch (Exception e) {
            // Any failure, including null text, is reported and yields an empty string.
            reportError("md5错误", e);
        }
        return "";
    }

    public static void uploadLog(final Context context) {
    }

    public static Map<String, String> getResultByInternet(String encoded) {
        Map<String, String> result = new HashMap<String, String>();
        try {
            // 去base64操作
            String mainJson = new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8");
            mainJson = URLDecoder.decode(mainJson, "UTF-8");
            //去其他的操作
            ArrayList<Map<String, String>> mainList = StringManager.getListMapByJson(mainJson);
            // Only the first element is kept; an empty list makes get(0) throw, which is caught
            // and leaves the empty map.
            result = mainList.get(0);
        } catch (Exception e) {
            reportError("解析返回数据错误", e);
        } finally {
            // Returning from finally makes the method yield a map in every case, empty on any
            // failure.
            return result;
        }
    }

    public static String print(String type, String info, int deep) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        StackTraceElement[] stack = (new Exception()).getStackTrace();
        info += ":";
        int start = 1;
        // stack[0] is this method; when stack[1] is also print, the call came through the
        // two-argument overload, so that frame is skipped and deep grows by one to keep the same
        // number of caller frames.
        if (stack[1].getMethodName().equals("print")) {
            ++start;
            ++deep;
        }
        // With print("d", "x"), start becomes 2 and deep 3, so only the one frame of the code that
        // called print is appended.
        for (int i = start; i < deep && i < stack.length; i++) {
            info += "\r\n" + stack[i].getFileName() + "-" + stack[i].getMethodName() + "()-" + stack[i].getLineNumber();
        }
        // The assembled text is returned whether or not logging is enabled, and types other than
        // i, d and w are never logged.
        if (isShowLog) {
            if (type == "i") {
                Log.i("kitchen_log", info);
            } else if (type == "d") {
                Log.d("kitchen_log", info);
            } else if (type == "w") {
                Log.w("kitchen_log", info);
            }
        }
        return info;
    }

    public static String print(String type, String info) {
        return print(type, info, 2);
    }

    /**
     * @param catchMess 提示之类的
     * @param e         报错的异常e，可为null
     * @return 拼接好的错误信息
     * @Describe：打印错误并上报到友盟
     */
    @SuppressLint("SimpleDateFormat")
    public static String reportError(String catchMess, Exception e) {
        catchMess += "---";
        if (e != null) {
            e.printStackTrace();
            StackTraceElement[] errList = e.getStackTrace();
            catchMess += e.toString() + "\r\n" + e.getMessage();
            // At most 50 frames of the exception's own trace are appended.
            for (int i = 0; i < 50 && i < errList.length; i++) {
                catchMess += "\r\n" + errList[i].getFileName() + "-" + errList[i].getMethodName() + "()-" + errList[i].getLineNumber();
            }
        } else {
            StackTraceElement[] errList = (new Exception()).getStackTrace();
            // Without an exception, a fresh trace supplies frames 1 to 4, skipping frame 0, which
            // is reportError itself.
            for (int i = 1; i < 5 && i < errList.length; i++) {
                catchMess += "\r\n" + errList[i].getFileName() + "-" + errList[i].getMethodName() + "()-" + errList[i].getLineNumber();
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        // Only the copy sent to MobclickAgent carries the timestamp and the -E- marker; the logcat
        // line and the return value do not.
        String szErrMsg = sdf.format(new Date()) + "-E-" + catchMess + "\r\n\r\n";
        Log.e("kitchen_log", catchMess);
        Context mContext = Tools.getMainAct();
        // Reporting needs a Context from Tools.getMainAct; when that is null the error is only
        // written to logcat.
        if (mContext != null) {
            MobclickAgent.reportError(mContext, szErrMsg);
        }
        return catchMess;
    }

}
