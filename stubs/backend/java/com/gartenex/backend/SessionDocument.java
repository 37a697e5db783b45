package com.gartenex.backend;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Builds the session-data document (UserSessionData XML) for one user from the user's state, following
 * the app parser's rules: booleans True/False, empty elements where the parser calls nextTag(),
 * ascending size/contrast ladders, ≤ 8 blocks,
 * numbers without spaces, dates in the device's zone.
 */
final class SessionDocument {
    /** The questionnaire's questions, in the order Q1Answers lists them. */
    static final String[] QUESTIONS = {"WEAR", "MEDICAL", "AGE", "GOALS"};
    private static final DateTimeFormatter PFILE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int CIRCLE_KEY = 900, CROSS_KEY = 901;

    private final Program program;
    private final User user;
    private final Duration trialLength;
    private final ZoneId zone;
    private final StringBuilder out = new StringBuilder();
    private int depth;

    private SessionDocument(Program program, User user, Duration trialLength, ZoneId zone) {
        this.program = program;
        this.user = user;
        this.trialLength = trialLength;
        this.zone = zone;
    }

    static String build(Program program, User user, Duration trialLength, ZoneId zone) {
        return new SessionDocument(program, user, trialLength, zone).document();
    }

    /** The answers as Q1Answers wants them: a gap-free prefix in WEAR, MEDICAL, AGE, GOALS order, or "-". */
    static String q1Answers(Map<String, Integer> answers) {
        StringBuilder s = new StringBuilder();
        for (String q : QUESTIONS) {
            Integer a = answers.get(q);
            if (a == null) break;
            s.append(s.length() == 0 ? "" : ";").append(q).append(':').append(a);
        }
        return s.length() == 0 ? "-" : s.toString();
    }

    /** The vision test on offer: ETest before the first evaluation, then a periodic CS/RT rhythm. */
    static String visionTestType(Program program, User user) {
        if (!user.evaluated) return "ETest";
        int n = user.sessionId, every = program.visionTestEvery;
        if (every <= 0 || program.visionTestCycle.isEmpty() || n <= 1 || n % every != 0
                || user.visionTestDone.contains(n)) return "None";
        return program.visionTestCycle.get((n / every - 1) % program.visionTestCycle.size());
    }

    private String document() {
        if (user.evaluated && user.validTill != null && Instant.now().isAfter(user.validTill)) {
            Records.issueSession(program, user, Instant.now());   // an expired window is renewed
            user.recommendedAfter = Instant.now();
        }
        boolean blocked = user.isBlocked(trialLength);
        out.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        open("UserSessionData");
        open("UserData");
        empty("UserStateMessageAB", "type", "A");
        open("UserProfile");
        text("UserID", user.id);
        text("NickName", user.nickName);
        text("Email", user.email);
        text("Q1Answers", q1Answers(user.answers));
        text("YearOfBirth", user.yearOfBirth != null ? user.yearOfBirth : program.defaultYearOfBirth);
        close("UserProfile");
        open("UserStatus");
        text("ProgramStatus", user.programStatus(program));
        text("State", blocked ? "Blocked" : "Open");
        text("Locked", bool(user.locked));
        close("UserStatus");
        text("Locale2Use", user.locale);
        close("UserData");
        visionTest(visionTestType(program, user));
        if (user.evaluated) {
            regular();
            sessionsHistory();
            segments();
            chartData();
        }
        open("Settings");
        empty("Maintenance", "daysleft", daysLeft(), "frequency", program.maintenance.path("frequency").asInt(2));
        close("Settings");
        messages(blocked);
        if (user.achievements.isEmpty()) empty("Achievements");
        else {
            open("Achievements");
            for (String[] a : user.achievements) empty(a[0], a[1], a[2]);
            close("Achievements");
        }
        open("TrainingPace", "last", user.paceId);
        program.paces.forEach((id, p) -> empty("item", "name", p[0], "id", id, "value", p[1]));
        close("TrainingPace");
        open("Purchases", "anyPurchased", bool(user.isPurchased()));
        Set<String> listed = user.isPurchased() ? user.purchased
                : Set.of(user.trialProduct != null ? user.trialProduct : program.trialProduct);
        for (String p : listed) empty("Purchase", "identifier", p);
        close("Purchases");
        open("Subscriptions");
        program.products.forEach((id, type) -> empty("Subscription", "identifier", id, "type", type));
        close("Subscriptions");
        close("UserSessionData");
        return out.toString();
    }

    // ---------------------------------------------------------------------------------------------

    private void visionTest(String type) {
        if (type.equals("None")) {
            empty("VisionTest", "vtType", "None");
            return;
        }
        JsonNode vt = program.visionTest;
        int[] sizes = program.vtInts("sizes"), contrasts = program.vtInts("contrasts");
        int sizeContrast = vt.path("sizeContrast").asInt(), vtSize = vt.path("vtSize").asInt();
        int vtMaxSize = vt.path("vtMaxSize").asInt(), rtSize = vt.path("rtSize").asInt();
        boolean rtFirst = user.rtBase == null;
        int rtContrast = rtContrast(contrasts);
        List<Object> attrs = new ArrayList<>(List.of("vtType", type, "vtSize", vtSize, "vtMaxSize", vtMaxSize,
                "rtSize", rtSize, "totalBlocks", type.equals("ETest") ? 2 : 1,
                "csLevel1", vt.path("csLevel1").asText(), "csLevel2", vt.path("csLevel2").asText()));
        if (type.equals("RT"))
            attrs.addAll(List.of("rtContrast", rtContrast, "rtCrowded", bool(vt.path("rtCrowded").asBoolean()),
                    "rtDeltaRatio", vt.path("rtDeltaRatio").asText(), "rtFirstTime", bool(rtFirst),
                    "rtNnumx", vt.path("rtNnumx").asInt(3)));
        open("VisionTest", attrs.toArray());
        int id = user.evaluated ? user.sessionId : 0;
        text("SessionID", id);
        text("LoginID", user.loginId);
        open("transitions", "number", 1, "ageMin", 0, "ageMax", 200, "entryPoint", 1);
        empty("transition", "from", 1, "to", 2, "with", 1000, "if", -1);
        close("transitions");
        // A forced tutorial on the first block, by its original number: the interactive E test one
        // before the first evaluation, a video (named after the test) before the first periodic test.
        if (type.equals("ETest")) tutorials("Etest", 1);
        else if (user.visionTestDone.isEmpty()) tutorials(type, type.equals("RT") ? 9 : 2);
        else empty("Tutorials");
        int repeat = vt.path("repeatOnOverflow").asInt(0);
        if (repeat > 0) {
            open("Rules");
            empty("Rule", "if", "overflow", "type", "repeat", "id", 1, "terminateOnComplete", "False",
                    "maxIterations", repeat);
            close("Rules");
        } else empty("Rules");
        empty("ChangingSizeBlock", "Contrast", sizeContrast, "Size", join(sizes));
        empty("ChangingContrastBlock", "Contrast", join(contrasts));
        StringBuilder thr = new StringBuilder();
        for (int s : sizes) thr.append(thr.length() == 0 ? "" : ",")
                .append(String.format(java.util.Locale.ROOT, "%.6f", Records.sizeToThr(sizes, s)));
        text("ConvertSize2Thr", thr);
        JsonNode e = vt.path("eTestData");
        List<Object> ea = new ArrayList<>();
        for (String k : List.of("BottomTouch", "LeftTouch", "RightTouch", "TopTouch")) ea.addAll(List.of(k, e.path(k).asInt()));
        ea.addAll(List.of("Total", 2));
        for (String k : List.of("fixdu1st", "preisi", "randisi", "stair", "stairovflows", "stairunflws", "max_trials",
                "timeBeforeTrial", "timeBefore1stTrial")) ea.addAll(List.of(k, e.path(k).asInt()));
        open("ETestData", ea.toArray());
        test(vt.path("sizeTest"), "ChangeBySize", "Contrast", sizeContrast, 1, repeat > 0 ? 1 : -1);
        test(vt.path("contrastTest"), "ChangeByContrast", "Size", vtSize, 2, -1);
        close("ETestData");
        open("PracticeBoard");
        empty("Cross", "Key", CROSS_KEY);
        empty("Circle", "Key", CIRCLE_KEY);
        close("PracticeBoard");

        Set<List<Integer>> pairs = new LinkedHashSet<>();     // (size, contrast) the test can show
        if (type.equals("ETest")) for (int s : sizes) pairs.add(List.of(s, sizeContrast));
        if (!type.equals("RT")) for (int c : contrasts) pairs.add(List.of(vtSize, c));
        else if (rtFirst) for (int c : contrasts) pairs.add(List.of(Math.min(vtMaxSize, rtSize), Math.max(c, 12)));
        else for (int add : new int[] {10, 5, 0}) pairs.add(List.of(Math.min(vtMaxSize, rtSize + add), rtContrast));
        open("SessionImages");
        image(CIRCLE_KEY, 0, 999, Optotypes.ring(40));
        image(CROSS_KEY, 0, 998, Optotypes.cross(30));
        int key = 100;
        for (List<Integer> p : pairs) image(key++, p.get(1), p.get(0), Optotypes.letterE(p.get(0), p.get(1)));
        close("SessionImages");
        close("VisionTest");
    }

    /** RT contrast: the first ladder contrast at or above 3x the CS threshold, at least 12 %. */
    private int rtContrast(int[] contrasts) {
        double want = Math.max(12, user.csCurrent == null ? 12 : 3 * user.csCurrent);
        for (int c : contrasts) if (c >= want) return c;
        return contrasts[contrasts.length - 1];
    }

    private void test(JsonNode t, String type, String fixed, int fixedValue, int num, int ruleId) {
        empty("Test", "Type", type, fixed, fixedValue, "Num", num, "Crowded", "false",
                "DeltaRatio", t.path("DeltaRatio").asText("1.5"), "OriginalNum", num, "tdu", t.path("tdu").asInt(),
                "nnumx", t.path("nnumx").asInt(3), "RuleId", ruleId, "Stairrev", t.path("Stairrev").asInt(),
                "Stairskip", t.path("Stairskip").asInt(), "InitialFrame", t.path("InitialFrame").asInt());
    }

    private void image(int key, int contrast, int size, Optotypes.Encoded img) {
        open("Image", "Key", key, "Contrast", contrast, "Size", size, "Width", img.width(), "Height", img.height(),
                "ColorScale", 0, "ImageZipSize", img.zipSize(), "ImageRawSize", img.rawSize());
        text("ImageData", img.base64());
        close("Image");
    }

    // ---------------------------------------------------------------------------------------------

    private void regular() {
        Program.Segment segment = program.segments.get(user.currentSegment(program));
        int[] amps = program.amplitudes;
        int pace = program.paceValue(user.paceId);
        open("Regular");
        text("SessionID", user.sessionId);
        text("LoginID", user.loginId);
        text("PFileValidFrom", date(user.validFrom));
        text("PFileValidTill", date(user.validTill));
        text("PFileRecommendedAfter", date(user.recommendedAfter));
        empty("Info", "segment", segment.name());
        JsonNode sp = program.sessionParams;
        List<Object> spa = new ArrayList<>();
        for (Iterator<String> it = sp.fieldNames(); it.hasNext(); ) {
            String k = it.next();
            spa.addAll(List.of(k, sp.path(k).asInt()));
        }
        spa.addAll(List.of("timeBeforeTrial", pace, "timeBefore1stTrial", pace + program.firstTrialExtra));
        open("SessionParams", spa.toArray());
        empty("Cross", "Key", 1);
        empty("Circle", "Key", 2);
        int[] blocks = segment.blocks();
        int count = Math.min(8, blocks.length);
        for (int i = 0; i < count; i++) {
            int orig = blocks[i];
            List<Object> ba = new ArrayList<>(List.of("Num", i + 1, "OriginalNumber", orig,
                    "InitialFrame", initialFrame(orig, amps)));
            JsonNode type = program.blockTypes.path(String.valueOf(orig));
            for (Iterator<String> it = program.blockDefaults.fieldNames(); it.hasNext(); ) {
                String k = it.next();
                ba.addAll(List.of(k, (type.has(k) ? type : program.blockDefaults).path(k).asText()));
            }
            open("Block", ba.toArray());
            empty("Crowd", "Key", 102 + 10 * i);
            empty("FlankerM", "Key", 100 + 10 * i);
            empty("FlankerV", "Key", 101 + 10 * i);
            for (int t = 0; t < amps.length; t++) empty("Target", "Num", t, "Key", 10 + t);
            close("Block");
        }
        close("SessionParams");
        open("ScoreCalculations");
        for (int i = 0; i < count; i++) {
            open("ScoreBlock", "Num", i + 1, "OriginalNumber", blocks[i], "CorrectClicks", program.correctClicks,
                    "TotalPoints", program.blockPoints);
            for (int d = 0; d < program.difficultyFactors.length; d++)
                empty("Diff", "Value", d, "Factor", String.format(java.util.Locale.ROOT, "%.2f", program.difficultyFactors[d]));
            close("ScoreBlock");
        }
        close("ScoreCalculations");
        empty("SessionGames");
        // The interactive single-target tutorial on the first block (index 0) of the first session.
        if (user.sessionId == 1) tutorials("TAyn", 0);
        else empty("Tutorials");
        open("SessionImages");
        empty("Image", "Key", 1, "ImageAmp", 0);
        empty("Image", "Key", 2, "ImageAmp", 0);
        for (int t = 0; t < amps.length; t++) empty("Image", "Key", 10 + t, "ImageAmp", amps[t]);
        for (int i = 0; i < count; i++)
            for (int k = 0; k < 3; k++) empty("Image", "Key", 100 + 10 * i + k, "ImageAmp", program.flankerAmplitude);
        close("SessionImages");
        close("Regular");
    }

    private void tutorials(String name, int block) {
        open("Tutorials");
        empty("Tutorial", "name", name, "force", bool(true), "block", block);
        close("Tutorials");
    }

    /**
     * Start level of a block: the first target at or above 1.5x the block's last threshold
     * (Num 0 is the hardest, lowest amplitude), else the program's start amplitude.
     */
    private int initialFrame(int original, int[] amps) {
        Float thr = user.lastThreshold.get(original);
        double want = thr == null ? program.startAmplitude : thr * 1.5;
        for (int i = 0; i < amps.length; i++) if (amps[i] >= want) return i;
        return amps.length - 1;
    }

    private void sessionsHistory() {
        float avgMinutes = 0;
        for (Map<String, String> h : user.history) {
            String[] d = h.get("Duration").split(":");
            avgMinutes += Integer.parseInt(d[0]) * 60 + Integer.parseInt(d[1]) + Integer.parseInt(d[2]) / 60f;
        }
        Float avg = user.history.isEmpty() ? null : avgMinutes / user.history.size();
        Object[] attrs = {"CurrentTotalScore", user.totalScore, "TargetScore", program.targetScore,
                "Total", user.history.size(), "CurrentSpeed", Records.num(user.brainSpeedCurrent),
                "AverageDuration", Records.num(avg), "ClusterDuration", "n/a"};
        if (user.history.isEmpty()) {
            empty("SessionsHistory", attrs);
            return;
        }
        open("SessionsHistory", attrs);
        for (Map<String, String> h : user.history) {
            List<Object> a = new ArrayList<>();
            h.forEach((k, v) -> a.addAll(List.of(k, v)));
            empty("Session", a.toArray());
        }
        close("SessionsHistory");
    }

    private void segments() {
        int current = user.currentSegment(program);
        open("Segments", "current", current + 1);
        for (int i = 0; i < program.segments.size(); i++) {
            int total = program.segments.get(i).sessions();
            empty("Segment", "completed", bool(user.segmentSessions[i] >= total), "locked", bool(i > current),
                    "num", i + 1, "sessions", Math.min(total, user.segmentSessions[i]), "total", total);
        }
        close("Segments");
    }

    private void chartData() {
        open("VtestChartData");
        Float score = user.scoreCurrent;
        empty("Score", "maxcrossed", bool(score != null && score >= 120), "base", Records.num(user.scoreBase),
                "current", Records.num(score), "improvement", Records.num(Records.improvement(user.scoreBase, score, false)),
                "scalemin", 0, "scalemax", 120);
        if (user.csBase != null) performance("CS", user.csBaseDate, user.csDate, user.csBase, user.csCurrent, "%");
        if (user.rtBase != null) performance("RT", user.rtBaseDate, user.rtDate, user.rtBase, user.rtCurrent, "ms");
        if (user.brainSpeedBase != null)
            performance("BrainSpeed", user.brainSpeedBaseDate, user.brainSpeedDate, user.brainSpeedBase,
                    user.brainSpeedCurrent, "ms");
        close("VtestChartData");
    }

    private void performance(String name, String baseDate, String date, Float base, Float current, String unit) {
        empty(name, "baseDate", baseDate, "currentDate", date, "base", Records.num(base), "current", Records.num(current),
                "improvement", Records.num(Records.improvement(base, current, true)), "unit", unit);
    }

    private void messages(boolean blocked) {
        int login = blocked ? 2 : user.evaluated && !user.trialStarted && !user.isPurchased() ? 1 : 0;
        Integer drSharp = user.pendingMessages.peekFirst();
        open("Messages");
        empty("LoginMessage", "pm_id", login, "pm_cancellable", "True");
        if (drSharp == null) empty("DrSharpMessage", "id", 0, "cancellable", "True");
        else
            indent().append("<DrSharpMessage id=\"").append(drSharp).append("\" cancellable=\"True\">")
                    .append(Optotypes.packText(program.messages.path(String.valueOf(drSharp)).path("title").asText()))
                    .append("</DrSharpMessage>\n");
        close("Messages");
    }

    private int daysLeft() {
        if (user.recommendedAfter == null) return 0;
        long seconds = Duration.between(Instant.now(), user.recommendedAfter).getSeconds();
        return (int) Math.max(0, (seconds + 86399) / 86400);
    }

    private String date(Instant t) {
        return PFILE.format(t.atZone(zone));
    }

    // ---------------------------------------------------------------------------------------------
    // A very small XML writer. Text elements are written inline: the parser takes text verbatim.

    private void open(String name, Object... attrs) {
        indent().append('<').append(name);
        attributes(attrs);
        out.append(">\n");
        depth++;
    }

    private void close(String name) {
        depth--;
        indent().append("</").append(name).append(">\n");
    }

    private void empty(String name, Object... attrs) {
        indent().append('<').append(name);
        attributes(attrs);
        out.append("/>\n");
    }

    private void text(String name, Object value) {
        indent().append('<').append(name).append('>').append(escape(String.valueOf(value)))
                .append("</").append(name).append(">\n");
    }

    private void attributes(Object[] attrs) {
        for (int i = 0; i + 1 < attrs.length; i += 2)
            out.append(' ').append(attrs[i]).append("=\"").append(escape(String.valueOf(attrs[i + 1]))).append('"');
    }

    private StringBuilder indent() {
        return out.append("  ".repeat(depth));
    }

    private static String bool(boolean b) {
        return b ? "True" : "False";
    }

    private static String join(int[] values) {
        StringBuilder s = new StringBuilder();
        for (int v : values) s.append(s.length() == 0 ? "" : ",").append(v);
        return s.toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
