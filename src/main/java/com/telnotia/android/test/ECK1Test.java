/*
 * Declares an empty ECK1Test class with no members.
 */
package com.telnotia.android.test;

public class ECK1Test {}
