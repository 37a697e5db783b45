/*
 * Declares a single callback that receives one parsed PsyUserData value.
 */
package com.gartenex.android.core.managers.psy.parser;

import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserData;

public interface OnPsyXmlParserEventsListener {

    void onUserDataParsed(PsyUserData userData);
}
