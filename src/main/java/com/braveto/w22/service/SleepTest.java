/*
 * Replays sleep records from a text file as broadcasts so that receivers of
 * ACTION_GATT_LOAD_DATA_SLEEP can be exercised. test reads sleep_input.txt from the root of
 * external storage, keeps the non-blank lines and passes them to testSleep. testSleep clears three
 * stored strings and then broadcasts one intent per line. A read failure shows a toast with the
 * exception message instead.
 */
package com.braveto.w22.service;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.braveto.helolx.MyApplication;
import com.braveto.w22.utils.BroadcastHelper;
import com.braveto.w22.utils.PrefUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class SleepTest {

    public static void test(){
        File extStore = Environment.getExternalStorageDirectory();
        File myFile = new File(extStore, "sleep_input.txt");

        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(myFile));
            String line;

            // Collect the non-blank lines of the input file
            while ((line = br.readLine()) != null) {

                // Lines that are empty or only whitespace are dropped. For example, the lines "a",
                // "", "  ", "b" give the text "a\nb\n".
                if(!TextUtils.isEmpty(line) && ! (line.trim()).isEmpty()) {
                    text.append(line);
                    text.append('\n');
                }
            }
            br.close();

            testSleep(text.toString());

        }
        catch (IOException e) {
            MyApplication.getInstance().showToast("Sleep test failed: " + e.getMessage());
        }

    }

    private static void testSleep(String sleepData) {

        MyApplication myApplication = MyApplication.getInstance();
        // All three stored strings are cleared before any line is broadcast.
        PrefUtils.setString(myApplication, "group_index_timestamp_data", "");
        PrefUtils.setString(myApplication, "previous_sleep_data", "");
        PrefUtils.setString(myApplication, "offline_data_json_string", "");

        // split drops trailing empty strings, so "a\nb\n" gives two records. An empty file gives a
        // single empty string, so the toast shows 1 and one broadcast carries "".
        String[] sleepDatas = sleepData.split("\n");

        MyApplication.getInstance().showToast("Length = " + sleepDatas.length);
        for(int i = 0; i < sleepDatas.length; i++) {
            String sleep_data = sleepDatas[i];
            {
                // The action string is also used as the extra key, and the extra holds one raw
                // line of the file.
                Intent broadcast_intent = new Intent("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA_SLEEP");
                broadcast_intent.putExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA_SLEEP", sleep_data);
                BroadcastHelper.sendBroadcast(MyApplication.getInstance(), broadcast_intent);
            }
        }
    }
}
