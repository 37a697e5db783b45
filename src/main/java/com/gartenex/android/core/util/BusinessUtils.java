package com.gartenex.android.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.device.model.DeviceInfo;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.google.inject.Singleton;

import java.security.InvalidParameterException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Utility class, which encapsulates our logic (business) related actions.
 * Specific business rules implementations, those who must be injected, will not
 * retain static.
 * 
 */
@Singleton
public class BusinessUtils {

	/**
	 * Find the first place (index) in the list which the number is below or
	 * equal to the number found in that index within the list.
	 * 
	 * @param <T> Must implement Comparable of the same type
	 * @param number Number to compare
	 * @param numbers List to compare
	 * @return The first place (index) in the list which the number is below or
	 *         equal to the number found in that index within the list, or the
	 *         last item of the list
	 */
	public <T extends Comparable<T>> int findFirstBiggerOrEqualIndex(T number,
			List<T> numbers) {
		if (numbers == null || numbers.isEmpty())
			throw new InvalidParameterException(
					"numbers cannot be null nor empty!");

		int index = 0;
		for (T otherNumber : numbers) {
			if (otherNumber.compareTo(number) >= 0)
				return index;

			++index;
		}

		return numbers.size() - 1;
	}

	/**
	 * Gets the difference in days between two dates
	 * 
	 * @param startDate
	 * @param endDate
	 * @return Difference between startDate and endDate in days
	 */
	public int diffInDays(Date startDate, Date endDate){
		Calendar calendarStart = Calendar.getInstance();
		Calendar calendarEnd = Calendar.getInstance();
		calendarEnd.setTime(endDate);
		calendarStart.setTime(startDate);
		// 86400000 milliseconds in a day
		long endMillis = calendarEnd.getTimeInMillis() + calendarEnd.get(Calendar.ZONE_OFFSET) + calendarEnd.get(Calendar.DST_OFFSET);
		long startMillis = calendarStart.getTimeInMillis() + calendarStart.get(Calendar.ZONE_OFFSET) + calendarStart.get(Calendar.DST_OFFSET);
		return (int)((endMillis - startMillis)/ 86400000L);

	}
	
	/**
	 * Returns a user's first name, defaulting to the given default name if
	 * there is no name
	 * 
	 * @return user's first name
	 */
	public String getUserFirstName(PsyData data, String defaultName) {
		String userFirstName = data.getUserData().getUserProfile().getNickname().split(" ")[0];
		if (TextUtils.isEmpty(userFirstName)) {
			return defaultName;
		}
		
		return userFirstName;
	}

	/**
	 * Build contact us email body, according to the given DeviceInfo and
	 * PsyData.
	 * 
	 * @param deviceInfo DeviceInfo object holding needed data for building the
	 *            contact us email
	 * @param psyData PsyData object holding needed data for building the
	 *            contact us email
	 * @return The contact us email body
	 */
	public String buildContactUsBody(DeviceInfo deviceInfo, PsyData psyData) {
		return String.format(
				"User ID: %s\nModel: %s\nAndroid Version: %s\nApp Ver: %s\n------------------\n\n",
				String.valueOf(psyData.getUserData().getUserProfile().getUserId()),
				deviceInfo.getModel(),
				deviceInfo.getPlatformVersion(),
				deviceInfo.getAppVersionName());
	}

	/**
	 * Build contact us email title, according to the given origin from where
	 * this method was called.
	 * 
	 * @param context Context object for obtaining resources
	 * @param origin Origin from where this method was called.
	 * @return The contact us email title.
	 */
	public String buildContactUsTitle(Context context, ApplicationUtils.OriginEnum origin) {
		String contact_us_mail_title = null;

		switch (origin) {
		case DEFAULT:
			contact_us_mail_title = context.getResources()
					.getString(R.string.contact_us_mail_subject);
			break;
		case VISION_EVALUATION:
			contact_us_mail_title = context.getResources()
					.getString(R.string.contact_us_mail_subject_vision_evaluation);
			break;
		default:
			contact_us_mail_title = context.getResources()
					.getString(R.string.contact_us_mail_subject);
		}

		return contact_us_mail_title;
	}
}
