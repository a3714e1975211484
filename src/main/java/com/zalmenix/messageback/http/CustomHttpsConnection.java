/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalmenix.messageback.http;

public class CustomHttpsConnection
{
}
