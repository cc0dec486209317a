/*
 * Declares an empty public class with no fields or methods.
 */
package com.tv.castingtv.Utils;

public class FontManager {
}
