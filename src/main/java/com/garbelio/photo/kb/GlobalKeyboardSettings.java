package com.garbelio.photo.kb;

public class GlobalKeyboardSettings {

	// the keyboard's copy of the "CUSTOM_IMAGE_LOCATION" preference: "" while no photo is saved
	public static String CUSTOM_IMAGE_LOCATION = "";
}
