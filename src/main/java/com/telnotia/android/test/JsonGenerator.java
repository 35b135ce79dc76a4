/*
 * Builds a random nested JSON object without recursion, using an explicit stack of
 * JsonGenStackItem nodes. The root is an object that must get exactly childMaxCount children,
 * while each deeper container gets a random count. A node stays on the stack until it has all its
 * children. Each pass either pushes a new random child above it or, once the node is full,
 * serializes it from its children's strings and appends that text to the node beneath it. A node's
 * parent always sits directly below it, because the parent is pushed back before its child.
 */
package com.telnotia.android.test;

import com.telnotia.android.utils.RandomNumberUtil;

import java.util.Stack;

public class JsonGenerator {
    /**
     * Keys draw from letters and digits only, so they need no escaping inside quotes.
     */
    private static String generateKey(int length) {
        return RandomStringGenerator.generateRandomStringCh(length,"asdfghjklmnbvcxzetyuiop098765432ASJFDHKLMNBVCXZWERTYUIOP");
    }

    /**
     * String values may contain spaces but no quote or backslash, so wrapping them in quotes gives
     * valid JSON without escaping.
     */
    private static String generateStringVal(int length) {
        return RandomStringGenerator.generateRandomStringCh(length,"asdfghjklmn bvcxzet yuiop098 765432AS JFDHKLMNBVC XZWER TYUIOP");
    }

    public static String generateRandomJson(int rootDepth,int childMaxCount){
        /*
        returns a random json string
        rootDepth: height of tree
        childMaxCount : max number of children
         */

        String[] dataType=new String[4];
        dataType[0]="str";
        dataType[1]="num";
        dataType[2]="obj";
        dataType[3]="arr";

        Stack<JsonGenStackItem> depthStack=new Stack<JsonGenStackItem>();

        //push root into stack
        JsonGenStackItem root=new JsonGenStackItem(childMaxCount,"obj",rootDepth);
        depthStack.push(root);

        String lastBuild="";
        while(!depthStack.empty()){
            JsonGenStackItem currentNode=depthStack.pop();
            int currentDepth=currentNode.nDepth;
            lastBuild="";
            // Depth 0 means a leaf: strings and numbers become values, and objects or arrays at
            // this depth become an empty "{}" or "[]".
            if(currentDepth==0){
                //leaf handle diff
                switch (currentNode.type){
                    case "str":
                        lastBuild="\""+generateStringVal(RandomNumberUtil.randomNumberBetween(9,25))+"\"";
                        break;
                    case "num":
                        lastBuild=String.valueOf(RandomNumberUtil.randomNumberNdigit(RandomNumberUtil.randomNumberBetween(3,8)));
                        break;
                    case "obj":
                        lastBuild="{}";
                        break;
                    case "arr":
                        lastBuild="[]";
                        break;
                }
                // The stack is empty here only when rootDepth is 0 and the root itself is a leaf;
                // lastBuild, "{}", is then the result.
                if(depthStack.empty()){
                    //root level leaf
                    break;
                }
                // Append the leaf's text to its parent, which is the item directly below, then put
                // the parent back so it is revisited.
                JsonGenStackItem parent=depthStack.pop();
                parent.genChildren.add(lastBuild);
                depthStack.push(parent);
            }else{
                // Example: rootDepth 1, childMaxCount 2. The root needs 2 children, so two passes
                // each push it back with one new child. Every child has depth 0 (obj and arr drop
                // to 0, str and num are set to 0), so each serializes at once. A third pass finds
                // the root full and builds something like {"k3j":"ab c","Z0q":4821}.
                if(currentNode.nChild>currentNode.genChildren.size()){
                    //need to add  children
                    int ind=RandomNumberUtil.randomNumberBetween(0,4);
                    String dType=dataType[ind];

                    int nDepNew;
                    // Scalars always end at depth 0 so they are never expanded, and containers
                    // lose one level, which keeps the tree height at most rootDepth.
                    if(dType.equals("str")||dType.equals("num")){
                        nDepNew=0;
                    }else {
                        nDepNew=currentNode.nDepth-1;
                    }

                    // Only the root is fixed at childMaxCount children; every other container gets
                    // a random target.
                    int nChildGen=RandomNumberUtil.randomNumberBetween(1,childMaxCount);
                    // Order matters: the parent goes back first so the child is popped next and
                    // the parent lies under it when the child finishes.
                    depthStack.push(currentNode);
                    depthStack.push(new JsonGenStackItem(nChildGen,dType,nDepNew));
                }else {
                    //build json push to stack
                    switch (currentNode.type){
                        case "str":
                            lastBuild="\""+generateStringVal(RandomNumberUtil.randomNumberBetween(9,25))+"\"";
                            break;
                        case "num":
                            lastBuild=String.valueOf(RandomNumberUtil.randomNumberNdigit(RandomNumberUtil.randomNumberBetween(3,8)));
                            break;
                        case "obj":
                            lastBuild="{";
                            for (String child : currentNode.genChildren) {
                                // Each child gets a fresh random key, and the trailing comma is
                                // removed below.
                                lastBuild+="\""+generateKey(RandomNumberUtil.randomNumberBetween(3,9))+"\":"+child+",";
                            }

                            // The check matters when there are no children (childMaxCount 0 at the
                            // root), so "{" becomes "{}" instead of losing a character.
                            if(lastBuild.endsWith(",")){
                                lastBuild=lastBuild.substring(0,lastBuild.length()-1);
                            }
                            lastBuild+="}";
                            break;
                        case "arr":
                            lastBuild="[";
                            for (String child : currentNode.genChildren) {
                                lastBuild+=child+",";
                            }

                            if(lastBuild.endsWith(",")){
                                lastBuild=lastBuild.substring(0,lastBuild.length()-1);
                            }
                            lastBuild+="]";
                            break;
                    }
                    // The root is the only container with nothing under it, so an empty stack here
                    // means lastBuild holds the whole document, which is returned.
                    if(depthStack.empty()){
                        //root node built
                        break;
                    }
                    JsonGenStackItem parent=depthStack.pop();
                    parent.genChildren.add(lastBuild);
                    depthStack.push(parent);

                }
            }
        }
        return lastBuild;
    }
}
