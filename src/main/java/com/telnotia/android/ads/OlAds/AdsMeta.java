/*
 * Splits the JSON array text of an ad-list response into one AdMeta per element. Parsing happens
 * afresh on each getAdMetas call, not in the constructor.
 */
package com.telnotia.android.ads.OlAds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AdsMeta {
    String jsonAdsMetaString = "";
    private JSONArray jsonAdsMetaArray;

    public AdsMeta(String jsonAdsMetaString) {
        this.jsonAdsMetaString = jsonAdsMetaString;
    }

    public AdsMeta() {
    }

    public String getJSONString() {
        return jsonAdsMetaString;
    }

    public ArrayList<AdMeta> getAdMetas() {
        ArrayList<AdMeta> adMetas = new ArrayList<>();
        // Text of two characters or fewer, such as "[]", means no ads; a parse error also returns
        // an empty list.
        if (jsonAdsMetaString.length() > 2) {
            try {
                JSONArray ja = new JSONArray(jsonAdsMetaString);
                for(int i=0; i< ja.length();i++){
                    // Each element is turned back into JSON text for AdMeta to parse on its own.
                    adMetas.add(new AdMeta(ja.get(i).toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        return adMetas;
    }



}
