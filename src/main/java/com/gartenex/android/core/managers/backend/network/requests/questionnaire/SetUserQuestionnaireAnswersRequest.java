/*
 * Posts a set of questionnaire answers to /User/SetUserQuestionnaireAnswers as JSON. It is
 * authenticated with the user token only and queued at high priority. The listener receives no
 * result object.
 */
package com.gartenex.android.core.managers.backend.network.requests.questionnaire;

import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.backend.model.UserQuestionnaireAnswers;
import com.gartenex.android.core.managers.backend.network.requests.AbstractAPIRequest;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;

import java.util.EnumSet;

public class SetUserQuestionnaireAnswersRequest extends AbstractAPIRequest<Void> {

	/**
	 * Holds the caller's object as given. Serialization happens in getBody, so any change the
	 * caller makes before then is what gets sent.
	 */
	private UserQuestionnaireAnswers mAnswers;
	
	public SetUserQuestionnaireAnswersRequest(UserQuestionnaireAnswers answers, IResponseListener<Void> listener) {
		super(listener);
		this.mAnswers = answers;
	}

	@Override
	public byte[] getBody() {
		return toJSON(this.mAnswers);
	}
	
	@Override
	public EnumSet<AuthType> getAuthType() {
		return EnumSet.of(AuthType.USER_TOKEN);
	}

	@Override
	protected String getPath() {
		return "/User/SetUserQuestionnaireAnswers";
	}

	@Override
	public Priority getPriority() {
		return Priority.HIGH;
	}

	@Override
	public String getBodyContentType() {
		return "application/json";
	}
	
	@Override
	public int getMethod() {
		return Method.POST;
	}
}
