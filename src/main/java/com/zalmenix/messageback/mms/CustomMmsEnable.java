/*
 * Declares an empty class with no fields or methods.
 */
package com.zalmenix.messageback.mms;

public class CustomMmsEnable {
}
