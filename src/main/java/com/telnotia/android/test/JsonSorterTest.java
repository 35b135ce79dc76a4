/*
 * Checks that JsonSorter.sortJsonByKeysRecursively gives the same output for a generated JSON
 * document and for that document after an org.json parse, edit and re-serialization. The check
 * repeats 200 times and the pass count is shown on screen.
 */
package com.telnotia.android.test;

import android.content.Context;
import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.JsonSorter;

import org.json.JSONObject;

public class JsonSorterTest {
    private static String TAG = "JsonSorterTest";

    public JsonSorterTest() {
    }

    public static void runTests(Context context, LinearLayout linearLayout){
        Log.d(TAG,"##### JSON Sorter Test ###### tests iff can sort json");

        int nSuccess=0;
        int nRan=200;
        for(int i=0;i<nRan;i++){
            // Each run builds a fresh random document, so the count covers 200 different inputs.
            nSuccess+=sampleTest1(context,linearLayout,"sample data")?1:0;
        }
        Log.d(linearLayout,TAG,"passed:"+nSuccess+"/"+nRan);

    }

    private static boolean sampleTest1(Context context, LinearLayout linearLayout, String data) {
        boolean result=true;

        // Depth 5 with at most 4 children per container.
        String jsonData=JsonGenerator.generateRandomJson(5,4);
        String jsonSortedData=JsonSorter.sortJsonByKeysRecursively(jsonData);

        //try add random key check ways
        try{
            JSONObject testJson=new JSONObject(jsonData);
            String someRandomKey="id";
            testJson.put(someRandomKey,"sdnksjdnk");
            testJson.remove(someRandomKey);

            String rebuilt=testJson.toString();

            String resortedJsonData=JsonSorter.sortJsonByKeysRecursively(rebuilt);
            result=resortedJsonData.equals(jsonSortedData);

        }catch (Exception e){
            //if fails that means a error
            result=false;
        }

        Log.d(linearLayout,TAG,"jsonData:[ "+jsonData+" ");
        Log.d(linearLayout,TAG,"sorted jsonData: ,"+jsonSortedData+"] ");



        return result;
    }
}
