/*
 * Holds one pending node for JsonGenerator's stack: how many children it should get, its type tag,
 * its remaining depth, and the serialized text of the children finished so far.
 */
package com.telnotia.android.test;

import java.util.ArrayList;

public class JsonGenStackItem{
    public int nChild;
    public String type;
    public int nDepth;
    public ArrayList<String> genChildren;

    public JsonGenStackItem(int nChild, String type, int nDepth){
        this.nChild = nChild;
        this.type = type;
        this.nDepth = nDepth;

        this.genChildren = new ArrayList<>();
    }
    public JsonGenStackItem(){
        this.genChildren = new ArrayList<>();
    }

}
