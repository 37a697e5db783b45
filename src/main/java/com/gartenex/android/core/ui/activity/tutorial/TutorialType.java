/*
 * Selects which state sequence TutorialFactory.create builds; each constant has its own builder.
 */
package com.gartenex.android.core.ui.activity.tutorial;

public enum TutorialType {

	ETEST,
	
	SINGLE_TARGET
}
