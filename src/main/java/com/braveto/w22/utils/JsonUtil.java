/*
 * Turns server response text or streams into maps, beans and status codes, and also offers two
 * date helpers. Most methods tokenize the text with org.json, read the integer statusCode and one
 * payload key such as info, data, content, shorturl or userdetail, and pass that payload's JSON
 * text to JsonUtilDeserialize, whose shared Jackson mapper builds the typed object. The
 * map-returning methods store results under fixed keys such as statusCode and data (or id), so
 * callers read them by those names. Failures are mostly caught, printed and answered with null or
 * a sentinel code, and several methods also show a toast through UIToastUtil.
 */
package com.braveto.w22.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.braveto.w22.constant.StatusCodeBean;
import com.braveto.w22.constant.VerisonInfo;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * @ClassName: JsonUtil
 * @Description: 解析json工具类
 */
public class JsonUtil {

    /**
     * Shares the mapper from JsonUtilDeserialize, so stream parsing here ignores unknown
     * properties in the same way as the string overloads; it is fetched once, when the class
     * loads.
     */
    private static ObjectMapper objectMapper = JsonUtilDeserialize
            .getInstance();
    /**
     * Toast text shown by the Activity or Context methods below when they catch a JSONException.
     */
    private static String NETWORKEXCEPTION = "Data anomalies, please try again later";

    /**
     * 
     * @Title: parseHttpTypeReference
     * @Description: 解析: 返回数据 包含: info date
     * @param activity
     * @param json
     * @param typeReference
     * @param <T>
     * @return Map<String,Object>
     */
    public static <T> Map<String, Object> parseHttpTypeReference(
            Activity activity, String json, TypeReference<T> typeReference)
            throws JSONException {
        // nextValue reads only the first JSON value, and the cast requires it to be an object; any
        // other top-level value throws ClassCastException, which is not caught here.
        JSONTokener jsonParser = new JSONTokener(json);

        try {
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            Map<String, Object> map = new HashMap<String, Object>();
            String data_date = "";
            List<String> data_date_list = new ArrayList<String>();
            // getJSONArray throws JSONException when date is absent or is not an array, so such a
            // response ends in the catch block and the method returns null rather than an empty
            // list.
            if (jsonObject.getJSONArray("date") != null) {
                for (int i = 0; i < jsonObject.getJSONArray("date").length(); i++) {
                    data_date_list.add(jsonObject.getJSONArray("date").get(i)
                            .toString());
                }
            }
            // Result layout: lenth holds the info count, datedata holds the date strings, and
            // data0 to dataN-1 hold one object per info element; for three elements the keys are
            // lenth, datedata, data0, data1 and data2.
            map.put("lenth", jsonObject.getJSONArray("info").length());
            map.put("datedata", data_date_list);
            for (int i = 0; i < jsonObject.getJSONArray("info").length(); i++) {
                data_date = jsonObject.getJSONArray("info").get(i).toString();
                System.out.println(data_date);
                // Each element is deserialized on its own with the same type reference, so one bad
                // element leaves its dataI entry null while the others still parse.
                Object data = JsonUtilDeserialize.deserialize(activity,
                        data_date, typeReference);

                map.put("data" + i, data);
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 
     * @Title: parseHttpTypeReference
     * @Description: 解析 给存储数据使用
     * @param activity
     * @param json
     * @param typeReference
     * @param <T>
     * @return Map<String,Object>    
     */
    public static <T> Map<String, Object> parseHttpTypeReference(
            Context activity, String json, TypeReference<T> typeReference)
            throws JSONException {
        // Same steps and result keys as the Activity overload above, except that the Context-typed
        // deserialize overload is called.
        JSONTokener jsonParser = new JSONTokener(json);

        try {
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            Map<String, Object> map = new HashMap<String, Object>();
            String data_date = "";
            List<String> data_date_list = new ArrayList<String>();
            if (jsonObject.getJSONArray("date") != null) {
                for (int i = 0; i < jsonObject.getJSONArray("date").length(); i++) {
                    data_date_list.add(jsonObject.getJSONArray("date").get(i)
                            .toString());
                }
            }
            map.put("lenth", jsonObject.getJSONArray("info").length());
            map.put("datedata", data_date_list);
            for (int i = 0; i < jsonObject.getJSONArray("info").length(); i++) {
                data_date = jsonObject.getJSONArray("info").get(i).toString();
                System.out.println(data_date);
                Object data = JsonUtilDeserialize.deserialize(activity,
                        data_date, typeReference);

                map.put("data" + i, data);
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 
     * @Title: parseHttpReference
     * @Description: 正常解析 包含 status info 格式的解析
     * @param activity
     * @param json
     * @param typeReference
     * @param <T>
     * @return Map<String,Object>
     */
    public static <T> Map<String, Object> parseHttpReference(Activity activity,
            String json, TypeReference<T> typeReference) throws JSONException {
        JSONTokener jsonParser = new JSONTokener(json);
        try {
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            int statusCode = jsonObject.getInt("statusCode");

            // The whole info array is deserialized in one call, so typeReference must describe a
            // collection or array type; a deserialize failure leaves data null, but statusCode is
            // still returned.
            Object data = JsonUtilDeserialize.deserialize(activity,
                    jsonObject.getJSONArray("info").toString(), typeReference);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("statusCode", statusCode);
            map.put("data", data);
            return map;
        } catch (JSONException e) {
            // Only a JSONException, such as a missing statusCode or info, reaches here; the user
            // sees the toast and the caller gets null.
            UIToastUtil.setToast(activity, NETWORKEXCEPTION);
            Log.i("parseHttpTypeReference JSONException", "\ufffd\ufffd\u077d\ufffd\ufffd\ufffd\ufffd\ucce3!");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 
     * @Title: parseHttpClazz
     * @Description: 常解析Clazz对象: 格式 :status info
     * @param activity
     * @param json
     * @param clazz
     * @param <T>
     * @return Map<String,Object>
     */
    @SuppressWarnings("null")
    public static <T> Map<String, Object> parseHttpClazz(Activity activity,
            String json, Class<T> clazz) {
        Map<String, Object> map = null;
        JSONTokener jsonParser = new JSONTokener(json);
        try {
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            int statusCode = jsonObject.getInt("statusCode");

            // getString turns a JSON null into the text null, so both a null info and the literal
            // string null take the first branch and yield null data.
            String info = jsonObject.getString("info");
            map = new HashMap<String, Object>();

            if (info.equals("null")) {
                map.put("statusCode", statusCode);
                map.put("data", null);

            } else {
                // Any other info must be a JSON object; an array or a number makes getJSONObject
                // throw, which shows the toast and returns null.
                String data_date = jsonObject.getJSONObject("info").toString();
                Log.i("parseHttpClazz request", data_date);
                Object data = JsonUtilDeserialize.deserialize(activity,
                        data_date, clazz);
                if (data == null) {
                    Log.i("parseHttpClazz clazz", "");
                } else {
                    Log.i("parseHttpClazz clazz", data.toString());
                }
               
                map.put("statusCode", statusCode);
                map.put("data", data);
            }

            return map;
        } catch (JSONException e) {
            UIToastUtil.setToast(activity, NETWORKEXCEPTION);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 
     * @Title: parseHttpClazzForApp
     * @Description: 解析data对象或版本信息
     * @param activity
     * @param json
     * @param clazz
     * @param <T>
     * @return Map<String,Object>    
     */
    public static <T> Map<String, Object> parseHttpClazzForApp(
            Context activity, String json, Class<T> clazz) {

        JSONTokener jsonParser = new JSONTokener(json);
        try {
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            int statusCode = jsonObject.getInt("statusCode");
            // Only these two codes are inspected further; any other code returns a map with that
            // statusCode and null data, and the body is not read.
            if(statusCode==StatusCodeBean.VERSION_NOT_LASTEST||statusCode ==200){
            	 Map<String, Object> map = new HashMap<String, Object>();
                 // The branches are checked in order: a data key wins over versionStatusFlag,
                 // which wins over the info array.
                 if (jsonObject.has("data")) {
                     String info = jsonObject.getString("data");
                     if (info.equals("null")) {
                         map.put("statusCode", statusCode);
                         map.put("data", null);
                         return map;
                     } else {
                         String data_date = jsonObject.getJSONObject("data").toString();
                         Log.i("parseHttpClazz request", data_date);
                         Object data = JsonUtilDeserialize.deserialize(activity,
                                 data_date, clazz);
                         if (data == null) {
                             Log.i("parseHttpClazz clazz", "");
                         } else {
                             Log.i("parseHttpClazz clazz", data.toString());
                         }
                        
                         map.put("statusCode", statusCode);
                         map.put("data", data);
                     }
                 } else if (jsonObject.has("versionStatusFlag")
                         && 1 == jsonObject.getInt("versionStatusFlag")) {
                     // 返回versionStatusFlag为1 (该版本为最新版本--不需要更新)
                     map.put("statusCode", StatusCodeBean.VERISON_IS_LASTEST);
                     // The received code was replaced just above by VERISON_IS_LASTEST, so when
                     // versionStatusFlag is 1 callers see that constant and not the server's code.
                     map.put("data", null);
                     return map;
                 } else {

                     // In this fallback, the first element of info is copied field by field into a
                     // VerisonInfo; an empty array or any missing field throws JSONException, and
                     // the method then returns null without a toast.
                     JSONArray temp = jsonObject.getJSONArray("info");
                     JSONObject tmp = temp.getJSONObject(0);
                     VerisonInfo verisonInfo = new VerisonInfo();
                     verisonInfo.setAppCode(tmp.getInt("appCode"));
                     verisonInfo.setFilename(tmp.getString("filename"));
                     verisonInfo.setFilepath(tmp.getString("filepath"));
                     verisonInfo.setUpdateFlag(tmp.getInt("updateFlag"));
                     verisonInfo.setVersionCode(tmp.getInt("versionCode"));
                     verisonInfo.setVersionName(tmp.getString("versionName"));
                     verisonInfo.setDescription(tmp.getString("description"));

                     map.put("statusCode", statusCode);
                     map.put("data", verisonInfo);
                 }

                 return map; 
            }else{
            	  Map<String, Object> map = new HashMap<String, Object>();
                  map.put("statusCode", statusCode);
                  map.put("data", null);
                	return map;
            }
            
           
        } catch (JSONException e) {
            // Unlike the Activity methods, this one shows no toast; the caller only gets null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 
     * @Title: parseHttpStatusCode
     * @Description: 只是解析状态值
     * @param activity
     * @param json
     * @return int
     */
    public static int parseHttpStatusCode(Context activity, String json) {
        JSONTokener jsonParser = new JSONTokener(json);
        // 0 is both the starting value and the result of any parse failure, so a caller cannot
        // tell a failed parse from a real statusCode of 0.
        int statusCode = 0;
        try {
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            statusCode = jsonObject.getInt("statusCode");

            return statusCode;
        } catch (JSONException e) {
            // 解析失败时返回0
        }
        return statusCode;
    }

    /**
     * 
     * @Title: parseHttpStringData
     * @Description: 解析短链接字符串(shorturl)
     * @param activity
     * @param json
     * @return String
     */
    public static String parseHttpStringData(Context activity, String json) {
        JSONTokener jsonParser = new JSONTokener(json);
        try {
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            int statusCode = jsonObject.getInt("statusCode");
            // Only statusCode 1 carries a shorturl; any other code returns null without reading
            // it.
            if (statusCode == 1) {
                String shorturl = jsonObject.getString("shorturl");
                return shorturl;
            } else {
                return null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            UIToastUtil.setToast(activity, NETWORKEXCEPTION);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 
     * @Title: parseHttpStringMapData
     * @Description: 解析字符串( Map)
     * @param activity
     * @param json
     * @return Map<String,String>
     */
    public static Map<String, String> parseHttpStringMapData(Activity activity,
            String json) {
        JSONTokener jsonParser = new JSONTokener(json);
        // The map is created before parsing but is returned only for statusCode 1; other codes
        // fall through to the final null.
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            int statusCode = jsonObject.getInt("statusCode");
            // 状态码为1时返回数据, 其他状态码返回null
            if (statusCode == 1) {
                // Only the first element of userdetail and of sos is read; an empty or missing
                // array throws JSONException, so the toast shows and null is returned instead of a
                // partial map.
                JSONArray userdetail = jsonObject.getJSONArray("userdetail");
                Log.i("userdetail", userdetail.toString());
                JSONObject obj = userdetail.getJSONObject(0);
                String hand = obj.getString("hand");
                String height = obj.getString("height");
                String weight = obj.getString("weight");
                String weightcom = obj.getString("weightcom");
                String heightcom = obj.getString("heightcom");

                // On success the map holds eleven string entries: five body values from userdetail
                // and three name and phone pairs from sos.
                map.put("hand", hand);
                map.put("height", height);
                map.put("weight", weight);
                map.put("weightcom", weightcom);
                map.put("heightcom", heightcom);

                JSONArray temp = jsonObject.getJSONArray("sos");
                Log.i("sos", temp.toString());
                JSONObject tmp = temp.getJSONObject(0);
                String sosUserName2 = tmp.getString("sosUserName2");
                String sosUserName1 = tmp.getString("sosUserName1");
                String sosUserName3 = tmp.getString("sosUserName3");
                String sosPhoneNumber1 = tmp.getString("sosPhoneNumber1");
                String sosPhoneNumber2 = tmp.getString("sosPhoneNumber2");
                String sosPhoneNumber3 = tmp.getString("sosPhoneNumber3");

                map.put("sosUserName2", sosUserName2);
                map.put("sosUserName1", sosUserName1);
                map.put("sosUserName3", sosUserName3);
                map.put("sosPhoneNumber1", sosPhoneNumber1);
                map.put("sosPhoneNumber2", sosPhoneNumber2);
                map.put("sosPhoneNumber3", sosPhoneNumber3);

                return map;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            UIToastUtil.setToast(activity, NETWORKEXCEPTION);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 
     * @Title: parseHttpSingleData
     * @Description: 解析状态码和id
     * @param activity
     * @param json
     * @return Map<String,Object>
     */
    public static Map<String, Object> parseHttpSingleData(Activity activity,
            String json) {
        JSONTokener jsonParser = new JSONTokener(json);
        try {
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            int statusCode = jsonObject.getInt("statusCode");
            // info must be a number that fits a long, and it is stored under id rather than data.
            long intId = jsonObject.getLong("info");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("statusCode", statusCode);
            map.put("id", intId);
            return map;

        } catch (JSONException e) {
            UIToastUtil.setToast(activity, NETWORKEXCEPTION);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 
     * @Title: parseBeanHttpResponse
     * @Description: 解析content为bean对象
     * @param stream
     * @param responseData
     * @return T
     */
    public static <T> T parseBeanHttpResponse(InputStream stream,
            Class<T> responseData) {
        try {
            // path returns a missing node when statusCode is absent, and getIntValue gives 0 for
            // it, so a missing or non-numeric status leads to the null return.
            JsonNode root = objectMapper.readTree(stream);
            JsonNode statusNode = root.path("statusCode");
            // The outer non-zero test and the inner test for 1 leave 1 as the only accepted code;
            // a status of 2, for example, passes the first test but still returns null.
            if (statusNode.getIntValue() != 0) {
                if (statusNode.getIntValue() == 1) {
                    if (responseData != null) {
                        // content is bound by the shared mapper, so unknown properties are
                        // ignored; read or mapping failures are printed and give null, as does a
                        // null class.
                        return objectMapper.readValue(root.path("content"),
                                responseData);
                    }
                }
            }
            return null;
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 
     * @Title: parseBeanListHttpResponse
     * @Description: 解析bean对象
     * @param stream
     * @param responseListData
     * @return List<T>
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> parseBeanListHttpResponse(InputStream stream,
            TypeReference<T> responseListData) {
        try {
            JsonNode root = objectMapper.readTree(stream);
            JsonNode statusNode = root.path("statusCode");
            if (statusNode.getIntValue() != 0) {
                if (statusNode.getIntValue() == 1) {
                    if (responseListData != null) {
                        // The cast is unchecked, so typeReference must itself describe a list
                        // type, such as a list of beans, for the result to really be a List.
                        return (List<T>) objectMapper.readValue(root.path("content"),
                                responseListData);
                    }
                }
            }
            return null;
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 
     * @Title: parseStrHttpResponse
     * @Description: 字符串转换
     * @param stream
     * @return int
     */
    public static int parseStrHttpResponse(InputStream stream) {
        try {
            JsonNode root = objectMapper.readTree(stream);
            // The root value is logged for tracing only; for an object root getIntValue reads 0.
            Log.i("intvalue", "" + root.getIntValue());
            JsonNode statusNode = root.path("statusCode");
            Log.i("intvalue", "" + statusNode.getIntValue());
            // A missing statusCode gives 0, while the -1 below marks a stream that could not be
            // read or parsed, so callers can tell the two cases apart.
            return statusNode.getIntValue();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 
     * @Title: parseStrHttpResponse
     * @Description: 解析接口数据(没有info)
     * @param json
     * @return int
     * @throws JSONException
     */
    public static int parseStrHttpResponse(String json) throws JSONException {
        // Unlike most methods here, this one catches nothing: a JSONException, or the cast failure
        // for a non-object, goes to the caller.
        JSONTokener jsonParser = new JSONTokener(json);
        int value = 0;
        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
        value = jsonObject.getInt("statusCode");
        System.out.println("parseStrHttpResponse value:" + value);
        return value;
    }

    /**
     * 
     * @Title: parseRegisterStrHttpResponse
     * @Description: 解析注册接口数据, 返回状态码
     * @param json
     * @return int
     * @throws JSONException
     */
    public static int parseRegisterStrHttpResponse(String json)
            throws JSONException {
        JSONTokener jsonParser = new JSONTokener(json);
        int value = 0;
        long intID = 0;
        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
        value = jsonObject.getInt("statusCode");
        // info is required as a long even though only the status is returned; a missing or
        // non-numeric info throws JSONException.
        intID = jsonObject.getLong("info");
        Log.i("JsonUtil parseRegisterStrHttpResponse", "" + intID);
        System.out.println("parseRegisterStrHttpResponse value:" + value
                + intID);
        return value;
    }

    /**
     * 
     * @Title: parseTypeReferenceHttpResponse
     * @Description: 解析info数组
     * @param json
     * @param typeReference
     * @param <T>
     * @return T
     * @throws JSONException
     */
    public static <T> T parseTypeReferenceHttpResponse(String json,
            TypeReference<T> typeReference) throws JSONException {
        JSONTokener jsonParser = new JSONTokener(json);
        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
        // The info array is turned back into text and parsed again by Jackson; the String overload
        // returns null without printing anything when that text fails to parse.
        T data = JsonUtilDeserialize.deserialize(jsonObject
                .getJSONArray("info").toString(), typeReference);
        return data;
    }

    /**
     * 
     * @Title: parseClazzHttpResponse
     * @Description: 解析Json数据: 只针对info数组有用
     * @param json
     * @param clazz
     * @return T
     * @throws JSONException
     */
    public static <T> T parseClazzHttpResponse(String json, Class<T> clazz)
            throws JSONException {
        JSONTokener jsonParser = new JSONTokener(json);
        JSONObject jsonObjects = (JSONObject) jsonParser.nextValue();
        // clazz is applied to the whole info array, so it must accept JSON array content, such as
        // an array type; otherwise the result is null.
        T data = JsonUtilDeserialize.deserialize(jsonObjects
                .getJSONArray("info").toString(), clazz);
        return data;
    }

    /**
     * 
     * @param <T>
     * @Title: parseOneDay
     * @Description: 解析一天数据
     * @param json
     * @param clazz
     * @return T
     */
    public static <T> T parseOneDay(String json, Class<T> clazz) {
        // A new Gson is built on each call and the shared Jackson mapper is not used, so the whole
        // input text, not an info field, is mapped onto clazz.
        Gson gson = new Gson();
        return gson.fromJson(json, clazz);
    }

    /**
     * 
     * @Title: dayForWeek
     * @Description: 获取星期 (星期日为0)
     * @param pTime
     * @return int
     * @throws Exception
     */
    public static int dayForWeek(String pTime) throws Exception {
        // A new SimpleDateFormat on each call means no formatter state is shared between threads;
        // parsing uses the default time zone and is lenient, and text it cannot parse throws
        // ParseException.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(format.parse(pTime));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 for
        // Sunday up to 6 for Saturday.
        int dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        return dayForWeek;
    }

    /**
     * 
     * @Title: dayOfMonth
     * @Description: 获取当月的第几天
     * @param pTime
     * @return int
     * @throws Exception
     */
    public static int dayOfMonth(String pTime) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(format.parse(pTime));
        // Returns 1 to 31 for the parsed date; because parsing is lenient, day 32 of a 31-day
        // month rolls over and gives 1.
        return cal.get(Calendar.DAY_OF_MONTH);
    }
}
