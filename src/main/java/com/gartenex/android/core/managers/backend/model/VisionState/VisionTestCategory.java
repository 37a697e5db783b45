package com.gartenex.android.core.managers.backend.model.VisionState;

/**
 * One category object (Texting, Screen, Article, Books) of a vision test result. No caller reads
 * its contents, so it has no fields; unknown keys inside it are ignored.
 */
public class VisionTestCategory {
}
