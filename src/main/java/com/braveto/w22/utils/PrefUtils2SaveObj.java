/*
 * Stores values in the Obj2Base64 SharedPreferences file, including serialized objects and images
 * kept as Base64 text. setObject runs a value through Java serialization and Base64 encoding, and
 * getObject reverses that path. setImage compresses an ImageView's bitmap to JPEG and encodes it,
 * and getImage decodes the string back into a drawable on a view. Scalar accessors load the file
 * into the static sp and commit synchronously; getString reads through the previous sp when given
 * a null context.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.braveto.helolx.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.commons.codec.binary.Base64;

public class PrefUtils2SaveObj {
    public static final String PREF_NAME = "Obj2Base64";
    /**
     * Shared by the scalar, getObject and setImage methods; each of them reassigns it before use.
     */
    public static SharedPreferences sp;

    public static boolean getBoolean(Context cxt, String key, boolean defValue) {
        sp = cxt.getSharedPreferences(PREF_NAME, 0);
        return sp.getBoolean(key, defValue);
    }

    public static void setBoolean(Context cxt, String key, boolean value) {
        sp = cxt.getSharedPreferences(PREF_NAME, 0);
        sp.edit().putBoolean(key, value).commit();
    }

    public static String getString(Context cxt, String key, String defValue) {
        if(null != cxt)
            sp = cxt.getSharedPreferences(PREF_NAME, 0);

        return sp.getString(key, defValue);
    }

    public static void setString(Context cxt, String key, String value) {
        if(null == cxt){
            sp = MyApplication.getInstance().getSharedPreferences(PREF_NAME, 0);
        }else{
            sp = cxt.getSharedPreferences(PREF_NAME, 0);
        }
        sp.edit().putString(key, value).commit();
    }

    /**
     * The value argument is the fallback: it is returned when the context is null, the key holds
     * no data, or reading the object fails with a class or I/O error.
     */
    public static Object getObject(Context cxt, String key, String value) {
        if(null != cxt) {
            sp = cxt.getSharedPreferences(PREF_NAME, 0);
            String productBase64 = sp.getString(key, "");
            if (productBase64 == "") {
                return value;
            }
            // Undoes the Base64 layer added by setObject before the bytes reach ObjectInputStream.
            byte[] base64Bytes = Base64.decodeBase64(productBase64.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                try {
                    return ois.readObject();
                } catch (ClassNotFoundException e) {
                }
            } catch (StreamCorruptedException ee) {
            } catch (IOException e) {
            }
        }
        return value;
    }

    /**
     * A value that ObjectOutputStream cannot serialize raises an IOException, which is printed,
     * and then nothing is stored.
     */
    public static void setObject(Context cxt, String key, Object value) {
        try {
            // convert
            MyApplication mApplication = MyApplication.mApplication;
            SharedPreferences sharedPreferences = MyApplication.mApplication.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            // Base64 turns the binary serialization stream into text so it can be kept as a String
            // preference.
            String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, productBase64);
            editor.commit();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
    }

    public static void setImage(Context cxt, String key, ImageView img) {
        if(null != cxt){
            sp = cxt.getSharedPreferences(PREF_NAME, 0);
            SharedPreferences.Editor editor = sp.edit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The view's drawable must be a BitmapDrawable; any other drawable type throws
            // ClassCastException here.
            Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
            // JPEG at quality 50 gives a shorter stored string at the cost of detail, and JPEG
            // keeps no transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            //不Base64压缩保存不了
            String imageBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
            editor.putString(key, imageBase64);
            editor.commit();
        }
    }

    /**
     * Here value is passed as the drawable's source name, not used as a fallback; a missing key
     * decodes to an empty byte array.
     */
    public static void getImage(Context cxt, String key, String value, ImageView img) {
        SharedPreferences imgSp = cxt.getSharedPreferences(PREF_NAME, 0);
        String imageBase64 = imgSp.getString(key, "");
        byte[] base64Bytes = Base64.decodeBase64(imageBase64.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        img.setImageDrawable(Drawable.createFromStream(bais, value));
    }

    /**
     * Removes every object, image and scalar stored in Obj2Base64.
     */
    public static void removeAllSp(Context cxt) {
        sp = cxt.getSharedPreferences(PREF_NAME, 0);
        sp.edit().clear().commit();
    }
}
