/*
 * Declares an empty public class with no fields or methods.
 */
package com.syrovia.trend.dictionary;

public class WordSpaceWrapper {}
