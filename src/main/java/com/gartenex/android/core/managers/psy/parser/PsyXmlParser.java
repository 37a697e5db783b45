/*
 * Turns a UserSessionData XML stream into one PsyData object by walking it with an Android
 * XmlPullParser. parse checks the root tag, then hands each known top-level section to a reader
 * that fills the matching part of the result, sending VisionTest and Regular to the two
 * sub-parsers and skipping unknown elements. The container readers loop on next() until they meet
 * an END_TAG, so each child handler must leave the parser on its own element's end tag, or the
 * parent loop would stop early or misread later tags. Attributes are read while the parser still
 * sits on a start tag, before any move inward. A registered listener gets the user data as soon as
 * that section is done, while the full result is returned only at the end, or null when a caught
 * exception occurs.
 */
package com.gartenex.android.core.managers.psy.parser;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;

import com.gartenex.android.core.managers.backend.model.QAnswer;
import com.gartenex.android.core.managers.backend.model.UserQuestionnaireAnswers;
import com.gartenex.android.core.managers.logger.GOLogger;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyAchievements;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyColorAchievement;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyDrSharpMessage;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyLoginMessage;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyMaintenance;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyMessages;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyPerformance;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyPurchase;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyPurchases;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyScore;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyScoreAchievement;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySegment;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySegmentAchievement;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySegments;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySession;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySessionAchievement;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySessionsHistory;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySettings;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySubscription;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySubscriptions;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyTrainingPaceDict;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyTrainingPaceItem;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserProfile;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStateMessageAB;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyVTestChartData;
import com.gartenex.android.core.managers.psy.parser.regular.PsyXmlParserRegular;
import com.gartenex.android.core.managers.psy.parser.visiontest.PsyXmlParserVisionTest;
import com.gartenex.android.core.managers.questionnaire.QuestionnaireManager;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.android.core.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PsyXmlParser {

    private static final String FIRST_QUESTIONNAIRE_VERSION = "1.0";

    /**
     * Receives the error for each failure caught in parse, including a failure to close the
     * stream.
     */
    private GOLogger mLogger = new GOLogger();

    /**
     * Each sub-parser is handed the parser while it sits on its section's start tag, together with
     * the part of the result it should fill.
     */
    private PsyXmlParserRegular mParserRegular = new PsyXmlParserRegular();
    private PsyXmlParserVisionTest mParserVisionTest = new PsyXmlParserVisionTest();
    /**
     * Shared helper for typed attribute reads, element text and skipping whole elements; most
     * readers below go through it rather than the raw parser.
     */
    private XmlPullParserUtils mParserUtils = new XmlPullParserUtils();

    /**
     * Optional; while it is null, parsed user data is not reported before parse returns.
     */
    private OnPsyXmlParserEventsListener mListener;

    /**
     * Builds an empty PsyData up front and lets each section reader fill its part in place, so the
     * object returned is the same one the readers and the listener saw. Sections may come in any
     * order, and a section that appears twice is passed to the same target object both times.
     */
    public PsyData parse(InputStream in) {
        PsyData result = new PsyData();
        XmlPullParser parser = Xml.newPullParser();

        try {
            // A null encoding asks the parser to detect the encoding from the document itself.
            parser.setInput(in, null);
            parser.nextTag();
            // Throws XmlPullParserException when the first tag is not UserSessionData; that is
            // caught below and the method returns null.
            parser.require(XmlPullParser.START_TAG, null, "UserSessionData");
            // Ends at the root's end tag; text and whitespace between sections are stepped over by
            // the check below.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("VisionTest")) {
                    mParserVisionTest.parse(parser, result.getVisionTest());
                } else if (name.equals("Regular")) {
                    mParserRegular.parse(parser, result.getRegular());
                } else if (name.equals("SessionsHistory")) {
                    parseSessionsHistory(parser, result.getSessionsHistory());
                } else if (name.equals("Segments")) {
                    parseSegments(parser, result.getSegments());
                } else if (name.equals("Purchases")) {
                    parsePurchases(parser, result.getPurchases());
                } else if (name.equals("Subscriptions")) {
                    parseSubscriptions(parser, result.getSubscriptions());
                } else if (name.equals("UserData")) {
                    parseUserdata(parser, result.getUserData());
                    // The listener fires before any later section is read, so it has already been
                    // called even if a later section fails and the method then returns null.
                    notifyProcessedEvent(result.getUserData());//notify listener as soon as user data is parsed
                } else if (name.equals("VtestChartData")) {
                    parseVTestChartData(parser, result.getVTestChartData());
                } else if (name.equals("Settings")) {
                    parseSettings(parser, result.getSettings());
                } else if (name.equals("Messages")) {
                    parseMessages(parser, result.getMessages());
                } else if (name.equals("Achievements")) {
                    parseAchievements(parser, result.getAchievements());
                } else if (name.equals("TrainingPace")) {
                    parseTrainingPace(parser, result.getTrainingPaceDict());
                } else {
                    // Skipping the whole unknown element, children included, keeps the loop
                    // aligned so the next END_TAG seen is the root's.
                    mParserUtils.skip(parser);
                }
            }
        } catch (XmlPullParserException e) {
            // Only these checked types are caught; runtime exceptions such as
            // InvalidParameterException from formatSessionDate or NumberFormatException from
            // readUserProfile pass to the caller once the finally block has closed the stream.
            mLogger.e("Failed parsing session data", e);
            result = null;
        } catch (IOException e) {
            mLogger.e("Failed parsing session data", e);
            result = null;
        } catch (ParseException e) {
            // No method of this class declares ParseException, so it can only come from the two
            // sub-parser calls.
            mLogger.e("Failed parsing session data", e);
            result = null;
        } finally {
            // The stream is closed whether or not the document parses.
            try {
                in.close();
            } catch (IOException e) {
                mLogger.e("Failed parsing session data", e);
                // A failed close discards the result even when the whole document parsed.
                result = null;
            }
        }
        return result;
    }

    /**
     * Takes effect for the next UserData section parsed; passing null turns early notification
     * off.
     */
    public void setListener(OnPsyXmlParserEventsListener listener) {
        mListener = listener;
    }

    /**
     * Fills the history's summary numbers from the SessionsHistory tag, then appends one
     * PsySession per Session child in document order.
     */
    private void parseSessionsHistory(XmlPullParser parser, PsySessionsHistory psyHistory) throws XmlPullParserException, IOException {
        // These attribute reads must come before the loop, because attributes are only available
        // while the parser sits on this start tag.
        psyHistory.setCurrentTotalScore(mParserUtils.readAttribute(parser, "CurrentTotalScore"));
        psyHistory.setTargetScore(mParserUtils.readAttribute(parser, "TargetScore"));
        psyHistory.setTotal(mParserUtils.readAttribute(parser, "Total"));
        psyHistory.setCurrentSpeed(mParserUtils.readFloatAttribute(parser, "CurrentSpeed"));
        psyHistory.setAverageDuration(mParserUtils.readFloatAttribute(parser, "AverageDuration"));
        psyHistory.setClusterDuration(mParserUtils.readFloatAttribute(parser, "ClusterDuration"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Session")) {
                // Sessions are appended to the list from getSessionByNum in the order they appear;
                // no sorting by Num happens here.
                readSession(parser, psyHistory.getSessionByNum());
            } else {
                mParserUtils.skip(parser);
            }
        }
    }

    /**
     * Builds a session only from the Session tag's attributes and appends it to the given list;
     * Date, Time and Duration are kept as raw strings.
     */
    private void readSession(XmlPullParser parser, List<PsySession> sessionsList) throws XmlPullParserException, IOException {
        PsySession session = new PsySession();
        session.setDate(parser.getAttributeValue(null, "Date"));
        session.setTime(parser.getAttributeValue(null, "Time"));
        session.setDuration(parser.getAttributeValue(null, "Duration"));
        session.setDifficulty(mParserUtils.readFloatAttribute(parser, "Difficulty"));
        session.setScore(mParserUtils.readAttribute(parser, "Score"));
        session.setStars(mParserUtils.readAttribute(parser, "Stars"));
        session.setBrainSpeed(mParserUtils.readFloatAttribute(parser, "BrainSpeed"));
        session.setMilestone(mParserUtils.readAttribute(parser, "Milestone"));
        session.setClusterSpeed(mParserUtils.readFloatAttribute(parser, "ClusterSpeed"));
        session.setClusterDifficulty(mParserUtils.readFloatAttribute(parser, "ClusterDifficulty"));
        session.setMyVisionImprovement(mParserUtils.readFloatAttribute(parser, "myVisionImprovement"));
        // This is the last attribute read and the only one given the extra true argument; the
        // method itself never moves the parser past the element.
        session.setNum(mParserUtils.readAttribute(parser, "Num", true));

        // Runs after Date and Time are set because it combines them; a session lacking either
        // stops the whole parse with an unchecked exception.
        formatSessionDate(session);

        sessionsList.add(session);
    }

    /**
     * Combines the session's Date and Time strings into a java.util.Date, throwing
     * InvalidParameterException when either is empty or the pair does not match the pattern.
     */
    private void formatSessionDate(PsySession session) {
        if (TextUtils.isEmpty(session.getDate()) || TextUtils.isEmpty(session.getTime()))
            throw new InvalidParameterException("Could not parse session date, date or time not available");

        // Joined with one space so the text lines up with the space in the pattern below.
        String toParse = String.format("%s %s", session.getDate(), session.getTime());
        // A new formatter per call means no SimpleDateFormat instance is shared; like any
        // SimpleDateFormat it is lenient by default, so out-of-range fields roll over instead of
        // failing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);

        try {
            // DateFormat.parse(String) need not consume the whole text, so anything after the
            // minutes is ignored.
            session.setDateFormatted(dateFormat.parse(toParse));
        } catch (ParseException e) {
            e.printStackTrace();
            // Rethrown as the unchecked InvalidParameterException, which none of the catch blocks
            // in parse handle.
            throw new InvalidParameterException("Could not parse session date, format: " + toParse);
        }
    }

    /**
     * Routes each UserData child to its reader; the four recognised children may appear in any
     * order and unknown ones are skipped whole.
     */
    private void parseUserdata(XmlPullParser parser, PsyUserData psyUserDataStruct) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("UserStateMessageAB")) {
                readUserStateMessageAB(parser, psyUserDataStruct.getUserStateMessageAB());
            } else {
                if (name.equals("UserProfile")) {
                    readUserProfile(parser, psyUserDataStruct.getUserProfile());
                } else if (name.equals("UserStatus")) {
                    readUserStatus(parser, psyUserDataStruct.getUserStatus());
                } else if (name.equals("Locale2Use")) {
                    // The Locale2Use text is stored exactly as read, with no check against known
                    // locales.
                    psyUserDataStruct.setLocale(mParserUtils.readText(parser));
                } else {
                    mParserUtils.skip(parser);
                }
            }
        }
    }

    /**
     * Reads the UserStatus children, turning ProgramStatus and State text into enum values through
     * fromString and keeping Locked as the text read.
     */
    private void readUserStatus(XmlPullParser parser, PsyUserStatus userStatus) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("ProgramStatus")) {
                String status = mParserUtils.readText(parser);
                userStatus.setProgramStatus(PsyUserStatus.PsyProgramStatusEnum.fromString(status));

            } else if (name.equals("State")) {
                String state = mParserUtils.readText(parser);
                userStatus.setState(PsyUserStatus.PsyProgramStateEnum.fromString(state));

            } else if (name.equals("Locked")) {
                userStatus.setLocked(mParserUtils.readText(parser));

            } else {
                mParserUtils.skip(parser);
            }
        }

    }

    /**
     * Reads the UserProfile children into the profile; UserID and YearOfBirth must be integer
     * text.
     */
    private void readUserProfile(XmlPullParser parser, PsyUserProfile userProfile) throws NumberFormatException, IOException,
            XmlPullParserException {

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("UserID")) {
                // Integer.valueOf throws NumberFormatException on empty or non-numeric text, and
                // parse does not catch it.
                userProfile.setUserId(Integer.valueOf(mParserUtils.readText(parser)));
            } else if (name.equals("NickName")) {
                userProfile.setNickname(mParserUtils.readText(parser));
            } else if (name.equals("Email")) {
                userProfile.setEmail(mParserUtils.readText(parser));
            } else if (name.equals("Q1Answers")) {
                // The Q1Answers element's text holds the whole questionnaire encoded as
                // question:answer pairs.
                readAnswers(parser, userProfile);
            } else if (name.equals("YearOfBirth")){
                userProfile.setYearOfBirth(Integer.valueOf(mParserUtils.readText(parser)));
            } else {
                mParserUtils.skip(parser);
            }
        }
    }

    /**
     * Decodes the Q1Answers text into a UserQuestionnaireAnswers whose array is indexed by
     * question enum ordinal, then attaches it to the profile.
     */
    private void readAnswers(XmlPullParser parser, PsyUserProfile userProfile) throws IOException, XmlPullParserException {
        String str = mParserUtils.readText(parser);
        // A single dash stands for no answers; the profile's questionnaire answers are then left
        // untouched.
        if (str.equals("-"))
            return;

        // format: "question:answer;question:answer;..."
        String[] xmlList = str.split(";");
        // The array starts with one slot per pair, but each answer is stored at its question's enum
        // ordinal. The array grows when an ordinal is at or beyond its length; questions that are
        // absent leave null slots. For "A:3;B:1" with ordinals 0 and 1 the array has length 2.
        QAnswer[] answers = new QAnswer[xmlList.length];
        // String.split drops trailing empty strings, so a trailing semicolon adds no extra pair.
        for (String q : xmlList) {
            QAnswer answer = new QAnswer();
            String[] qData = q.split(":");
            answer.setQuestion(qData[0]);
            // A pair without a colon leaves qData with one element and throws
            // ArrayIndexOutOfBoundsException; a non-integer answer throws NumberFormatException;
            // parse catches neither.
            answer.setAnswer(Integer.valueOf(qData[1]));

            // The slot is decided by the question's enum ordinal, not by the pair's position, so a
            // question listed twice overwrites its earlier answer.
            int ordinal = QuestionnaireManager.getQuestionsEnumByValue(qData[0]).ordinal();
            // For the single pair "X:2" whose ordinal is 4, the array starts at length 1, grows to
            // length 5, and slots 0 to 3 stay null.
            if (ordinal >= answers.length)
                answers = Arrays.copyOf(answers, ordinal + 1);
            answers[ordinal] = answer;
        }

        UserQuestionnaireAnswers qAnswers = new UserQuestionnaireAnswers();
        qAnswers.setAnswers(answers);
        // The version is always set to CURRENT_VERSION, whatever data was read.
        qAnswers.setVersion(QuestionnaireManager.CURRENT_VERSION);
        userProfile.setQuestionnaireAnswers(qAnswers);
    }

    /**
     * Reads the current segment number from the Segments tag, then appends one PsySegment per
     * Segment child in document order.
     */
    private void parseSegments(XmlPullParser parser, PsySegments psySegments) throws XmlPullParserException, IOException {
        // Read before the loop, while the parser still sits on the Segments start tag.
        psySegments.setCurrent(mParserUtils.readAttribute(parser, "current"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("Segment")) {
                readSegment(parser, psySegments.getSegments());
            } else
                mParserUtils.skip(parser);
        }
    }

    /**
     * Builds a segment purely from the Segment tag's attributes: sessions becomes the completed
     * count and total the overall count.
     */
    private void readSegment(XmlPullParser parser, List<PsySegment> segments) throws IOException, XmlPullParserException {
        PsySegment psySegment = new PsySegment();
        psySegment.setCompleted(mParserUtils.readBooleanAttribute(parser, "completed"));
        psySegment.setLocked(mParserUtils.readBooleanAttribute(parser, "locked"));
        psySegment.setNum(mParserUtils.readAttribute(parser, "num"));
        psySegment.setSessionsCompleted(mParserUtils.readAttribute(parser, "sessions"));
        // As in readSession, only this last read gets the extra true argument, and the method does
        // not advance the parser itself.
        psySegment.setSessionsTotal(mParserUtils.readAttribute(parser, "total", true));

        segments.add(psySegment);
    }

    /**
     * Stores the anyPurchased flag and appends one PsyPurchase per Purchase child; the flag is
     * read as given and not checked against the list.
     */
    private void parsePurchases(XmlPullParser parser, PsyPurchases psyPurchases) throws XmlPullParserException, IOException {
        psyPurchases.setAnyPurchased(mParserUtils.readBooleanAttribute(parser, "anyPurchased"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("Purchase")) {
                readPurchase(parser, psyPurchases.getPurchases());
            } else
                mParserUtils.skip(parser);
        }
    }

    /**
     * Keeps only the identifier attribute of the Purchase tag and appends it to the list.
     */
    private void readPurchase(XmlPullParser parser, List<PsyPurchase> purchases) throws IOException, XmlPullParserException {
        PsyPurchase purchase = new PsyPurchase();
        purchase.setIdentifier(parser.getAttributeValue(null, "identifier"));
        purchases.add(purchase);

        // Moves onto this element's end tag so the parent loop resumes correctly; nextTag throws
        // XmlPullParserException on non-whitespace text, so Purchase is expected to be empty.
        parser.nextTag();
    }

    /**
     * Appends one PsySubscription per Subscription child; there are no attributes on the container
     * to read.
     */
    private void parseSubscriptions(XmlPullParser parser, PsySubscriptions subscrs) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("Subscription")) {
                readSubscription(parser, subscrs.getSubscriptions());
            } else
                mParserUtils.skip(parser);
        }

    }

    /**
     * Builds a subscription from its identifier and its type, mapped from the type attribute
     * through fromString, then steps to the end tag as readPurchase does.
     */
    private void readSubscription(XmlPullParser parser, List<PsySubscription> subscrs) throws IOException, XmlPullParserException {
        PsySubscription subscr = new PsySubscription();
        subscr.setIdentifier(parser.getAttributeValue(null, "identifier"));
        subscr.setType(PsySubscription.PsySubscriptionTypeEnum.fromString(parser.getAttributeValue(null, "type")));
        subscrs.add(subscr);

        parser.nextTag();
    }

    /**
     * Score fills the single score object, while the five performance tags all append to one
     * shared list in document order, each tagged with its enum type.
     */
    private void parseVTestChartData(XmlPullParser parser, PsyVTestChartData chartData) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Score")) {
                readScore(parser, chartData.getScore());
            } else if (name.equals("RT")) {
                readPerformanceItem(parser, chartData.getPerformanceList(), PsyVTestChartData.PsyPerformanceEnum.RT);
            } else if (name.equals("CS")) {
                readPerformanceItem(parser, chartData.getPerformanceList(), PsyVTestChartData.PsyPerformanceEnum.CS);
            } else if (name.equals("FastReading")) {
                readPerformanceItem(parser, chartData.getPerformanceList(), PsyVTestChartData.PsyPerformanceEnum.FastReading);
            } else if (name.equals("SlowReading")) {
                readPerformanceItem(parser, chartData.getPerformanceList(), PsyVTestChartData.PsyPerformanceEnum.SlowReading);
            } else if (name.equals("BrainSpeed")) {
                readPerformanceItem(parser, chartData.getPerformanceList(), PsyVTestChartData.PsyPerformanceEnum.BrainSpeed);
            } else
                mParserUtils.skip(parser);
        }
    }

    /**
     * Reads one performance entry from its tag's attributes, giving it the type chosen by the
     * caller, then consumes the element.
     */
    private void readPerformanceItem(XmlPullParser parser, List<PsyPerformance> performanceList, PsyVTestChartData.PsyPerformanceEnum perfEnum) throws XmlPullParserException, IOException {
        PsyPerformance perfItem = new PsyPerformance();
        perfItem.setType(perfEnum);
        perfItem.setBaseDate(parsePerformanceDateAttribute(parser.getAttributeValue(null, "baseDate")));
        perfItem.setCurrentDate(parsePerformanceDateAttribute(parser.getAttributeValue(null, "currentDate")));
        perfItem.setBase(mParserUtils.readFloatAttribute(parser, "base"));
        perfItem.setCurrent(mParserUtils.readFloatAttribute(parser, "current"));
        perfItem.setImprovement(mParserUtils.readFloatAttribute(parser, "improvement"));
        perfItem.setUnit(parser.getAttributeValue(null, "unit"));
        // Must come after every attribute read, because skipping moves the parser off the start
        // tag and consumes any children before the entry is added.
        mParserUtils.skip(parser);
        performanceList.add(perfItem);
    }

    /**
     * Turns a date attribute into a Date, returning null rather than throwing when the value is
     * missing, empty or unparseable, so one bad chart date does not stop the whole parse.
     */
    private Date parsePerformanceDateAttribute(String str) {
        if (TextUtils.isEmpty(str)) {
            Log.d("Could not parse session date, date or time not available");
            return null;
        }

        // only the date part before the first space is used
        str = str.split(" ")[0];
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date day = null;
        try {
            // A value that fails to parse is only logged and leaves day null.
            day = dateFormat.parse(str);
        } catch (ParseException e) {
            Log.d("Could not parse session date, format: " + str);
        }

        return day;
    }

    /**
     * Fills the chart's score from the Score tag's attributes, including the scale bounds; the
     * last read again gets the extra true argument and nothing moves the parser here.
     */
    private void readScore(XmlPullParser parser, PsyScore score) throws XmlPullParserException, IOException {
        score.setMaxCrossed(mParserUtils.readBooleanAttribute(parser, "maxcrossed"));
        score.setBase(mParserUtils.readFloatAttribute(parser, "base"));
        score.setCurrent(mParserUtils.readFloatAttribute(parser, "current"));
        score.setImprovement(mParserUtils.readFloatAttribute(parser, "improvement"));
        score.setScaleMin(mParserUtils.readAttribute(parser, "scalemin"));
        score.setScaleMax(mParserUtils.readAttribute(parser, "scalemax", true));
    }

    /**
     * Reads the days left and frequency from the Maintenance tag, following the same last-read
     * pattern as readScore.
     */
    private void readMaintenance(XmlPullParser parser, PsyMaintenance maintenance) throws XmlPullParserException, IOException {
        maintenance.setDaysLeft(mParserUtils.readAttribute(parser, "daysleft"));
        maintenance.setFrequency(mParserUtils.readAttribute(parser, "frequency", true));
    }

    /**
     * Only Maintenance is read from Settings; every other child is skipped whole.
     */
    private void parseSettings(XmlPullParser parser, PsySettings settings) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("Maintenance")) {
                readMaintenance(parser, settings.getMaintenance());
            } else
                mParserUtils.skip(parser);
        }
    }

    /**
     * Routes LoginMessage and DrSharpMessage to their readers and skips any other message type.
     */
    private void parseMessages(XmlPullParser parser, PsyMessages messages) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("LoginMessage")) {
                readLoginMessage(parser, messages.getLoginMessage());
            } else if (name.equals("DrSharpMessage")) {
                readDrSharpMessage(parser, messages.getDrSharpMessage());
            } else
                mParserUtils.skip(parser);
        }
    }

    /**
     * Sets the message id from pm_id and the cancellable flag, then consumes the element; the
     * message body itself is never read.
     */
    private void readLoginMessage(XmlPullParser parser, PsyLoginMessage loginMessage) throws XmlPullParserException, IOException {
        loginMessage.setId(mParserUtils.readAttribute(parser, "pm_id"));
        loginMessage.setCancellable(mParserUtils.readBooleanAttribute(parser, "pm_cancellable", true));

        // A non-zero id may carry content, so the whole element is skipped; with id zero the
        // element is expected to be empty and nextTag steps straight to its end tag.
        if (loginMessage.getId() != 0)
            mParserUtils.skip(parser);
        else
            parser.nextTag();
    }

    /**
     * Sets the id and cancellable flag, and for a non-zero id stores the element text after
     * passing it through ApplicationUtils.unpackBase64BZip as a String.
     */
    private void readDrSharpMessage(XmlPullParser parser, PsyDrSharpMessage drSharpMessage) throws XmlPullParserException, IOException {
        drSharpMessage.setId(mParserUtils.readAttribute(parser, "id"));
        drSharpMessage.setCancellable(mParserUtils.readBooleanAttribute(parser, "cancellable", true));

        // With id zero the data stays unset and the element is expected to be empty, since nextTag
        // throws on non-whitespace text.
        if (drSharpMessage.getId() != 0)
            drSharpMessage.setData(ApplicationUtils.unpackBase64BZip(mParserUtils.readText(parser), String.class));
        else
            parser.nextTag();
    }


    /**
     * Called from parse right after UserData is read; does nothing when no listener is set.
     */
    private void notifyProcessedEvent(PsyUserData psyUserData) {
        if (mListener == null)
            return;

        // Hands over the same PsyUserData object held in the result, not a copy, so the listener
        // and the caller of parse share it.
        mListener.onUserDataParsed(psyUserData);
    }

    /**
     * Maps the tag's type attribute to the message enum through fromString, then steps to the end
     * tag, so this element is expected to be empty.
     */
    private void readUserStateMessageAB(XmlPullParser parser, PsyUserStateMessageAB messageAB) throws XmlPullParserException, IOException {
        messageAB.setMessageOrdinal(
                PsyUserStateMessageAB.PsyUserStateMessageABEnum.fromString(parser.getAttributeValue(null, "type"))
        );

        parser.nextTag();
    }

    /**
     * Each recognised child sets its own achievement and also overwrites the main achievement
     * type, so the last one in document order wins: Color followed by Score leaves the type as
     * SCORE.
     */
    private void parseAchievements(XmlPullParser parser, PsyAchievements achievements) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("Color")) {
                readColorAchievement(parser, achievements);
            } else if (name.equals("Segment")) {
                readSegmentAchievement(parser, achievements);
            } else if (name.equals("Score")) {
                readScoreAchievement(parser, achievements);
            } else if (name.equals("Session")) {
                readSessionAchievement(parser, achievements);
            } else
                mParserUtils.skip(parser);
        }
    }

    /**
     * Records the last used item id from the TrainingPace tag, then adds each item child to the
     * id-keyed dictionary.
     */
    private void parseTrainingPace(XmlPullParser parser, PsyTrainingPaceDict paceDict) throws XmlPullParserException, IOException {
        paceDict.setLastUsedItemId(mParserUtils.readAttribute(parser, "last"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("item")) {
                readPsyTrainingPaceDictItem(parser, paceDict.getItems());
            } else
                mParserUtils.skip(parser);
        }
    }

    /**
     * Builds a pace item from its name, id and value attributes and stores it in the SparseArray
     * under its id.
     */
    private void readPsyTrainingPaceDictItem(XmlPullParser parser, SparseArray<PsyTrainingPaceItem> items) throws XmlPullParserException, IOException {
        PsyTrainingPaceItem item = new PsyTrainingPaceItem();
        item.setPaceEnum(PsyTrainingPaceDict.PsyTrainingPaceEnum.fromString(parser.getAttributeValue(null, "name")));
        item.setId(mParserUtils.readAttribute(parser, "id"));
        item.setValue(mParserUtils.readAttribute(parser, "value", true));

        // SparseArray.put replaces any item already stored under that id, so with duplicate ids
        // only the later one is kept.
        items.put(item.getId(), item);
    }

    /**
     * Stores the completed-session count and makes SESSION the main achievement type, then steps
     * to the end tag of the empty element.
     */
    private void readSessionAchievement(XmlPullParser parser, PsyAchievements achievements) throws XmlPullParserException, IOException {
        int complete = mParserUtils.readAttribute(parser, "complete");
        achievements.setSession(new PsySessionAchievement(complete));
        achievements.setMainAchievementType(PsyAchievements.AchievementType.SESSION);
        parser.nextTag();
    }

    /**
     * Stores the score improvement and makes SCORE the main type; like the other achievement
     * readers it expects an empty element.
     */
    private void readScoreAchievement(XmlPullParser parser, PsyAchievements achievements) throws XmlPullParserException, IOException {
        float improvement = mParserUtils.readFloatAttribute(parser, "improvement");
        achievements.setScore(new PsyScoreAchievement(improvement));
        achievements.setMainAchievementType(PsyAchievements.AchievementType.SCORE);
        parser.nextTag();
    }

    /**
     * Stores the completed-segment count and makes SEGMENT the main type before stepping to the
     * end tag.
     */
    private void readSegmentAchievement(XmlPullParser parser, PsyAchievements achievements) throws XmlPullParserException, IOException {
        int complete = mParserUtils.readAttribute(parser, "complete");
        achievements.setSegment(new PsySegmentAchievement(complete));
        achievements.setMainAchievementType(PsyAchievements.AchievementType.SEGMENT);
        parser.nextTag();
    }

    /**
     * Stores the reached value and makes COLOR the main type, unless a later achievement child
     * overwrites it.
     */
    private void readColorAchievement(XmlPullParser parser, PsyAchievements achievements) throws XmlPullParserException, IOException {
        int reached = mParserUtils.readAttribute(parser, "reached");
        achievements.setColor(new PsyColorAchievement(reached));
        achievements.setMainAchievementType(PsyAchievements.AchievementType.COLOR);
        parser.nextTag();
    }

}
