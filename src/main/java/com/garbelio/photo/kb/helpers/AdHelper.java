/*
 * Declares an empty helper class with no fields or methods.
 */
package com.garbelio.photo.kb.helpers;

public class AdHelper {

}
